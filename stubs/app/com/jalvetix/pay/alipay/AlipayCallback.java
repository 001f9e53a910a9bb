package com.jalvetix.pay.alipay;

/**
 * Stand-in for the Alipay payment library's callback: it is told when a payment succeeded.
 */
public interface AlipayCallback {

    void successed();
}
