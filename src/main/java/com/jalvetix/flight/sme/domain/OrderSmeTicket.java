package com.jalvetix.flight.sme.domain;

import java.io.Serializable;

/**
 * A ticket of a booked flight order, with what was paid for it.
 */
public class OrderSmeTicket implements Serializable {

    private static final long serialVersionUID = 1L;

    private OrderSmeSegment segment;
    private double ticketPrice;
    private double ticketParPrice;

    public OrderSmeSegment getSegment() {
        return segment;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public double getTicketParPrice() {
        return ticketParPrice;
    }
}
