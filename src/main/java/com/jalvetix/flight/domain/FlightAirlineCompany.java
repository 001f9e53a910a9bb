/*
 * An airline of a flight, its code and name, exposed through getters only and serializable with
 * its flight.
 */
package com.jalvetix.flight.domain;

import java.io.Serializable;

public class FlightAirlineCompany implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
