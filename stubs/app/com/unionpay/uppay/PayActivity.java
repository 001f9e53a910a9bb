package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay payment screen, which can't be had here. Nothing is paid: it closes
 * at once with the result "fail" in "pay_result", unless a test has set another result
 * ("success", "cancel").
 */
public class PayActivity extends Activity {

    private static String sResult = "fail";

    /** For tests only: the result the next payments answer. */
    public static void setResultForTest(String result) {
        sResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", sResult));
        finish();
    }
}
