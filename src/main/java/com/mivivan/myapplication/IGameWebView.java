package com.mivivan.myapplication;

import android.os.Handler;

/**
 * 游戏页面的 WebView
 */
public interface IGameWebView {
    void onResume();

    void onPause();

    void destroy();

    void loadUrl(String url);

    // JSBridge 的消息交给这个 Handler
    void setHandler(Handler handler);

    // 在页面中执行 "javascript:..." 脚本
    void evaluateJavascript(String script);
}
