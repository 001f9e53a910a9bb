package com.jalvetix.flight.sme.domain;

import java.io.Serializable;

/**
 * A booked flight order: its code and its segment.
 */
public class FlightOrderSmeDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private OrderSmeSegment segment;

    public String getCode() {
        return code;
    }

    public OrderSmeSegment getSegment() {
        return segment;
    }
}
