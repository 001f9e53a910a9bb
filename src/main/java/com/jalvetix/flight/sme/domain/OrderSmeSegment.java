/*
 * Carries one flight segment's departure and arrival city codes, its departure time and the
 * airline's full and short names. It has getters only, so code that uses it can read these values
 * but not change them.
 */
package com.jalvetix.flight.sme.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * The flight segment of a booked order or ticket.
 */
public class OrderSmeSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String depCityCode;
    private String arrCityCode;
    private Date depDateTime;
    private String airlineCompanyName;
    private String airlineCompanyShortName;

    public String getDepCityCode() {
        return depCityCode;
    }

    public String getArrCityCode() {
        return arrCityCode;
    }

    public Date getDepDateTime() {
        return depDateTime;
    }

    public String getAirlineCompanyName() {
        return airlineCompanyName;
    }

    public String getAirlineCompanyShortName() {
        return airlineCompanyShortName;
    }
}
