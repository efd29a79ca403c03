/*
 * Sets up a WebView with JavaScript and DOM storage turned on, and exposes a JSBridge object to
 * page scripts. WebViewUrlProtocol gets the first chance to answer each resource request.
 * setHandler passes the handler on to the bridge. evaluateJavascript accepts a script with or
 * without a javascript: prefix.
 */
package com.mivivan.myapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;

/**
 * 系统 WebView: 页面通过 JSBridge 调用 Android, 缓存的资源由 WebViewUrlProtocol 应答
 */
public class GameSysWebView extends WebView implements IGameWebView {
    // 页面中 JSBridge 对象的名字
    public static final String JS_BRIDGE_NAME = "JSBridge";
    private final JSBridge jsBridge;

    @SuppressLint("SetJavaScriptEnabled")
    public GameSysWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        jsBridge = new JSBridge(context);
        // Page scripts reach this object under the name JSBridge. Its handler is supplied later
        // through setHandler.
        addJavascriptInterface(jsBridge, JS_BRIDGE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this on a worker thread, so the cache's blocking downloads stay
                // off the UI thread. A null answer falls back to the normal network load.
                WebResourceResponse response = WebViewUrlProtocol.intercept(request.getUrl().toString());
                return response != null ? response : super.shouldInterceptRequest(view, request);
            }
        });
    }

    @Override
    public void setHandler(Handler handler) {
        jsBridge.setHandler(handler);
    }

    @Override
    public void evaluateJavascript(String script) {
        // Example: javascript:loginGame(1) becomes loginGame(1). The null callback discards the
        // script's result.
        evaluateJavascript(script.startsWith("javascript:") ? script.substring("javascript:".length()) : script, null);
    }
}
