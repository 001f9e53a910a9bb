package com.jalvetix.smeclient.util;

import android.content.Context;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateUtils;

public final class Util {

    private Util() {
    }

    /** A date is valid from today on; the time of day plays no part. */
    public static boolean isDateValid(Calendar date) {
        return !DateUtils.truncate(date, Calendar.DATE).before(DateUtils.truncate(Calendar.getInstance(), Calendar.DATE));
    }

    public static int Dp2Px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
