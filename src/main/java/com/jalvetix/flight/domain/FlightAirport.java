/*
 * An airport of a flight, known here only by its short name.
 */
package com.jalvetix.flight.domain;

import java.io.Serializable;

public class FlightAirport implements Serializable {

    private static final long serialVersionUID = 1L;

    private String shortName;

    public String getShortName() {
        return shortName;
    }
}
