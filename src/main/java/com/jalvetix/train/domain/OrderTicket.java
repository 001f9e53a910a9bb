package com.jalvetix.train.domain;

import java.io.Serializable;

/**
 * A passenger's ticket as booked: its insurance and its extra fee.
 */
public class OrderTicket implements Serializable {

    private static final long serialVersionUID = 1L;

    private double insurance;
    private int extraFee;
    private String extraFeeName;

    public double getInsurance() {
        return insurance;
    }

    public int getExtraFee() {
        return extraFee;
    }

    public String getExtraFeeName() {
        return extraFeeName;
    }
}
