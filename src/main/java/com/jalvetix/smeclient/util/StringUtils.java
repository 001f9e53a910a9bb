/*
 * Text helpers for prices and durations; the price form comes from PriceDiscountFormat.
 */
package com.jalvetix.smeclient.util;

import com.jalvetix.util.PriceDiscountFormat;

public final class StringUtils {

    private StringUtils() {
    }

    /** 120.0 gives "120", 12.5 gives "12.5". */
    public static String convertDoubleToString(double value) {
        return PriceDiscountFormat.getPrice(value);
    }

    /** A duration "HH:mm" as hours and minutes: "05:08" gives "5小时8分"; other text is kept. */
    public static String convertDurationDesc(String duration) {
        // Anything that is not exactly two all-digit parts is returned as is, for example
        // "1:02:03", ":" or "abc". "00:45" gives "45分", because an hour part of zero is dropped.
        String[] parts = duration.split(":");
        if (parts.length != 2 || !org.apache.commons.lang3.StringUtils.isNumeric(parts[0])
                || !org.apache.commons.lang3.StringUtils.isNumeric(parts[1])) {
            return duration;
        }
        int hours = Integer.parseInt(parts[0]);
        int minutes = Integer.parseInt(parts[1]);
        return (hours > 0 ? hours + "小时" : "") + minutes + "分";
    }
}
