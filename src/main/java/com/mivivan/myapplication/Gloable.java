/*
 * Holds process-wide static configuration and state that other classes read and write directly.
 * For example, GameUtils.readAppInfo fills appinfo, and CpOrder reads packageId and gwSecret from
 * it to build and sign orders.
 */
package com.mivivan.myapplication;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 全局配置和状态
 */
public class Gloable {
    // 是否打印日志 (GWLogUtil)
    public static boolean debug = false;
    // appinfo.properties, gameversion.properties 及运行时写入的配置
    public static HashMap<String, String> appinfo = new HashMap<>();

    // 页面的登录结果函数, 以登录结果调用
    public static String LOGIN_GAME = "javascript:loginGame";
    // 页面的注销函数
    public static String LOGOUT_GAME = "javascript:logoutGame()";

    // 语言对应的币种, codeCfg 设置
    public static JSONObject langMoney = new JSONObject();
    /**
     * Starts false, until other code changes it.
     */
    public static boolean IS_OPEN_CUSTOMER = false;
    // 游戏计费点到平台商品的映射, appinfo 设置
    public static JSONObject orders = null;
    /**
     * Null until other code sets it, along with linkShareUrl below.
     */
    public static String facebookShareUrl = null;
    public static String linkShareUrl = null;
    // 运营商充值协议: 计费点 -> 金额
    public static HashMap<String, Integer> rechargeProto = new HashMap<>();

    // 请求参数名
    public static final String APP_ID = "app_id";
    public static final String PLATFORM_OS = "platform_os";

    public static boolean isLogging = false;
}
