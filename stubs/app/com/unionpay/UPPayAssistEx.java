package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment library, which can't be had here: it opens the payment screen
 * it is given for a result, handing on the trade number and mode.
 */
public final class UPPayAssistEx {

    public static final int REQUEST_PAY = 10;

    private UPPayAssistEx() {
    }

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tradeNumber, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tradeNumber);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_PAY);
        return 0;
    }
}
