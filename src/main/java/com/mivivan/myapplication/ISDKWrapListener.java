package com.mivivan.myapplication;

/**
 * SdkWrap 的结果回调
 */
public interface ISDKWrapListener {
    // 16 成功, 17 失败
    void onInitResult(int code, String result);

    // 18 成功 (result 为登录信息), 19 失败
    void onLoginResult(int code, String result);

    // 10007 成功, 10006 失败
    void onPayResult(int code);

    void onLogout();

    void onSwitchAccount();

    // 执行页面脚本
    void commonCallback(String js);
}
