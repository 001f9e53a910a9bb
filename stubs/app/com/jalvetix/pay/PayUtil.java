package com.jalvetix.pay;

import android.app.Activity;
import android.widget.Toast;

import com.jalvetix.pay.alipay.AlipayCallback;

/**
 * Stand-in for the Alipay payment library, which can't be had here. Nothing is paid: it tells the
 * user the payment failed, unless a test has set it to answer paid, when it calls the callback's
 * success.
 */
public final class PayUtil {

    private static boolean sAnswerPaid;

    private PayUtil() {
    }

    /** For tests only: whether the next payments answer paid. */
    public static void setAnswerPaidForTest(boolean answerPaid) {
        sAnswerPaid = answerPaid;
    }

    public static void aliPay(String payInfo, Activity activity, AlipayCallback callback) {
        if (sAnswerPaid) {
            callback.successed();
        } else {
            Toast.makeText(activity, "支付失败！", Toast.LENGTH_SHORT).show();
        }
    }
}
