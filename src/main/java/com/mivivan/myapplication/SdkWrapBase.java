/*
 * Provides shared platform actions for the game wrapper: a store page, a prefilled email and a
 * charge-success report. Each action uses the Context passed to setContext, so setContext has to
 * be called first. shareMessage and onAttachedToWindow do nothing at this level.
 */
package com.mivivan.myapplication;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.pribevel.gamesdk.base.PribeVelGame;

/**
 * SDK 对接的公共部分: 评分页, 客服邮件, 充值完成事件
 */
public class SdkWrapBase {
    protected Context mBaseContext = null;

    public void setContext(Context context) {
        mBaseContext = context;
    }

    public void shareMessage(String message) {
    }

    public void onAttachedToWindow() {
    }

    // 打开本应用的商店页
    public void scoreHandle() {
        String packageName = mBaseContext.getPackageName();
        try {
            // Tries the store app's market scheme first. If no app handles that scheme, it falls
            // back to the store's web page for the same package id.
            startView(Uri.parse("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            startView(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    private void startView(Uri uri) {
        mBaseContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // 充值完成, 上报充值成功事件
    public void rechargeCompleted(String info) {
        // Passes info unchanged to the charge-success event of the PribeVelGame instance, along
        // with the stored Context.
        PribeVelGame.getInstance().eventChargeSuccess(mBaseContext, info);
    }

    // 打开邮件, 带上订单号
    public void sendEmail(String orderId) {
        // A mailto: URI with no address sends the intent to email apps. The subject and body both
        // carry the order id, so order 42 gives the subject Order 42.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Order " + orderId);
        intent.putExtra(Intent.EXTRA_TEXT, "Order: " + orderId);
        mBaseContext.startActivity(intent);
    }
}
