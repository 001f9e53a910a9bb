package com.jalvetix.flight.domain;

import java.io.Serializable;

/**
 * An adult's price in a cabin: the ticket price, the par price and the par price's discount.
 */
public class FlightCabinPrice implements Serializable {

    private static final long serialVersionUID = 1L;

    private double ticketPrice;
    private double ticketParPrice;
    private double ticketParPriceDiscount;

    public double getTicketPrice() {
        return ticketPrice;
    }

    public double getTicketParPrice() {
        return ticketParPrice;
    }

    public double getTicketParPriceDiscount() {
        return ticketParPriceDiscount;
    }
}
