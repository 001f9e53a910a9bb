/*
 * A flight's airplane type, holding only a description readable through a getter.
 */
package com.jalvetix.flight.domain;

import java.io.Serializable;

public class FlightAirplaneType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;

    public String getDescription() {
        return description;
    }
}
