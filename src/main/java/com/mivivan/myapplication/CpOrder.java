/*
 * Posts a signed order request built from a PayInfo, and posts payment verification data. Each
 * request runs on a new background thread, and its result is delivered on the main thread through
 * ICpidListener. post is the shared path for both: it sends JSON with a three-second timeout, then
 * hands the body, or null on any failure, to an Answer run on the main looper. For an order,
 * cpOrderId and payNotifyUrl from the answer are written into the same PayInfo before onGetCpid is
 * called. Order failures are only logged, and the listener is not called for them.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivivan.myapplication.Util.GWLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TreeMap;

/**
 * 向登录服务器下单和验证支付. 网络请求在子线程, 结果回到主线程.
 */
public class CpOrder {
    /**
     * Bound to the main looper, so answers run on the UI thread whichever thread made the call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void requestCpid(final PayInfo payInfo, final ICpidListener listener) {
        // A TreeMap keeps the keys sorted, so generateMd5 sees them in a fixed order. gwsign is
        // put last, so it is not part of its own signature input.
        final TreeMap data = new TreeMap();
        data.put("user_id", payInfo.getUserId());
        data.put("amount", String.valueOf(payInfo.getAmount()));
        data.put("money_type", payInfo.getMoneyType());
        data.put("module_type", String.valueOf(payInfo.getModuleType()));
        data.put("product_id", payInfo.getProductId());
        data.put("product_name", payInfo.getProductName());
        data.put("product_info", payInfo.getProductInfo());
        data.put("server_id", String.valueOf(payInfo.getServerId()));
        data.put("server_name", payInfo.getServerName());
        data.put("role_name", payInfo.getRoleName());
        data.put("role_level", String.valueOf(payInfo.getRoleLevel()));
        data.put("role_id", payInfo.getRoleId());
        data.put("game_token", payInfo.getGameToken());
        data.put("login_time", payInfo.getLoginTime());
        // String.valueOf turns a null extInfo into the text null instead of leaving the key out.
        data.put("ext_info", String.valueOf(payInfo.getExtInfo()));
        data.put("packageId", Gloable.appinfo.get("packageId"));
        // Unix time in whole seconds, from milliseconds divided by 1000.
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("gwsign", GameUtils.generateMd5(data, Gloable.appinfo.get("gwSecret")));
        post(RequestAddress.getOrderUrl + Gloable.appinfo.get("packageId"), data, new Answer() {
            @Override
            public void onAnswer(String result) {
                if (result == null) {
                    GWLogUtil.e("CpOrder, order request failed.");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // Any code other than 0 counts as a refusal. A missing code, cpOrderId or
                    // payNotifyUrl throws JSONException and ends in the catch below, so no partial
                    // PayInfo reaches the listener.
                    if (json.getInt("code") != 0) {
                        GWLogUtil.e("CpOrder, order refused: " + result);
                        return;
                    }
                    payInfo.setCpOrderId(json.getString("cpOrderId"));
                    payInfo.setPayNotifyUrl(json.getString("payNotifyUrl"));
                    listener.onGetCpid(payInfo);
                } catch (JSONException e) {
                    GWLogUtil.e("CpOrder, order failed: " + result);
                }
            }
        });
    }

    /**
     * The raw answer, or null on failure, goes to the listener without being parsed.
     */
    public void requestPaymentVerification(Context context, String url, TreeMap data, final ICpidListener listener) {
        post(url, data, new Answer() {
            @Override
            public void onAnswer(String result) {
                listener.onGetPaymentVerification(result);
            }
        });
    }

    private void post(final String url, final TreeMap data, final Answer answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread for up to three seconds each to connect and to read,
                // and sends the map as a JSON body.
                final String result = GameUtils.sendPost(url, data, 3, "json");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result);
                    }
                });
            }
        }).start();
    }

    private interface Answer {
        void onAnswer(String result);
    }
}
