/*
 * Callback pair that reports a Facebook share's success message or its failure code and message.
 */
package com.mivivan.myapplication.listener;

public interface GWFacebookShareListener {
    void successful(String msg);
    void failed(int errorCode,String msg);
}
