/*
 * Singleton bridge between the game's host activity and the PribeVelGame SDK. init stores the
 * activity and listener and starts SDK initialization; after that, the lifecycle forwarders,
 * login, payment, sharing, event reporting and exit calls pass mActivity to the SDK and report
 * outcomes back through ISDKWrapListener as integer codes. Login has two stages: the SDK login
 * result is signed into a request to the game server by loginVerify on a background thread, which
 * retries empty replies before storing user id, token and login time. pay reads those stored
 * session fields, maps the product id through Gloable.orders, gets an order from CpOrder and then
 * calls the SDK charge. The islogin, Gloable.isLogging and isOnServerListInterface flags are
 * shared state that gate repeated login, sign-out and back-button handling.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.pribevel.gamesdk.base.PribeVelGame;
import cn.pribevel.gamesdk.base.entity.GameChargeInfo;
import cn.pribevel.gamesdk.base.entity.GameRoleInfo;
import cn.pribevel.gamesdk.base.entity.GameShareInfo;
import cn.pribevel.gamesdk.base.internal.ICallback;

import com.mivivan.myapplication.Util.BitmapUtil;
import com.mivivan.myapplication.Util.GWLogUtil;
import com.mivivan.myapplication.listener.GWBindAccountListener;
import com.mivivan.myapplication.listener.GWFacebookShareListener;
import com.mivivan.myapplication.listener.GWFloatingWindowState;
import com.mivivan.myapplication.windows.GWFloatingShow;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
此类写SDK对接代码 
*/

public class SdkWrap extends SdkWrapBase {

    // 获取对象实例
    private static SdkWrap instance = null;

    /**
     * Private so that the only way to get an instance is through getInstance.
     */
    private SdkWrap() {}

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SdkWrap getInstance() {
        if (instance == null) {
            instance = new SdkWrap();
        }
        return instance;
    }

    // 定义sdk功能开关
    public static Boolean isShowFloat = true;   // 是否显示用户中心
    /**
     * Set to true only after the game server accepts the login in loginVerify, and cleared by a
     * successful SDK logout in signOut or logout. login() refuses to start while it is true.
     */
    public boolean islogin = false;
    /**
     * Copied from the verification response and passed to the listener inside the login JSON.
     */
    public String supportPay;

    /**
     * Set by both setContext and init. It is used for the device id and the review manager, and
     * onExit casts it to Activity.
     */
    private Context mContext = null;
    /**
     * Only init sets this, by casting its context argument, so init must be given an Activity or
     * the cast throws ClassCastException.
     */
    private Activity mActivity = null;
    private ISDKWrapListener mSDKWrapListener = null;
    /**
     * Starts true, becomes false when event type 7 is reported, and is set true again by
     * switchAccount. onBack uses it to choose between the exit dialog and forwarding the back
     * press to the page script.
     */
    private boolean isOnServerListInterface = true;
    /**
     * Number of verification retries made for the current login. login() resets it to 0, and so
     * does a successful verification.
     */
    int tryTimes = 0;
    /**
     * Delay in milliseconds before the next verification retry, chosen from tryTimes inside
     * loginVerify.
     */
    int connectDelay = 0;

    @Override
    public void setContext(Context context){
        // Keeps the base class copy and this class's mContext in step, because later code here
        // reads only mContext.
        super.setContext(context);
        mContext = context;
    }

    //初始化
    protected void init(Context app, ISDKWrapListener sdkWrapListener)
    {
        mContext = app;
        // mActivity and mSDKWrapListener must be set before InitSDK runs, because InitSDK returns
        // early without an activity and its callback calls the listener directly.
        mActivity = (Activity)app;
        mSDKWrapListener = sdkWrapListener;


        // The floating window helper is initialized before the SDK so that event type 7 can show
        // it later.
        GWFloatingShow.getInstance().init(mContext);
        InitSDK();

    }


    /**
     * Session values filled from a successful server verification. pay copies mGameUserId,
     * mGameToken and mLoginTime into each order, so a payment before login carries null ids and a
     * login time of 0.
     */
    public String mGameUserId;
    public String mSession;
    public String mGameToken;
    public long mLoginTime;
    public int mNeedDot;
    /**
     * mIdNo and mNeedRealNameAuth are written only when the server reply contains those keys;
     * otherwise they keep whatever an earlier login stored.
     */
    public String mIdNo;
    public int mNeedRealNameAuth;

    protected void onCreate(Context app){
    }

    /**
     * Each lifecycle forwarder below does nothing until init has set mActivity, so events that
     * arrive before init are dropped rather than passed to the SDK.
     */
    protected void onStart() {
        if (mActivity == null) {
            return;
        }
        PribeVelGame.getInstance().onStart(mActivity);
    }
    protected void onPause(){
        if (mActivity == null) {
            return;
        }
        PribeVelGame.getInstance().onPause(mActivity);
    }
    protected void onResume(){
        if (mActivity == null) {
            return;
        }
        PribeVelGame.getInstance().onResume(mActivity);
    }
    protected void onStop()
    {
        if (mActivity == null) {
            return;
        }
        PribeVelGame.getInstance().onStop(mActivity);
    }

    protected void onDestroy(){
        if (mActivity == null) {
            return;
        }
        PribeVelGame.getInstance().onDestroy(mActivity);
    }

    protected void onRestart(){
        if (mActivity == null) {
            return;
        }
        PribeVelGame.getInstance().onRestart(mActivity);
    }

    /**
     * Unlike the forwarders above, onNewIntent and onActivityResult pass mActivity through without
     * first checking it.
     */
    protected void onNewIntent(Intent intent){
        PribeVelGame.getInstance().onNewIntent(mActivity, intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        PribeVelGame.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }


//==================================================================================================================================================================
    // 初始化参数
//==================================================================================================================================================================

    // SDK的支付列表初始化
    public void preLoadProduct(){
        // Gloable.orders stays null until the product mapping is loaded. This method only logs
        // either way and sends nothing to the SDK.
        if (Gloable.orders == null){
            GameUtils.log("--preLoadProduct failed. Please initialize first. ");
            return;
        }
        GameUtils.log("--preLoadProduct,  productIDs: " + Gloable.orders);
    }

    /**
     * Only logs the message; no sharing happens on this path.
     */
    @Override
    public void shareMessage(final String message) {
        Log.e("Tag","shareMessage:"+message);
    }

    /**
     * The second argument to initialize is false. SDK code 0 is reported to the listener as 16 and
     * any other code as 17; the error text goes only to the log.
     */
    public void InitSDK() {
        if (mActivity == null) {
            GWLogUtil.e("SdkWrap init failed. Activity is null.");
            return;
        }
        PribeVelGame.getInstance().initialize(mActivity, false, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                if (code == 0) {
                    mSDKWrapListener.onInitResult(16,"");
                } else {
                    GWLogUtil.e("SdkWrap init failed. error: " + result);
                    mSDKWrapListener.onInitResult(17,"");
                }
            }
        });
    }

    public void login() {
        if (mActivity == null) {
            GWLogUtil.e("Login failed, please initialize first.");
            return;
        }
        // Because | does not short-circuit, both flags are evaluated. Either flag being true ends
        // the call, which stops a second login from starting while one is pending or already done.
        if (Gloable.isLogging | islogin) {
            GWLogUtil.d("SdkWrap, isLogging == true or islogin == true");
            return;
        }
        // Set before the SDK call so that repeat calls are rejected until the failure branch below
        // or the verification thread clears the flag.
        Gloable.isLogging = true;
        // Resetting the counter gives this login the full retry sequence in loginVerify.
        tryTimes = 0;
        // The first-loading event is reported to the SDK just before every login request.
        PribeVelGame.getInstance().eventCompleteFirstLoading(mActivity);

        PribeVelGame.getInstance().login(mActivity, false, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                // Success needs both code 0 and a non-empty result, and isLogging stays true while
                // verification runs. On failure the flag is cleared so the user can try again, but
                // the listener is not told.
                if (code == 0 && !TextUtils.isEmpty(result)) {
                    GWLogUtil.i("SdkWrap login success. result: " + result);
                    loginVerify(result);

                } else {
                    Gloable.isLogging = false;
                    GWLogUtil.e("SdkWrap login failed. error: " + result);
                }
            }
        });
    }

    // 登陆校验
    public void loginVerify(final String loginResult){

        // 获取游戏币种
        String curLang = Gloable.appinfo.get("curLang");
        // USD is kept when Gloable.langMoney has no entry for the current language, because
        // getString then throws and the catch only prints the trace.
        String moneyType="USD";
        try {
            moneyType = Gloable.langMoney.getString(curLang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The lock covers only building the signed request. The network call runs on a new thread
        // started inside the block, and that thread does not hold the lock.
        synchronized(SdkWrap.this) {
            String cpSign = null;
            String userId = null;
            String timestamp = null;
            // If the SDK result lacks one of these keys, parsing stops at that key and the
            // remaining values stay null, yet the request below is still built and sent with them.
            try {
                JSONObject resultJSObj = new JSONObject(loginResult);
                userId = resultJSObj.getString("user_id");
                timestamp = resultJSObj.getString("timestamp");
                cpSign = resultJSObj.getString("cp_sign");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A TreeMap keeps its keys sorted, so iterating it yields the same key order on every
            // call regardless of insertion order.
            final TreeMap data = new TreeMap();
            data.put("uid",          userId);
            data.put("timestamp",    timestamp);
            data.put("cp_sign",      cpSign);
            data.put("device",       GameUtils.getDeviceID(mContext));
            data.put("auditState",   Gloable.appinfo.get("auditState"));
            data.put("packageId",    Gloable.appinfo.get("packageId"));
            data.put("subPkgId",     Gloable.appinfo.get("subPkgId"));
            data.put("moneyType",    moneyType);
            data.put(Gloable.PLATFORM_OS, "android");
            // The request time is in seconds, so every retry gets a new time and therefore a new
            // signature.
            long time = System.currentTimeMillis()/1000;
            data.put("time", String.valueOf(time));

            // The signature is computed from the map before gwsign itself is inserted, so gwsign
            // is the last entry added.
            data.put("gwsign", GameUtils.generateMd5(data, Gloable.appinfo.get("gwSecret")));

            // The POST runs on its own thread so the calling thread is not blocked by the network
            // request. Every listener call from here on is made on this background thread.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The URL is verifyLoginUrl with the packageId appended; the map is
                            // sent as the request body.
                            String result = GameUtils.sendPost(RequestAddress.verifyLoginUrl + Gloable.appinfo.get("packageId"), data, 3, "json");
                            GWLogUtil.e("SdkWrap login result. result: " + result);
                            // Cleared before the result is examined, and set again while a retry
                            // is waiting.
                            Gloable.isLogging = false;
                            // An empty or null reply means the request failed. Trace: tryTimes 0
                            // gives 500 ms and becomes 1; 1 gives 500 ms and becomes 2; 2 gives
                            // 1500 ms and becomes 3; at 3 the listener gets 19. That is at most
                            // three retries after the first attempt.
                            if(result == null || result.isEmpty()) {
                                // 网络请求失败时延迟重试
                                if(tryTimes <= 1) {
                                    connectDelay = 500;
                                } else if (tryTimes > 1 && tryTimes < 3) {
                                    connectDelay = 1500;
                                } else {
                                    mSDKWrapListener.onLoginResult(19, "");
                                    return;
                                }
                                tryTimes++;
                                // Raised again so that login() stays blocked while the retry
                                // waits.
                                Gloable.isLogging = true;
                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // After the delay, loginVerify runs again from the
                                                    // start, rebuilding and re-signing the request from
                                                    // the same SDK result.
                                                    Thread.sleep(connectDelay);
                                                    loginVerify(loginResult);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                ).start();
                                // Returning here keeps the empty reply from reaching the JSON
                                // parsing below.
                                return;
                            }
                            try {
                                JSONObject resultJSObj = new JSONObject(result);
                                GWLogUtil.e("SdkWrap login result. resultJSObj: " + resultJSObj);
                                // In the code 0 branch, uid, token, loginTime, needDot and
                                // supportPay are required; a missing key throws JSONException,
                                // which the catch below reports as 19.
                                if(resultJSObj.getInt("code") == 0) {
                                    JSONObject jsonData = new JSONObject();
                                    mGameUserId = resultJSObj.getString("uid");
                                    mGameToken = resultJSObj.getString("token");
                                    mLoginTime = resultJSObj.getLong("loginTime");
                                    mNeedDot = resultJSObj.getInt("needDot");
                                    supportPay = resultJSObj.getString("supportPay");

                                    // These checks search the raw reply text, not the parsed
                                    // object. When a key is found, its value is read into the
                                    // field and also copied into jsonData.
                                    if (result.contains("needRealNameAuth")) {
                                        mNeedRealNameAuth = resultJSObj.getInt("needRealNameAuth");
                                        jsonData.put("needRealNameAuth", mNeedRealNameAuth);
                                    }

                                    if (result.contains("idNo")) {
                                        mIdNo = resultJSObj.getString("idNo");

                                        jsonData.put("idNo", mIdNo);
                                    }
                                    if (result.contains("moneyType")) {
                                        String resultMoneyType = resultJSObj.getString("moneyType");
                                        // A moneyType from the server replaces the one in
                                        // Gloable.appinfo for later requests such as the payment
                                        // callback info.
                                        Gloable.appinfo.put("moneyType",resultMoneyType);
                                        jsonData.put("moneyType", resultMoneyType);
                                    }

                                    jsonData.put("user_id", mGameUserId); // user_id
                                    jsonData.put("token", mGameToken); // token
                                    jsonData.put("loginTime", mLoginTime); // loginTime
                                    jsonData.put("needDot", mNeedDot); // needDot
                                    // Overwrites the moneyType entry from above with the value now
                                    // in Gloable.appinfo. When the reply had no moneyType, this is
                                    // whatever appinfo already held.
                                    jsonData.put("moneyType", Gloable.appinfo.get("moneyType")); // moneyType
                                    jsonData.put("supportPay", supportPay); // 支持支付方式

                                    // The extra object is required because getJSONObject throws
                                    // when it is missing. limitTime and serverTime default to 0
                                    // when absent.
                                    JSONObject pribeVelParam = new JSONObject();
                                    if(!resultJSObj.getJSONObject("extra").has("limitTime")){
                                        pribeVelParam.put("limitTime", 0); // limitTime
                                    }else {
                                        pribeVelParam.put("limitTime", resultJSObj.getJSONObject("extra").getLong("limitTime")); // limitTime
                                    }
                                    if(!resultJSObj.getJSONObject("extra").has("serverTime")){
                                        pribeVelParam.put("serverTime", 0);
                                    }else {
                                        pribeVelParam.put("serverTime", resultJSObj.getJSONObject("extra").getLong("serverTime")); // serverTime
                                    }
                                    // accountBind is added only when the SDK reports a bound
                                    // account, so the key is absent otherwise rather than set to
                                    // false.
                                    if (PribeVelGame.getInstance().hasBindAccount()) {
                                        pribeVelParam.put("accountBind", true); // accountBind
                                    }

                                    jsonData.put("pribeVelParam", pribeVelParam);
                                    GWLogUtil.e("SdkWrap login result. jsonData: " + jsonData);

                                    // The listener is notified before islogin is set.
                                    mSDKWrapListener.onLoginResult(18,jsonData.toString());
                                    islogin = true;
                                    // Resetting the counter means that a later verification, for
                                    // example after switching accounts, starts again from the 500
                                    // ms delay.
                                    tryTimes = 0;
                                } else {
                                    // A non-zero server code is logged with the whole reply and
                                    // reported as 19. isLogging was already cleared above, so
                                    // login() can be called again.
                                    GameUtils.log("\u767b\u9646\u9a8c\u8bc1\u5931\u8d25," + result);
                                    mSDKWrapListener.onLoginResult(19, "");
                                }
                            } catch (JSONException e) {
                                // Malformed JSON and missing required keys both end here and are
                                // reported as 19.
                                e.printStackTrace();
                                GameUtils.log("\u767b\u5f55\u7ed3\u679cJson\u89e3\u6790\u5f02\u5e38," + result);
                                mSDKWrapListener.onLoginResult(19, "");
                            }
                        }
                    }
            ).start();
        }
    }


    /**
     * Only success is reported, as changeFFBindAccount(true); a failed or cancelled bind gives the
     * listener no call.
     */
    public void bindAccount(final GWBindAccountListener bindAccountListener) {
        GameUtils.log("bindAccount, openBindAccount.");
        PribeVelGame.getInstance().openBindAccount(mActivity, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                if (code == 0) {
                    bindAccountListener.changeFFBindAccount(true);
                }
            }
        });
    }

    // 打点上报
    public void analysisLogEvent(final String result){
        // All eight keys are required. If any is missing or has the wrong type, the JSONException
        // is printed and nothing is reported to the SDK, even for a known event type.
        if(result != null && !result.isEmpty()){
            try {
                JSONObject resultJSObj = new JSONObject(result);
                int evenType = resultJSObj.getInt("evenType");
                int server_id = resultJSObj.getInt("server_id");
                String server_name = resultJSObj.getString("server_name");
                int role_vip = resultJSObj.getInt("role_vip");
                String role_level = resultJSObj.getString("role_level");
                String role_id = resultJSObj.getString("role_id");
                String role_name = resultJSObj.getString("role_name");
                int curMoney = resultJSObj.getInt("curMoney");

                GameRoleInfo info = new GameRoleInfo();
                // The user id comes from the SDK's current user, not from mGameUserId set by
                // server verification.
                info.setUserId(PribeVelGame.getInstance().getCurrentUserId());
                info.setRoleId(role_id);
                info.setRoleName(role_name);
                info.setRoleLevel(role_level);
                info.setServerCode(String.valueOf(server_id));
                info.setServerName(server_name);
                info.setVipLevel(String.valueOf(role_vip));
                info.setBalance(String.valueOf(curMoney));

                // Only event types 2, 6 and 7 reach the SDK; any other evenType is parsed and then
                // ignored.
                switch (evenType) {
                    case 2:     // 等级提升
                        PribeVelGame.getInstance().roleUpgrade(mActivity, info);
                        break;
                    case 6:     // 注册角色
                        GWLogUtil.i("SdkWrap, analysisLogEvent register event. message: " + info);
                        PribeVelGame.getInstance().roleCreate(mActivity, info);
                        break;
                    case 7:     // 进入游戏
                        // Entering the game makes the back button go to the page script instead of
                        // the exit dialog. The second-loading event is sent before roleLauncher,
                        // and the floating window appears only when Gloable.IS_OPEN_CUSTOMER is
                        // true.
                        isOnServerListInterface = false;
                        PribeVelGame.getInstance().eventCompleteSecondLoading(mActivity);
                        PribeVelGame.getInstance().roleLauncher(mActivity, info);
                        if (Gloable.IS_OPEN_CUSTOMER) {
                            GWFloatingShow.getInstance().showFloatingWindow(GWFloatingWindowState.ORIGINAL_STATE);
                        }
                        break;
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    public void closeUserCenter(){
        // The flag is static, so this affects every instance; nothing in this class sets it back
        // to true.
        SdkWrap.isShowFloat = false;
    }

    //打开客服中心
    public void openCustomerCenter() {
        // When the SDK reports the GM center as disabled, the call only logs. When it opens, its
        // result is ignored.
        if (!PribeVelGame.getInstance().isGmCenterEnable()) {
            GWLogUtil.e("SdkWrap, openCustomerCenter is failed. isGmCenterEnable = " + PribeVelGame.getInstance().isGmCenterEnable());
            return;
        }
        PribeVelGame.getInstance().openGmCenter(mActivity, new ICallback() {
            @Override
            public void onResult(int code, String result) {}
        });
    }

    public void switchAccount(){
        // Set before signOut so that, until event type 7 is reported again, back presses show the
        // exit dialog. If the user is not logged in, signOut returns at once and only this flag
        // changes.
        isOnServerListInterface = true;
        signOut(mContext);
    }

    public void signOut(Context context) {
        if (!islogin) {
            GWLogUtil.i("uer is signOut.");
            return;
        }
        PribeVelGame.getInstance().logout(mActivity, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                // islogin is cleared before login() is called because login() refuses to start
                // while it is true. The listener hears onSwitchAccount before the new login
                // begins.
                if (code == 0) {
                    islogin = false;
                    mSDKWrapListener.onSwitchAccount();
                    login();
                } else {
                    GWLogUtil.e("SdkWrap, Failed to signOut.");
                }
            }
        });
    }

    /**
     * Same SDK logout as signOut but without logging in again. A non-zero code leaves islogin true
     * and the listener is not called.
     */
    public void logout() {
        if (!islogin) {
            return;
        }
        PribeVelGame.getInstance().logout(mActivity, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                if (code == 0) {
                    islogin = false;
                    mSDKWrapListener.onLogout();
                }
            }
        });
    }

    public void onBack() {
        GWLogUtil.d("SdkWrap, onBack.");
        // While on the server list, a back press opens the exit dialog. After entering the game,
        // it is forwarded to the listener, and nothing happens if there is no listener.
        if (isOnServerListInterface) {
            onExit();
            return;
        }
        if (mSDKWrapListener == null) return;
        // The listener receives this JavaScript call string to run.
        String callbackFunction = "javascript:backButtonEvent()";
        mSDKWrapListener.commonCallback(callbackFunction);
    }


    public void onExit() {

        Log.d("FNSDK", "---->FUNC_showPlatformExitDialog");

        if (mActivity == null) {
            return;
        }
        // On code 0, finish() closes the activity and System.exit(0) then ends the whole process.
        // Any other code keeps the app running.
        PribeVelGame.getInstance().openExitView(mActivity, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                if (code == 0) {
                    ((Activity)mContext).finish();
                    System.exit(0);
                }
            }
        });
    }


//==================================================================================================================================================================
    // 支付实现

//==================================================================================================================================================================

    public void pay(String callback, String pay_info){
        // Builds the order under the same lock as loginVerify. Every listed key in pay_info is
        // required; a missing one is only logged, and the listener gets no pay result.
        synchronized(SdkWrap.this) {
            JSONObject payInfo;
            try {
                payInfo = new JSONObject(pay_info);
                PayInfo info = new PayInfo();
                info.setUserId(mGameUserId);
                info.setAmount(payInfo.getInt("money"));
                info.setMoneyType(payInfo.getString("moneyType"));
                info.setModuleType(payInfo.getInt("type"));
                info.setProductId(payInfo.getString("productId"));
                info.setProductName(payInfo.getString("productName"));
                // productName is used both as the name and as the product info.
                info.setProductInfo(payInfo.getString("productName"));
                info.setServerId(payInfo.getInt("server_id"));

                info.setServerName(payInfo.getString("server_name"));
                info.setRoleName(payInfo.getString("role_name"));
                info.setRoleLevel(payInfo.getInt("role_level"));
                info.setRoleId(payInfo.getString("role_id"));

                info.setGameToken(mGameToken);
                info.setLoginTime(""+mLoginTime);
                GWLogUtil.i("SdkWrap, order payment. object： " + payInfo);

                // Starts from the game's own product id and replaces it with the mapped id when
                // Gloable.orders has an entry for it.
                String productId = payInfo.getString("productId");
                if(Gloable.orders != null && Gloable.orders.has(payInfo.getString("productId"))) {
                    productId = Gloable.orders.getString(payInfo.getString("productId"));
                    GWLogUtil.i("pay start. productId: " + productId);
                }


                int payModuleType = info.getModuleType();
                // For module types from 5000001 to 6000000 inclusive, the id matched by amount in
                // getCfgPidByPid, if it has an entry in Gloable.orders, overrides the one chosen
                // above.
                if (payModuleType >= 5000001 && payModuleType <= 6000000) {
                    String cfgPid = getCfgPidByPid(info);

                    if(Gloable.orders != null && Gloable.orders.has(cfgPid)) {
                        productId = Gloable.orders.getString(cfgPid);
                        GWLogUtil.i("pay start. variable productId: " + productId);
                    }
                }


                JSONObject extInfoJson=new JSONObject();
                // The chosen platform product id also travels with the order as extra info.
                extInfoJson.put("platformProductId",productId);

                info.setExtInfo(extInfoJson);

                // A final copy is needed because the anonymous listener below can only capture
                // effectively final locals.
                final String finalProductId = productId;
                // CpOrder returns the game-side order through onGetCpid, and the SDK charge is
                // built from that returned orderInfo rather than from info.
                new CpOrder().requestCpid(info, new ICpidListener() {
                    @Override
                    public void onGetCpid(PayInfo orderInfo) {
                        GameChargeInfo gameChargeInfo = new GameChargeInfo();
                        gameChargeInfo.setUserId(PribeVelGame.getInstance().getCurrentUserId());
                        gameChargeInfo.setRoleId(orderInfo.getRoleId());
                        gameChargeInfo.setRoleName(orderInfo.getRoleName());
                        gameChargeInfo.setRoleLevel(String.valueOf(orderInfo.getRoleLevel()));
                        gameChargeInfo.setServerCode(String.valueOf(orderInfo.getServerId()));
                        gameChargeInfo.setServerName(orderInfo.getServerName());

                        gameChargeInfo.setCpOrderId(orderInfo.getCpOrderId());

                        gameChargeInfo.setCpNotifyUrl(orderInfo.getPayNotifyUrl()); // 回调地址
                        // The amount string is only a fallback; it is replaced by the JSON below
                        // unless building that JSON throws.
                        gameChargeInfo.setCpCallbackInfo(String.valueOf(orderInfo.getAmount()));
                        JSONObject callbackinfo = new JSONObject();
                        try {
                            callbackinfo.put("amount", orderInfo.getAmount());
                            callbackinfo.put("platform", "android");
                            callbackinfo.put("packageId", Gloable.appinfo.get("packageId"));
                            gameChargeInfo.setCpCallbackInfo(callbackinfo.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The amount is divided by 100 as a float, so money 499 gives a price of
                        // 4.99.
                        gameChargeInfo.setPrice(Float.valueOf(orderInfo.getAmount()) / 100);
                        // The SDK receives the mapped platform id as productId, while the game's
                        // own id goes into productDesc.
                        gameChargeInfo.setProductId(finalProductId);
                        gameChargeInfo.setProductName(orderInfo.getProductName());
                        gameChargeInfo.setProductDesc(orderInfo.getProductId());
                        GWLogUtil.i("payCallback, gameChargeInfo: " + gameChargeInfo);
                        PribeVelGame.getInstance().charge(mActivity, gameChargeInfo, new ICallback() {
                            @Override
                            public void onResult(int code, String result) {
                                GWLogUtil.i("-----------------------------------------code: " + code + ", result: " + result);
                                // Code 0 is reported as 10007 and anything else as 10006;
                                // payCallback logs the message but forwards only the code.
                                if (code == 0) {
                                    payCallback(10007, "success");
                                } else {
                                    payCallback(10006, "pay failed, message: " + result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onGetPaymentVerification(String s) {

                    }
                });

            } catch (JSONException e) {
                GWLogUtil.e("pay failed, error: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过计费点金额匹配出相同的计费点
     */
    private String getCfgPidByPid(PayInfo payInfo) {
        // Picks the recharge entry whose amount equals the order amount. The first pass skips 601
        // and takes the first match in 400 to 1199; failing that, the second pass takes a match in
        // 100 to 199.
        int cfgMoney = payInfo.getAmount();
        String curPid = null;
        HashMap<String, Integer> recharges = Gloable.rechargeProto;
        // With rechargeProto {"105":499, "450":499, "601":499} and amount 499, the first pass
        // skips 601 and picks 450. With only {"105":499}, the second pass picks 105. Null means no
        // key matched.
        for (String pid : recharges.keySet()) {
            if (Integer.valueOf(pid) == 601) {
                continue;
            } else if (cfgMoney != recharges.get(pid)) {
                continue;
            } else if (Integer.valueOf(pid) >= 400 && Integer.valueOf(pid) < 1200) {
                curPid = pid;
                break;
            }
        }
        if (curPid == null) {
            // This loop has no break, so when several keys match, the last one in HashMap
            // iteration order wins, and that order is not fixed.
            for (String pid : recharges.keySet()) {
                if (cfgMoney != recharges.get(pid)) {
                    continue;
                } else if (Integer.valueOf(pid) >= 100 && Integer.valueOf(pid) < 200) {
                    curPid = pid;
                }
            }

        }
        return curPid;
    }

        /**
         * Builds a payment verification request from the SDK order JSON. order_id, game_code,
         * server_code, order_type, is_test and replacement are required, and the timestamp is in
         * milliseconds, unlike the seconds used in loginVerify.
         */
        private void payResult(final PayInfo payInfo, final String productId, String info) {
        try {
            JSONObject json = new JSONObject(info);
            TreeMap data = new TreeMap();
            data.put("order_id", json.getString("order_id"));
            data.put("cp_order_id", payInfo.getCpOrderId());
            data.put("user_id", PribeVelGame.getInstance().getCurrentUserId());
            data.put("game_code", json.getString("game_code"));
            data.put("server_code", json.getString("server_code"));
            data.put("role_id", payInfo.getRoleId());
            data.put("cp_price", payInfo.getAmount());
            data.put("extra_stone", json.getString("server_code"));
            data.put("stone", json.getString("server_code"));
            data.put("cp_callback_info", payInfo.getCpOrderId());
            data.put("order_type", json.getString("order_type"));
            data.put("is_test", json.getString("is_test"));
            data.put("product_id", productId);
            data.put("replacement", json.getString("replacement"));
            data.put("timestamp", System.currentTimeMillis());
            String paybackUrl = RequestAddress.payback + Gloable.appinfo.get("packageId");

            new CpOrder().requestPaymentVerification(mContext, paybackUrl, data, new ICpidListener() {
                @Override
                public void onGetCpid(PayInfo payInfo) {

                }

                @Override
                public void onGetPaymentVerification(String response) {
                    // Only the exact reply "success" counts as paid (10007). An empty reply or any
                    // other text is reported as 10006.
                    if (response == null || response.length() == 0) {
                        payCallback(10006, "pay lose order");
                    } else if (response.equals("success")) {
                        payCallback(10007, "success");
                    } else {
                        payCallback(10006, "pay lose order, message: " + response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void payCallback(int code, final String msg){
        // The listener receives only the code; the message is written to the log and nowhere else.
        GWLogUtil.i("payCallback, code: "+ code + ", msg: " + msg);
        if (mSDKWrapListener != null) {
            mSDKWrapListener.onPayResult(code);
        }
    }

    //使用Facebook分享功能
    public void facebookShare(boolean isImageShare, String url, String imgUrl, String title, String desc, GWFacebookShareListener listener) {
        // Code 0 calls successful with the SDK result; any other code calls failed with both code
        // and result. The listener must not be null, because it is called directly.
        GameShareInfo gameShareInfo = getGameShareInfo(isImageShare, title, imgUrl, url, desc);
        PribeVelGame.getInstance().invokeSdkSharing(mActivity, gameShareInfo, new ICallback() {
            @Override
            public void onResult(int code, String result) {
                if (code == 0) {
                    listener.successful(result);
                } else {
                    listener.failed(code, result);
                }
            }
        });
    }

    public void linkShare(boolean isImageShare, String url, String imgUrl, String title, String desc) {
        // lineSharing takes no callback, so the caller never learns the outcome.
        GameShareInfo gameShareInfo = getGameShareInfo(isImageShare, title, imgUrl, url, desc);
        PribeVelGame.getInstance().lineSharing(mActivity, gameShareInfo);
    }

    /**
     * The parameter order here is title, imgUrl, url, desc, unlike the public share methods, and
     * both callers reorder their arguments to match. An image share keeps only the bitmap and
     * desc, so title and url are dropped.
     */
    private GameShareInfo getGameShareInfo(boolean isImageShare,String title, String imgUrl, String url, String desc){
        GameShareInfo gameShareInfo;
        if (!isImageShare) {
            gameShareInfo = new GameShareInfo(title, url, desc);
        } else {
            Bitmap bitmapImage = BitmapUtil.invoke(imgUrl);
            gameShareInfo = new GameShareInfo(bitmapImage, desc);
        }
        return gameShareInfo;
    }


//==================================================================================================================================================================
    // 首次启动加载系统订阅信息
//==================================================================================================================================================================
     public void loadSysSubscribe(){
    }

    /**
     * These hooks are empty, so none of these events reaches the SDK.
     */
    public void applicationOnCreate(final Application app)
    {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Bundle state) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }



    // GooglePlay弹分数
    public void googleScore(){
        GWLogUtil.i("googleScore start. ");
        // The review flow has two steps: request a ReviewInfo, and only if that succeeds, launch
        // the flow with it. A failed request is only logged.
        ReviewManager manager = ReviewManagerFactory.create(mContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                GWLogUtil.i("googleScore, success. reviewInfo: " + reviewInfo);
                bindGoogleScore(manager, reviewInfo);
            } else {
                GWLogUtil.e("googleScore, error: " + task.getException().toString());
            }
        });
    }

    private void bindGoogleScore(ReviewManager manager, ReviewInfo reviewInfo)  {
        // Launching needs the activity. A successful task shows only that the flow finished, not
        // whether a review was shown or given.
        Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
        flow.addOnCompleteListener(task -> {

            GWLogUtil.e("googleScore, success. task: " + task.isSuccessful());
        });
    }

}
