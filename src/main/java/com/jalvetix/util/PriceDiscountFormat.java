package com.jalvetix.util;

import java.math.BigDecimal;

/**
 * Texts for prices and discounts: 850.0 gives "850", 850.5 gives "850.5"; a discount is the share
 * of the full price, so 0.75 gives "7.5折" and 1 or more gives "全价".
 */
public final class PriceDiscountFormat {

    private PriceDiscountFormat() {
    }

    public static String getPrice(double price) {
        return BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
    }

    public static String getDisount(double discount) {
        if (discount >= 1) {
            return "全价";
        }
        return getPrice(BigDecimal.valueOf(discount * 10).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) + "折";
    }
}
