/*
 * Holds the login server's endpoint URLs for login verification, audit-state checks, order
 * creation and payment verification as public mutable static strings that other code reads.
 */
package com.mivivan.myapplication;

public class RequestAddress {
  //登录平台接口
  public static String verifyLoginUrl = "https://api.sample.example/login-server/login/";
  //判断是否审核期
  public static String auditStateUrl = "https://api.sample.example/login-server/audit/";
  //创建订单
  public static String getOrderUrl = "https://api.sample.example/login-server/order/";
  //支付验证
  public static String payback = "https://api.sample.example/login-server/pay/";
}
