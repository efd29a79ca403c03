/*
 * Hosts an HTML game in a web view and bridges it to a native SDK wrapper, with messages from the
 * page arriving on a Handler and native results going back as "javascript:" strings evaluated on
 * the UI thread. onCreate loads the config into Gloable.appinfo and checks the network on a worker
 * thread. That thread then posts the audit and update request, loads the web view on the UI thread
 * and starts SDK init. The init and login callbacks retry on timed worker threads. The flags
 * initSucFlag, loginSucFlag, isUpdate and isRequstAuditReady decide when login runs and when the
 * app info reply is sent. Lifecycle events are forwarded to SdkWrap.
 */
package com.mivivan.myapplication;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.enjoy.csjs.R;
import com.mivivan.myapplication.AdapterUtil.KeyboardTools;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;
import com.mivivan.myapplication.Util.GWLogUtil;
import com.mivivan.myapplication.Util.UiUtil;
import com.mivivan.myapplication.listener.GWBindAccountListener;
import com.mivivan.myapplication.listener.GWFacebookShareListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Set only by loadWebView. sendMsg2Game and onSwitchAccount use it without a null check, so
     * they need webLoadGame to have run first.
     */
    private IGameWebView gameWebView;
    /**
     * Container looked up in loadWebView and null before then; updateFitState compares its height
     * with the screen height.
     */
    LinearLayout webViewContentLinearLayout = null;
    LinearLayout.LayoutParams layoutParams = null;
    /**
     * Created by initSdkHandle in onCreate and handed to the web view in loadWebView. It is built
     * on the main thread without an explicit Looper, so every bridge message is handled on the UI
     * thread.
     */
    public Handler mHandler;
    public String appInfoCallback = null;
    /**
     * Name of the page's pay callback, stored by the pay message and called with the result code
     * in onPayResult.
     */
    public String payCallback = null;
    public ImageView flashImage = null;
    public boolean netDialgIsShow = false;
    /**
     * Static and set true only when the init callback reports code 16; a login request from the
     * page only reaches the SDK while it is true.
     */
    public static boolean initSucFlag = false;
    /**
     * Starts true. A login request that arrives before init succeeds sets it false, and the
     * successful init callback then starts the login itself.
     */
    public static boolean loginSucFlag = true;
    public ISDKWrapListener sdkWrapListener = null;
    public boolean checkWebgl = false;
    /**
     * Each map's keys are file paths that deleteDownlist removes on destroy; the Integer values
     * are never read here.
     */
    public static Vector<HashMap<String, Integer>> writeflist = new Vector<>();
    public static Vector<String> redownFile = new Vector<>();
    /**
     * Set once an app update has started; while it is true, neither the init callback nor the
     * page's login request calls login.
     */
    public boolean isUpdate = false;
    public boolean ON_GAME_SWITCH = false; // SDK回调switch,onpause()会被调用,在此标记规避后续switcher操作.
    /**
     * Created when the page sends its app info and called by requestAuditAndUpdate once the audit
     * finishes. Together with isRequstAuditReady, this makes the reply go out whichever of the two
     * happens last.
     */
    private RequstAuditListener requstAuditListener = null;
    // 添加请求审核和更新完成状态标记.
    private boolean isRequstAuditReady = false;

    // 游戏信息.
    public String gwAppInfoCallback = null;
    /**
     * Raw JSON sent by the page with its app info request; appInfo() parses it and builds the
     * reply in the appInfo field below.
     */
    public String gwAppInfo = null;
    JSONObject appInfo = null;

    // init重连次数记录
    int reInitTimes = 0;
    // init重连的延迟时间
    int connectDelay = 0;

    // login重连次数记录
    int reLoginTimes = 0;
    // login重连的延迟时间
    int loginConnectDelay = 0;

    /**
     * The order of steps matters. mHandler must exist before checkNetAndStart can lead to
     * loadWebView, and both property files must be read before getGameUrl reads Gloable.appinfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        SdkWrap.getInstance().setContext(this);// 设置上下文,将Activity 对象传递给SDK管理类对象.

        runBrightFlashImage();
        WebViewUrlProtocol.setContext(this);

        KeyboardTools.assistActivity(this);


        GameUtils.updateAppDelRes(this);
        initSdkHandle();// 初始化JS回调
        setWindowConfig();
        GameUtils.readAppInfo(this, "appinfo.properties");
        GameUtils.readAppInfo(this, "gameversion.properties");
        // Initial game address; requestAuditAndUpdate may replace it with a URL from the audit
        // response before the web view loads it.
        Gloable.appinfo.put("gameUrl", getGameUrl());
        // Returns at once because the check runs on a new thread, so SdkWrap.onCreate below can
        // run before the game starts loading.
        checkNetAndStart();
        SdkWrap.getInstance().onCreate(this);// 通知SDK Activity onCreate.
    }

    /**
     * With SOFT_INPUT_ADJUST_RESIZE the container shrinks when the keyboard is up. For example,
     * screen height 2000 and container height 1200 give 800, so the page is told
     * updateFitState(2); equal heights send nothing.
     */
    private void updateFitState() {
        GameUtils.log("updateFitState,  ((View) webview).getHeight(): " + webViewContentLinearLayout.getHeight() + ", getScreenHeight: " + UiUtil.getScreenHeight(this));
        if (webViewContentLinearLayout == null) {
            return;
        }

        // 屏幕高度 - 限制区域的高度 != 0(键盘被拉起)
        if (UiUtil.getScreenHeight(this) - webViewContentLinearLayout.getHeight() != 0) {
            sendMsg2Game("javascript:updateFitState(2)");
        }
    }

    /**
     * Plain concatenation with no separator between host and package id. Host "h/", package "p"
     * and sub package "s" give "h/p/?subPkgId=s"; a missing key shows up as "null" in the string.
     */
    public String getGameUrl() {
        return Gloable.appinfo.get("gameHost") + Gloable.appinfo.get("packageId") + (
                "/?subPkgId=" + Gloable.appinfo.get("subPkgId"));
    }

    /**
     * 设置窗口信息
     */
    private void setWindowConfig() {
        // 设置不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 软键盘弹出时调整窗口大小,默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Called from webLoadGame on the UI thread after the web view is in place, so the callbacks
     * below always have a gameWebView to reply to.
     */
    public void initSdkWrap() {
        sdkWrapListener = new ISDKWrapListener() {

            @Override
            public void onInitResult(int code, String result) {
                // Code 16 is the only init result treated as success; every other code goes to the
                // retry branch.
                if (code == 16) {
                    initSucFlag = true;
                    reInitTimes = 0;
                    // 未登录且不在更新中时调用Login.
                    if (loginSucFlag == false && isUpdate == false) {
                        // Posted to the UI thread because this callback may arrive on any thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkWrap.getInstance().login();
                            }
                        });
                    }
                } else {
                    // Retry schedule: counts 0 and 1 wait 500 ms and counts 2 and 3 wait 1500 ms.
                    // At count 4 the retry dialog is shown instead, so there are at most four
                    // automatic retries before the user must choose.
                    if (reInitTimes <= 1) {
                        connectDelay = 500;
                    } else if (reInitTimes > 1 && reInitTimes <= 3) {
                        connectDelay = 1500;
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showReconnectTip("init", getResources().getString(R.string.init_fail));
                            }
                        });

                        return;
                    }
                    reInitTimes += 1;
                    // The delay runs on a new thread so the callback thread is not blocked, and
                    // InitSDK is then called from that worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(connectDelay);
                                SdkWrap.getInstance().InitSDK();// InitSDK
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // Cleared after the retry is scheduled, so page login requests fall back to
                    // marking loginSucFlag false until a later init succeeds.
                    initSucFlag = false;
                }
            }

            @Override
            public void onLoginResult(int code, String result) {
                // Success needs both code 18 and a non-null result; the result is quoted into the
                // game's login call through getGameData.
                if (code == 18 && result != null) {
                    loginSucFlag = true;
                    reLoginTimes = 0;
                    sendMsg2Game(getGameData(result));
                    return;
                } else {
                    // Every other outcome marks the user as logged out, but only code 19 starts a
                    // retry; other codes end here without any retry.
                    loginSucFlag = false;
                }
                if (code == 19) {
                    // Same schedule as init: 500 ms for counts 0 and 1, 1500 ms for counts 2 and
                    // 3, then the dialog at count 4.
                    if (reLoginTimes <= 1) {
                        loginConnectDelay = 500;
                    } else if (reLoginTimes > 1 && reLoginTimes <= 3) {
                        loginConnectDelay = 1500;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showReconnectTip("login", getResources().getString(R.string.login_fail));
                            }
                        });

                        return;
                    }
                    reLoginTimes += 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(loginConnectDelay);
                                SdkWrap.getInstance().login();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }

            }

            @Override
            public void onPayResult(int code) {
                // Uses the callback name stored by the most recent pay message from the page.
                sendMsg2Game(payCallback + "(" + code + ")");
            }

            @Override
            public void onLogout() {
                sendMsg2Game(Gloable.LOGOUT_GAME);
            }

            // The game is told to log out and the web view is resumed, because onPause may have
            // skipped pausing it while a switch was in progress.
            @Override
            public void onSwitchAccount() {
                sendMsg2Game(Gloable.LOGOUT_GAME);
                gameWebView.onResume();
            }

            @Override
            public void commonCallback(String js) {
                sendMsg2Game(js);
            }
        };
        SdkWrap.getInstance().init(this, sdkWrapListener);
    }

    /**
     * "init" and "login" reset their own retry counter and repeat that step; any other flag, such
     * as "internet", reruns the network check. Choosing no closes the activity and ends the
     * process.
     */
    public void showReconnectTip(final String flag, String msg) {
        final ConnectNetTip connectNetTip = new ConnectNetTip(this, msg);
        connectNetTip.setYesOnclickListener(new ConnectNetTip.onOkClickListener() {
            @Override
            public void onOKClick() {
                connectNetTip.dismiss();
                if (flag.equals("init")) {
                    reInitTimes = 0;
                    SdkWrap.getInstance().InitSDK();// InitSDK
                } else if (flag.equals("login")) {
                    reLoginTimes = 0;
                    SdkWrap.getInstance().login();
                } else {
                    checkNetAndStart();
                }
            }
        });

        connectNetTip.setNoOnclickListener(new ConnectNetTip.onNoClickListener() {
            @Override
            public void onNoClick() {
                connectNetTip.dismiss();
                finish();
                System.exit(0);
            }
        });
        connectNetTip.show();
    }

    /**
     * check network
     */
    public void checkNetAndStart() {
        // The whole start runs on this worker thread. sendPost's result is used straight away, so
        // the audit request finishes here before the UI thread loads the game.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (GameUtils.systemNetworkConnected(MainActivity.this)) {
                    starGame();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showReconnectTip("internet", getResources().getString(R.string.net_fail));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns early on null or empty input and does nothing else in either case.
     */
    public void setBaseLoginUrl(String baseLoginUrl) {
        if (null == baseLoginUrl || baseLoginUrl.length() == 0) {
            return;
        }
    }

    // JS事件集合
    public void initSdkHandle() {
        // Each case is chosen by msg.what; text arguments come from the message Bundle under
        // "info" and "callback".
        Handler.Callback handleCallBack = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String info = "";
                switch (msg.what) {
                    case JSBridge.JS_CB_SDK_LOGIN:/** 登录 **/
                        // If init has not succeeded, or an update is running, the request is only
                        // noted by clearing loginSucFlag; the init callback then logs in if no
                        // update is running.
                        if (initSucFlag == true && isUpdate == false) {
                            // 更新的时候点击按钮不调用login
                            SdkWrap.getInstance().login();
                        } else {
                            loginSucFlag = false;
                        }
                        break;
                    case JSBridge.JS_CB_SDK_URLBASE: /** 跟新协议 **/
                        info = msg.getData().getString("info");
                        WebViewUrlProtocol.setBaseUrl(info);
                        break;
                    case JSBridge.JS_CB_SDK_MD5CFG: /** 更新视图跟定协议参数 **/
                        info = msg.getData().getString("info");
                        WebViewUrlProtocol.setupNewFileCfg(info);
                        break;
                    case JSBridge.JS_CB_SDK_CLEAR_RES_CACHE: /** 清除资源缓存 **/
                        WebViewUrlProtocol.clearLResCache();
                        break;
                    // Example: baseUrl B, curLang "en", jsVersion "v1" and protoVersion "p1" give
                    // B/client/v1/en_main.js, B/proto/en/p1/data.ss and B/proto/en/p1/preload.ss.
                    // A missing key throws and skips everything after it, but curLang may already
                    // be stored.
                    case JSBridge.JS_CB_SDK_CODECFG: /** 更新游戏配置 **/
                        info = msg.getData().getString("info");
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            String baseUrl = jsonObject.getString("baseUrl");
                            String curLang = jsonObject.getString("curLang");
                            Gloable.appinfo.put("curLang", curLang);
                            Gloable.langMoney = jsonObject.getJSONObject("langMoney");
                            // Optional flag; when it is absent, the previous value of
                            // Gloable.IS_OPEN_CUSTOMER is kept.
                            if (jsonObject.has("isOpenCustomer")) {
                                Gloable.IS_OPEN_CUSTOMER = jsonObject
                                        .getBoolean("isOpenCustomer");
                            }
                            Gloable.appinfo.put("base_url", baseUrl);
                            StringBuffer jsUrl = new StringBuffer(baseUrl);
                            // "cn"使用main.js，其他语言使用<语言>_main.js
                            if ("cn".equals(curLang)) {
                                jsUrl.append("/client/");
                                jsUrl.append(jsonObject.getString("jsVersion") + "/");
                                jsUrl.append("main.js");
                            } else {
                                jsUrl.append("/client/");
                                jsUrl.append(jsonObject.getString("jsVersion") + "/");
                                jsUrl.append(curLang);
                                jsUrl.append("_main.js");
                            }
                            StringBuffer dataUrl = new StringBuffer(baseUrl);
                            dataUrl.append("/proto/");
                            dataUrl.append(curLang + "/");
                            dataUrl.append(jsonObject.getString("protoVersion") + "/");
                            dataUrl.append("data.ss");

                            StringBuffer preloadUrl = new StringBuffer(baseUrl);
                            preloadUrl.append("/proto/");
                            preloadUrl.append(curLang + "/");
                            preloadUrl.append(jsonObject.getString("protoVersion") + "/");
                            preloadUrl.append("preload.ss");
                            WebViewUrlProtocol.setupJsFileCfg(
                                    jsUrl.toString(),
                                    dataUrl.toString(),
                                    preloadUrl.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case JSBridge.JS_CB_SDK_GETCLIPTEXT: /** 返回剪切板文字 **/
                        try {
                            String callback = msg.getData().getString("callback");
                            // Without a callback name the clipboard is not read and the page gets
                            // no reply.
                            if (null != callback && callback.length() > 0) {
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = clipboardManager.getPrimaryClip();
                                if (null != clipData) {
                                    // Only the first clip item is read. A missing clip or non-text
                                    // item leaves info as "", so the page receives an empty
                                    // string.
                                    ClipData.Item item = clipData.getItemAt(0);
                                    if (null != item.getText()) {
                                        info = item.getText().toString();
                                    }
                                }
                                // 剪切板内容作为JS字符串字面量传递,避免注入
                                String js = "javascript:" + callback + "(" + JSONObject.quote(info) + ")";
                                sendMsg2Game(js);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case JSBridge.JS_CB_SDK_SETCLIPTEXT: /** 复制文字到剪切板 **/
                        info = msg.getData().getString("info");
                        // Null or empty text leaves the clipboard unchanged.
                        if (null != info && info.length() > 0) {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", info));
                        }
                        break;
                    case JSBridge.JS_CB_SDK_SPLASH_FINISH: /** 隐藏启动界面 **/
                        runBlackFlashImage();
                        break;
                    case JSBridge.JS_CB_SDK_APPINFO: /** 游戏信息 **/
                        // The listener is replaced on every such message. If the audit is already
                        // done the reply goes out now; otherwise requestAuditAndUpdate triggers it
                        // when the audit finishes.
                        gwAppInfoCallback = msg.getData().getString("callback");
                        gwAppInfo = msg.getData().getString("info");
                        requstAuditListener = new RequstAuditListener() {
                            @Override
                            public void auditUpdated() {
                                GWLogUtil.d("auditUpdated, gwAppInfo: " + gwAppInfo);
                                if (isRequstAuditReady) {
                                    appInfo();
                                }
                            }
                        };

                        GWLogUtil.d("initSdkHandle, FUN_APPINFO, isRequstAuditReady: " + isRequstAuditReady + ", gwAppInfo: " + gwAppInfo);
                        if (isRequstAuditReady) {
                            appInfo();
                        }
                        break;
                    case JSBridge.JS_CB_SDK_PAY:
                        payCallback = msg.getData().getString("callback");
                        // The order defaults to "" when the page sends no info.
                        String order = msg.getData().getCharSequence("info", "").toString();
                        SdkWrap.getInstance().pay(payCallback, order);
                        break;
                    case JSBridge.JS_CB_SDK_LOGOUT: // 注销账号
                        SdkWrap.getInstance().logout();
                        break;
                    case JSBridge.JS_CB_SDK_CHANGE_ACCOUNT: // 切换账号
                        SdkWrap.getInstance().switchAccount();
                        // ON_GAME_SWITCH makes the next onPause leave the web view running, and
                        // loginSucFlag true stops the init callback from starting its own login.
                        ON_GAME_SWITCH = true;// 同时在切换后标记 onpause() 操作.
                        loginSucFlag = true;
                        break;
                    case JSBridge.ANDROID_CB_SDK_KEY_DOWN:
                        // Forwards the key-down event to SdkWrap.onExit.
                        SdkWrap.getInstance().onExit();
                        break;
                    case JSBridge.JS_CB_SDK_ANALYSISLOGEVENT:
                        String eventMsg = msg.getData().getCharSequence("info", "").toString();
                        SdkWrap.getInstance().analysisLogEvent(eventMsg);
                        break;
                    case JSBridge.JS_CB_SDK_ADD_CUSTOMER_SERVICE_FUNCTION:
                        SdkWrap.getInstance().openCustomerCenter();
                        break;
                    case JSBridge.JS_CB_SDK_LOAD_SYS_SUBSCRIBE:
                        SdkWrap.getInstance().loadSysSubscribe();
                        break;
                    case JSBridge.JS_CB_SDK_BIND_ACCOUNT_FUNCTION:
                        final String bindCallback = msg.getData().getString("callback");
                        // The page is told true whenever the listener fires; the isBound value is
                        // not passed on.
                        SdkWrap.getInstance().bindAccount(new GWBindAccountListener() {
                            @Override
                            public void changeFFBindAccount(Boolean isBound) {
                                String callJsCode = "javascript:" + bindCallback + "(true)";
                                GWLogUtil.i("bindAccount, callback: " + bindCallback);
                                sendMsg2Game(callJsCode);
                            }
                        });
                        break;
                    case JSBridge.JS_CB_SDK_LANGUAGE: { // 返回本地语言
                        // Reuses the appInfoCallback field to hold the language callback name.
                        appInfoCallback = msg.getData().getString("callback");
                        String localLanguage = GameUtils.getLocalLanguage(getApplicationContext());
                        String callJsCode = "javascript:" + appInfoCallback + "(" + JSONObject.quote(localLanguage) + ")";
                        sendMsg2Game(callJsCode);
                    }
                    break;
                    case JSBridge.JS_CB_SDK_CLOSEUSERCENTER:
                        SdkWrap.getInstance().closeUserCenter();
                        break;
                    case JSBridge.JS_CB_SDK_EXITGAME: // 退出游戏
                        finish();
                        System.exit(0);
                        break;
                    case JSBridge.JS_CB_SDK_GAMEVERSION: {
                        String callback = msg.getData().getString("callback");
                        String version = null;
                        JSONObject obj = new JSONObject();
                        // org.json drops a key whose value is null. If put throws, version stays
                        // null and the page receives the quoted string "null".
                        try {
                            obj.put("jsVersion", Gloable.appinfo.get("jsVersion"));
                            obj.put("protoVersion", Gloable.appinfo.get("protoVersion"));
                            version = obj.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String callJsCode = "javascript:" + callback + "(" + JSONObject.quote(String.valueOf(version)) + ")";
                        sendMsg2Game(callJsCode);// 返回资源版本号.
                    }
                    break;
                    case JSBridge.JS_CB_SDK_OPENURI: {
                        info = msg.getData().getString("info");
                        Log.d("GWSDK", "mycard uri: " + info);
                        try {
                            JSONObject obj = new JSONObject(info);
                            String uri = obj.getString("uri");
                            String regex = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\\\/])+$";
                            Pattern p = Pattern.compile(regex);
                            Matcher m = p.matcher(uri);

                            if (!m.matches()) {
                                uri = "https://" + uri;
                            }
                            openURI(uri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case JSBridge.JS_CB_SDK_SHAREMESSAGE: {
                        // Built before parsing so that both share paths send the same success
                        // reply.
                        String callJsCode_share = "javascript:" + msg.getData().getString("callback") + "(true)";
                        info = msg.getData().getString("info");

                        try {
                            JSONObject obj = new JSONObject(info);
                            String uri = obj.getString("uri");
                            boolean isImageShare = false;
                            String image = null;
                            // A share counts as an image share only when "image" is present and
                            // not empty.
                            if (obj.has("image") && obj.getString("image") != null && !obj.getString("image").equals("")) {
                                image = obj.getString("image");
                                isImageShare = true;
                            }
                            // A missing "type" or type 1 shares through Facebook and replies only
                            // on success; type 2 shares a link and replies at once. Any other type
                            // does nothing, and failures send no reply.
                            if (!obj.has("type")) {
                                // type类型未指定,默认Facebook分享.
                                SdkWrap.getInstance().facebookShare(isImageShare, uri, image, obj.getString("title"), obj.getString("content"), new GWFacebookShareListener() {
                                    @Override
                                    public void successful(String s) {
                                        sendMsg2Game(callJsCode_share);
                                    }

                                    @Override
                                    public void failed(int code, String msg) {

                                    }
                                });
                            } else {
                                if (obj.getInt("type") == 1) {
                                    SdkWrap.getInstance().facebookShare(isImageShare, uri, image, obj.getString("title"), obj.getString("content"), new GWFacebookShareListener() {
                                        @Override
                                        public void successful(String s) {
                                            sendMsg2Game(callJsCode_share);
                                        }

                                        @Override
                                        public void failed(int code, String msg) {

                                        }
                                    });// 1: Facebook分享.
                                } else if (obj.getInt("type") == 2) {
                                    SdkWrap.getInstance().linkShare(isImageShare, uri, image, obj.getString("title"), obj.getString("content"));// 2: 链接分享.
                                    sendMsg2Game(callJsCode_share);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case JSBridge.JS_CB_SDK_RECHARGEPROTOLOAD: {
                        info = msg.getData().getString("info");
                        try {
                            JSONObject obj = new JSONObject(info);
                            // Each value is cast to Integer, so the page must send integer values;
                            // each pair is added to Gloable.rechargeProto with put.
                            Iterator<String> iterator = obj.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Integer value = (Integer)obj.get(key);
                                Gloable.rechargeProto.put(key, value );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case JSBridge.JS_CB_SDK_SCOREHANDLE:
                        SdkWrap.getInstance().scoreHandle();
                        break;
                    case JSBridge.JS_CB_SDK_RECHARGE_COMPLETED:
                        String cparam = msg.getData().getString("info");
                        SdkWrap.getInstance().rechargeCompleted(cparam);
                        break;
                    case JSBridge.JS_CB_SDK_OPENEMAIL:
                        String order_id = msg.getData().getString("info");
                        SdkWrap.getInstance().sendEmail(order_id);
                        break;
                    case JSBridge.JS_CB_ANDROID_PRELOAD_PRODUCT:
                        SdkWrap.getInstance().preLoadProduct();
                        break;
                    case JSBridge.JS_CB_SDK_GOOGLE_SUBMIT_SCORE_FUNCTION:
                        SdkWrap.getInstance().googleScore();
                        break;
                    case JSBridge.JS_CB_SDK_FIT_STATE:
                        updateFitState();
                        break;
                    default:
                        break;
                }
                // Returning false also lets the Handler's own handleMessage run; for a plain
                // Handler that method does nothing.
                return false;
            }
        };
        mHandler = new Handler(handleCallBack);
    }

    /**
     * 是否更新或启动游戏
     */
    private void starGame() {
        requestAuditAndUpdate(); // 发送审核，同时进行更新检测.
        webLoadGame();
    }

    /**
     * app游戏信息
     */
    private void appInfo() {
        /** 接收JS传过来的游戏参数 **/
        if (gwAppInfo == null) {
            GWLogUtil.e("appInfo(), Game parameter is empty. ");
            return;
        }
        // parser gwAppInfo
        try {
            // orders, facebookShareUrl and linkShareUrl are required in this order; a missing key
            // stops the later ones, but the reply below is still sent.
            JSONObject infoObj = new JSONObject(gwAppInfo);
            Gloable.orders = infoObj.getJSONObject("orders");
            Gloable.facebookShareUrl = infoObj.getString("facebookShareUrl");
            Gloable.linkShareUrl = infoObj.getString("linkShareUrl");
            if (infoObj.has("baseLoginUrl")) {
                setBaseLoginUrl(infoObj.getString("baseLoginUrl"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        appInfo = new JSONObject();
        try {
            appInfo.put("auditState", Gloable.appinfo.get("auditState"));
            appInfo.put("packageId", Gloable.appinfo.get("packageId"));
            appInfo.put("appVer", GameUtils.getAppVersion(this));
            appInfo.put("deviceId", GameUtils.getDeviceID(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The object is quoted as a string literal, so the page receives JSON text rather than an
        // object.
        String jsCode = "javascript:" + gwAppInfoCallback + "(" + JSONObject.quote(appInfo.toString()) + ")";
        sendMsg2Game(jsCode);// 提交审核状态和游戏信息.
    }

    /**
     * 发送审核，同时进行版本更新检测
     */
    private void requestAuditAndUpdate() {
        // The request fields are kept sorted by key.
        TreeMap<String, String> data = new TreeMap<>();
        data.put(Gloable.APP_ID, Gloable.appinfo.get("packageId"));
        data.put("version", GameUtils.getAppVersion(this));
        data.put("sub_pkg_id", Gloable.appinfo.get("subPkgId"));

        // 请求.
        GWLogUtil.i("requstAuditListener data: " + data + ", RequestAddress.auditStateUrl: "
                + RequestAddress.auditStateUrl);
        String result = GameUtils.sendPost(RequestAddress.auditStateUrl, data, 3, "form");
        GWLogUtil.i("requstAuditListener result: " + result);
        // Stays 1 unless the response carries "status". If "status" is missing, the JSONException
        // path stores this default.
        int auditState = 1; // 默认不审核.
        try {
            // auditState 字段.
            if (result != null && !result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(result);
                auditState = jsonObject.getInt("status");
                // Status 0 may carry a replacement game URL. If status is 0 and "url" is missing,
                // getString throws and the catch stores auditState 0.
                if (auditState == 0) {
                    String url = jsonObject.getString("url");
                    if (url != null && !url.isEmpty()) {
                        Gloable.appinfo.put("gameUrl", url);
                    }
                }
                Gloable.appinfo.put("auditState", String.valueOf(auditState));
                GWLogUtil.i("requstAuditListener 不延时");
                // 审核完成,开始游戏(JS appInfo)判断.
                isRequstAuditReady = true;// 标记请求和更新完成.
                if (requstAuditListener != null) {
                    requstAuditListener.auditUpdated();
                }

                // 获取版本更新URL.
                // 如果Config文件中没有update的字段，则不会执行update
                if (!Gloable.appinfo.containsKey("updateSwitch")) {
                    return;
                }

                // 如果update总开关为true则，让程序继续执行
                if (!Gloable.appinfo.get("updateSwitch").equals("true")) {
                    return;
                }

                int updateType;
                updateType = jsonObject.getInt("update_type");
                if (updateType < 1 || updateType > 3) {
                    return;
                }
                String update_url = jsonObject.getString("update_url");
                String update_version = jsonObject.getString("update_version");
                if (update_url == null
                        || update_version == null
                        || update_url.isEmpty()
                        || update_version.isEmpty()) {
                    return;
                }
                // The receiver is registered before the version check, so it is registered
                // whenever the checks above pass, even if no update follows.
                AppUpdate appUpdate = new AppUpdate(this);
                //注册下载广播
                registerReceiver(appUpdate,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                if (AppUpdate.checkUpate(this, update_version, false)) {
                    appUpdate.run(result);// 开始更新
                    isUpdate = true;
                }
            } else {
                // result 为空,默认不审核.
                Gloable.appinfo.put("auditState", String.valueOf(1));
            }
        } catch (JSONException e) {
            Gloable.appinfo.put("auditState", String.valueOf(auditState));
            GameUtils.log("request audit error : get json data error ->" + e);
        }
        // 请求失败或解析失败时也标记完成,游戏按上面的审核状态继续.
        if (!isRequstAuditReady) {
            isRequstAuditReady = true;
            if (requstAuditListener != null) {
                requstAuditListener.auditUpdated();
            }
        }
    }

    /**
     * 用Webview加载游戏.
     */
    private void loadWebView(IGameWebView _webView) {
        if (checkWebgl) {
            // 销毁之前的webview
            webViewContentLinearLayout.removeView((View) gameWebView);// 必须移除.
            ((GameSysWebView) gameWebView).clearHistory();
            ((GameSysWebView) gameWebView).clearCache(true);
        }
        gameWebView = null;// 释放原有webview资源.
        gameWebView = _webView;// 对webview 赋值.
        webViewContentLinearLayout = findViewById(R.id.gameX5WebViewContent);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webViewContentLinearLayout.addView((View) _webView, layoutParams);
        String url = Gloable.appinfo.get("gameUrl");
        // Appends "&t=" and the current milliseconds so each load asks for a new URL. This expects
        // the URL to already have a query string, as getGameUrl's does.
        url = new StringBuffer(url).append("&t=").append(System.currentTimeMillis()).toString();
        _webView.loadUrl(url);
        //封装的webview设置handler
        _webView.setHandler(mHandler);
    }

    /**
     * 加载游戏
     */
    private void webLoadGame() {
        // View creation must happen on the UI thread, and this method is called from the worker
        // thread in starGame.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameWebView == null) {
                    loadWebView(new GameSysWebView(MainActivity.this));//初始化webview实例
                } else {
                    loadWebView(gameWebView);//加载之前保存的webview实例
                }
                //必须在项目开始就进行SDK初始化,并设置监听器.
                initSdkWrap();
            }
        });
    }

    /**
     * 发送给游戏js代码
     */
    private void sendMsg2Game(String callJsStr) {
        // Callers may be on any thread; runOnUiThread runs the code at once when already on the UI
        // thread and otherwise posts it.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameWebView.evaluateJavascript(callJsStr);
            }
        });
    }

    public String getGameData(String result) {
        // The SDK login result is quoted as a JavaScript string literal, so quotes or backslashes
        // in it cannot end the call early.
        return Gloable.LOGIN_GAME + "(" + JSONObject.quote(result) + ")";
    }

    /**
     * 渐现启动图动画
     */
    private void runBrightFlashImage() {
        // Fades the splash in over 300 ms; setFillAfter keeps it fully shown until
        // runBlackFlashImage removes it.
        flashImage = findViewById(R.id.flashImage);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        flashImage.startAnimation(alphaAnimation);
    }

    /**
     * 移除启动图
     */
    private void runBlackFlashImage() {
        // Once removed, findViewById returns null, so later calls return early and do nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView flashImage = findViewById(R.id.flashImage);
                if (null == flashImage) {
                    return;
                }

                ViewGroup rootView = (ViewGroup) flashImage.getParent();
                if (null == rootView) {
                    return;
                }

                if (rootView instanceof ViewGroup) {
                    rootView.removeView(flashImage);
                }
            }
        });
    }

    private void openURI(final String uri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hands the URI to whatever app handles ACTION_VIEW for it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(uri);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkWrap.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkWrap.getInstance().onPause();
        // The web view is not paused while the SDK shows its floating window or right after the
        // page asked to switch accounts.
        if (!SdkWrap.isShowFloat) {// SDK 是否有浮动窗口.
            if (null != gameWebView && ON_GAME_SWITCH != true) {// 当前webview存在并且未处于切换账号中.
                gameWebView.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so only the pause that follows a switch request is skipped.
        ON_GAME_SWITCH = false;
        SdkWrap.getInstance().onResume();
        if (null != gameWebView) {
            gameWebView.onResume();
        }
    }

    @Override
    protected void onStop() {
        SdkWrap.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Downloaded files are removed first. Pending bridge messages are then dropped so none
        // reaches the destroyed web view, and finally the process is ended.
        deleteDownlist();
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        SdkWrap.getInstance().onDestroy();
        if (null != gameWebView) {
            gameWebView.destroy();
        }
        super.onDestroy();
        System.exit(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkWrap.getInstance().onRestart();// SDK 重新启动.
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkWrap.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // config changed
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkWrap.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        GWLogUtil.i("SdkWrap, onBackPressed.");
        SdkWrap.getInstance().onBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkWrap.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkWrap.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SdkWrap.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        SdkWrap.getInstance().onAttachedToWindow();
    }

    /**
     * For each listed path that still exists, the matching stored version key (gameVer, dataVer or
     * preloadVer) is reset to "" before the file is deleted. Paths already gone are skipped
     * without touching any key.
     */
    public void deleteDownlist() {
        if (writeflist.size() <= 0) {
            return;
        }

        Iterator<HashMap<String, Integer>> iterator = writeflist.iterator();
        while (iterator.hasNext()) {
            HashMap<String, Integer> map = iterator.next();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                String filePath = entry.getKey();
                File jsfile = new File(filePath);
                if (!jsfile.exists()) {
                    continue;
                }

                if (filePath.contains("main.js")) {
                    GameUtils.setCodeAndData(this, "gameVer", "");
                } else if (filePath.contains("data.ss")) {
                    GameUtils.setCodeAndData(this, "dataVer", "");
                } else if (filePath.contains("preload.ss")) {
                    GameUtils.setCodeAndData(this, "preloadVer", "");
                }
                jsfile.delete();
            }
            // Removing through the iterator is permitted while iterating; the clear below empties
            // the list as well.
            iterator.remove();
        }
        writeflist.clear();
    }

    /**
     * Lets the app info handler hear when requestAuditAndUpdate has finished the audit.
     */
    private interface RequstAuditListener {
        void auditUpdated();
    }
}
