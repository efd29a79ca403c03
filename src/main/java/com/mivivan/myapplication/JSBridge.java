/*
 * Exposes methods that page JavaScript calls through a WebView and turns each call into a Message
 * posted to the Handler given to setHandler. Most calls go through sendMessage, which puts the JS
 * callback id under "callback" and the payload under "info" in a Bundle, with an operation code as
 * Message.what. The rest post a bare Message that carries only the code. JavascriptInterface calls
 * arrive on a WebView background thread, so the Handler moves the work onto its own Looper thread,
 * where the receiver tells requests apart by what. setHandler must be called before the page calls
 * in, and curLanguage is the only JS method that also returns a value directly.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JSBridge {

    /**
     * Read only by curLanguage, to look up the device language.
     */
    private Context mContext = null;
    /**
     * Stays null until setHandler is called; sendMessage drops requests while it is null.
     */
    private Handler mHandler = null;

    /**
     * Operation codes sent as Message.what. The receiving Handler can only tell requests apart by
     * this number, so every value must stay distinct and match the receiver's cases.
     */
    final static int JS_CB_SDK_LOGIN = 2; // Android请求登录;
    final static int JS_CB_SDK_LOGOUT = 3; // 注销账号
    final static int JS_CB_SDK_CHANGE_ACCOUNT = 4;// 切换账号
    final static int JS_CB_SDK_PAY = 6;
    final static int JS_CB_SDK_SPLASH_FINISH = 7;
    final static int JS_CB_SDK_APPINFO = 8;
    final static int JS_CB_SDK_URLBASE = 9;
    // 配置静态资源的MD5
    final static int JS_CB_SDK_MD5CFG = 10;

    // 清除js下载的数据缓存
    final static int JS_CB_SDK_CLEAR_RES_CACHE = 11;
    // 获取剪切板信息
    final static int JS_CB_SDK_GETCLIPTEXT = 13;
    // 设置剪切板信息
    final static int JS_CB_SDK_SETCLIPTEXT = 14;
    // JS调用Android日志分析
    final static int JS_CB_SDK_ANALYSISLOGEVENT = 15;
    final static int JS_CB_SDK_CODECFG = 12;
    // 获取当前设备的语言
    final static int JS_CB_SDK_LANGUAGE = 23;
    final static int JS_CB_SDK_CLOSEUSERCENTER = 24;
    // 结束程序
    final static int JS_CB_SDK_EXITGAME = 25;
    final static int JS_CB_SDK_GAMEVERSION = 26;
    // myCard
    final static int JS_CB_SDK_OPENURI = 27;
    final static int JS_CB_SDK_SHAREMESSAGE = 28;
    // 运营商充值协议
    final static int JS_CB_SDK_RECHARGEPROTOLOAD = 29;
    final static int JS_CB_SDK_SCOREHANDLE = 30;
    // 充值完成事件；
    final static int JS_CB_SDK_RECHARGE_COMPLETED = 31;
    final static int JS_CB_SDK_OPENEMAIL = 32;
    final static int JS_CB_SDK_LOAD_SYS_SUBSCRIBE = 33;

    /**
     * Posted by preLoadProduct as a bare Message, so it arrives without callback or info.
     */
    final static int JS_CB_ANDROID_PRELOAD_PRODUCT = 34;

    // 显示退出页面
    final static int ANDROID_CB_SDK_KEY_DOWN = 35;

    final static int JS_CB_SDK_ADD_CUSTOMER_SERVICE_FUNCTION = 36;

    final static int JS_CB_SDK_BIND_ACCOUNT_FUNCTION = 37;

    final static int JS_CB_SDK_GOOGLE_SUBMIT_SCORE_FUNCTION = 38;

    /**
     * Also posted as a bare Message, by updateFitState.
     */
    final static int JS_CB_SDK_FIT_STATE = 39;

    /**
     * The context is only stored here; the handler is supplied separately through setHandler.
     */
    public JSBridge(Context context) {
        mContext = context;

    }

    // JS 调用 Android登录
    @JavascriptInterface
    public void login(String handler_id, String request) {
        GameUtils.log("--on Android login");
        GameUtils.log("--on Android login, callback: " + handler_id + ", info: " + request);
        // The request text travels as info and handler_id as callback, so the receiver gets both
        // in one Bundle.
        sendMessage(handler_id, request, JS_CB_SDK_LOGIN);
    }

    // JS 调用 Android注销账号
    @JavascriptInterface
    public void logout(String handler_id, String msg) {
        GameUtils.log("--on Android SdkLogout");
        sendMessage(handler_id, msg, JS_CB_SDK_LOGOUT);
    }

    // JS调用Android 切换账号
    @JavascriptInterface
    public void switchAccount(String handler_id, String msg) {
        GameUtils.log("--on Android switchAccount");
        sendMessage(handler_id, msg, JS_CB_SDK_CHANGE_ACCOUNT);
    }

    // JS 调用 Android支付
    @JavascriptInterface
    public void pay(String handler_id, String data) {
        GameUtils.log("--on Android pay:" + data);
        sendMessage(handler_id, data, JS_CB_SDK_PAY);
    }

    /*****************************
     * 产品预加载数据
     *******************/

    @JavascriptInterface
    public void preLoadProduct(String callback) {
        GameUtils.log("--on Android preLoadProduct");
        // Posted without a Bundle, so the receiver gets only the code; the callback argument is
        // not passed on.
        Message msg = Message.obtain();
        msg.what = JS_CB_ANDROID_PRELOAD_PRODUCT;
        mHandler.sendMessage(msg);
    }

    /**********************
     * 加载系统订阅号
     ***********************/
    @JavascriptInterface
    public void loadSysSubscribe(String callback, String info) {
        GameUtils.log("--on Android loadSysSubscribe:");
        // Only the callback id reaches the Bundle; info is set to null whatever the script passed.
        sendMessage(callback, null, JS_CB_SDK_LOAD_SYS_SUBSCRIBE);
    }

    // JS调用Android方法，传递应用信息
    @JavascriptInterface
    public void appinfo(String handler_id, String info) {
        GameUtils.log("--on Android appinfo");
        sendMessage(handler_id, info, JS_CB_SDK_APPINFO);
    }

    // JS调用此方法结束启动画面
    @JavascriptInterface
    public void splashFinish(String handler_id, String data) {
        GameUtils.log("--on Android splashFinish ");
        sendMessage(handler_id, data, JS_CB_SDK_SPLASH_FINISH);
    }

    // JS调用Android日志分析
    @JavascriptInterface
    public void analysisLogEvent(String handler_id, String json) {
        GameUtils.log("--on Android analysisLogEvent:" + json);
        sendMessage(handler_id, json, JS_CB_SDK_ANALYSISLOGEVENT);
    }

    // 获取当前语言
    @JavascriptInterface
    public String curLanguage(String callback, String msg) {
        GameUtils.log("--on Android Language:" + msg);
        // The message is queued without waiting for the handler. The language is computed here on
        // the calling thread and returned straight to the script.
        sendMessage(callback, msg, JS_CB_SDK_LANGUAGE);
        return GameUtils.getLocalLanguage(mContext);
    }

    // 关闭用户中心
    @JavascriptInterface
    public void closeUserCenter(String callBack) {
        GameUtils.log("--on Android CloseUserCenter");
        Message msg = Message.obtain();
        msg.what = JS_CB_SDK_CLOSEUSERCENTER;
        mHandler.sendMessage(msg);
    }

    // baseUrl
    @JavascriptInterface
    public void urlBase(String handlerId, String data) {
        GameUtils.log("--on Android baseUrl ");
        sendMessage(handlerId, data, JS_CB_SDK_URLBASE);
    }

    // JS调用Android方法,配置静态资源的MD5
    @JavascriptInterface
    public void md5Cfg(String handler_id, String md5cfg) {
        GameUtils.log("--on Android md5Cfg ");
        sendMessage(handler_id, md5cfg, JS_CB_SDK_MD5CFG);
    }

    // 接收js调用，清除js下载的数据缓存
    @JavascriptInterface
    public void clearLResCache(String handler_id) {
        GameUtils.log("--on Android clearLResCache ");
        // Nothing beyond the callback id is sent, so info is null.
        sendMessage(handler_id, null, JS_CB_SDK_CLEAR_RES_CACHE);
    }

    // 获取剪切板信息
    @JavascriptInterface
    public void getClipboarTxt(String callBack) {
        // Sent with null info; the request itself is the clipboard read.
        sendMessage(callBack, null, JS_CB_SDK_GETCLIPTEXT);
    }

    // 设置剪切板信息
    @JavascriptInterface
    public void setClipboarTxt(String callBack, String msg) {
        GameUtils.log("--on Android codeCfg:" + msg);
        sendMessage(callBack, msg, JS_CB_SDK_SETCLIPTEXT);
    }

    @JavascriptInterface
    public void codeCfg(String callBack, String json) {
        GameUtils.log("--on Android codeCfg:" + json);
        sendMessage(callBack, json, JS_CB_SDK_CODECFG);
    }

    // 退出游戏
    @JavascriptInterface
    public void exitGame(String callBack) {
        // Bare Message with only the exit code; the callback argument is not passed on.
        Message msg = Message.obtain();
        msg.what = JS_CB_SDK_EXITGAME;
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getGameVersion(String callback) {
        // Sends an empty string rather than null as info.
        sendMessage(callback, "", JS_CB_SDK_GAMEVERSION);
    }

    @JavascriptInterface
    public void openURI(String handler_id, String msg) {
        // Logged through android.util.Log under the "GWSDK" tag instead of GameUtils.log.
        Log.d("GWSDK", "openURI mycard info: " + msg);
        sendMessage(handler_id, msg, JS_CB_SDK_OPENURI);
    }

    @JavascriptInterface
    public void shareMessage(String handler_id, String msg) {
        sendMessage(handler_id, msg, JS_CB_SDK_SHAREMESSAGE);
    }

    // 加载充值协议
    @JavascriptInterface
    public void rechargeProtoLoad(String callback, String info) {
        sendMessage(callback, info, JS_CB_SDK_RECHARGEPROTOLOAD);
    }

    @JavascriptInterface
    public void scoreHandle(String callback) {
        // Bare Message; the receiver gets only JS_CB_SDK_SCOREHANDLE.
        Message msg = Message.obtain();
        msg.what = JS_CB_SDK_SCOREHANDLE;
        mHandler.sendMessage(msg);
    }

    // 充值完成
    @JavascriptInterface
    public void rechargeCompleted(String callback, String msg) {
        sendMessage(callback, msg, JS_CB_SDK_RECHARGE_COMPLETED);
    }

    // 发起发邮件请求
    @JavascriptInterface
    public void sendEmail(String callback, String msg) {
        sendMessage(callback, msg, JS_CB_SDK_OPENEMAIL);
    }

    /*******************************
     * Android向UI线程发送消息
     **********************************************/
    private void sendMessage(String handler_id, String info, int operation_type) {
        // With no handler attached, the call returns without posting anything, and JS gets no
        // signal.
        if (mHandler == null) {
            return;
        }

        // Message.obtain reuses a pooled Message instead of allocating a new one.
        Message message = Message.obtain();
        // The keys "callback" and "info" are what the receiver reads back. For example,
        // clearLResCache("cb7") yields what 11, callback "cb7" and info null.
        Bundle bundle = new Bundle();
        bundle.putString("callback", handler_id);
        bundle.putString("info", info);
        message.what = operation_type;
        message.setData(bundle);

        // Enqueues on the handler's Looper and returns at once, so the JS call never waits for the
        // work to finish.
        mHandler.sendMessage(message);
    }

    /**
     * Can be replaced at any time; each later JS call posts to whichever handler is current.
     */
    public void setHandler(Handler l) {
        mHandler = l;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * JS页面显示退出页面
     */
    @JavascriptInterface
    public void showExitView(String callback) {
        GameUtils.log("--on Android SdkShowExitView");
        Message msg = Message.obtain();
        // showExitView uses ANDROID_CB_SDK_KEY_DOWN (35) as its code.
        msg.what = ANDROID_CB_SDK_KEY_DOWN;
        mHandler.sendMessage(msg);
    }

    /**
     * 客服功能
     */
    @JavascriptInterface
    public void customerService(String callback) {
        GameUtils.log("--on Android customerService");
        // Bare Message carrying only the customer-service code.
        Message msg = Message.obtain();
        msg.what = JS_CB_SDK_ADD_CUSTOMER_SERVICE_FUNCTION;
        mHandler.sendMessage(msg);
    }

    /**
     * 绑定账户
     */
    @JavascriptInterface
    public void bindAccount(String callback) {
        GameUtils.log("--on Android bindAccount");
        // Goes through sendMessage, so the callback id is included and the call is skipped when no
        // handler is set.
        sendMessage(callback, null, JS_CB_SDK_BIND_ACCOUNT_FUNCTION);
    }

    /**
     * 上传分数
     */
    @JavascriptInterface
    public void googleScore(String callback) {
        GameUtils.log("--on Android googleScore");
        Message msg = Message.obtain();
        // Bare Message; no score value is passed from the script.
        msg.what = JS_CB_SDK_GOOGLE_SUBMIT_SCORE_FUNCTION;
        mHandler.sendMessage(msg);
    }

    /**
     * 通知Android更新FitState
     */
    @JavascriptInterface
    public void updateFitState(String callback) {
        GameUtils.log("--on Android updateFitState");
        // Bare Message with JS_CB_SDK_FIT_STATE (39) as its only content.
        Message msg = Message.obtain();
        msg.what = JS_CB_SDK_FIT_STATE;
        mHandler.sendMessage(msg);
    }

}
