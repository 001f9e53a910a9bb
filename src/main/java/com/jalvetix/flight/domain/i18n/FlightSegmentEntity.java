package com.jalvetix.flight.domain.i18n;

import java.io.Serializable;

/**
 * A segment of an international flight; its departure is "yyyy-MM-dd'T'HH:mm:ss".
 */
public class FlightSegmentEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String depDateTime;
    private String airlineCompanyName;

    public String getDepDateTime() {
        return depDateTime;
    }

    public String getAirlineCompanyName() {
        return airlineCompanyName;
    }
}
