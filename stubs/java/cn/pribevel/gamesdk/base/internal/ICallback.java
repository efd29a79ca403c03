// Stand-in for the publisher's game SDK (not served here): the result callback of its calls.
package cn.pribevel.gamesdk.base.internal;

public interface ICallback {
    // code 0 is success
    void onResult(int code, String result);
}
