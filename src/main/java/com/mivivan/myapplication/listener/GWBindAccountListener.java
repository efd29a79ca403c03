/*
 * Callback that receives whether the FF account is now bound.
 */
package com.mivivan.myapplication.listener;

public interface GWBindAccountListener {
    //是否绑定FF账号
    void changeFFBindAccount(Boolean isBindAccount);
}
