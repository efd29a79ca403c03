package com.mivivan.myapplication;

/**
 * CpOrder 的请求结果
 */
public interface ICpidListener {
    // 下单成功, 带回 cpOrderId 和 payNotifyUrl
    void onGetCpid(PayInfo payInfo);

    // 支付验证的应答, 失败为 null
    void onGetPaymentVerification(String response);
}
