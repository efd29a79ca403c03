/*
 * Thin wrappers over android.util.Log that write each message under the fixed tag GWSDK, and only
 * while Gloable.debug is true; otherwise every call does nothing.
 */
package com.mivivan.myapplication.Util;

import android.util.Log;

import com.mivivan.myapplication.Gloable;

/**
 * 日志操作类
 */
public class GWLogUtil {
    private static String TAG="GWSDK";
    //debug LOG,主要用来调试使用
    public static void d(String msg) {
        //是否打印LOG
        if(Gloable.debug)
            Log.d(TAG, msg);
    }
    //info LOG
    public static void i(String msg) {
        if(Gloable.debug)
            Log.i(TAG, msg);
    }
    //error LOG
    public static void e(String msg) {
        if(Gloable.debug)
            Log.e(TAG, msg);
    }

    //verbose LOG
    public static void v(String msg) {
        if(Gloable.debug)
            Log.v(TAG, msg);
    }
}
