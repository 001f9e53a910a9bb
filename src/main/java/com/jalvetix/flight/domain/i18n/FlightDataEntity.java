package com.jalvetix.flight.domain.i18n;

import java.io.Serializable;
import java.util.List;

/**
 * An international flight: its segments in flying order.
 */
public class FlightDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FlightSegmentEntity> flightSegments;

    public List<FlightSegmentEntity> getFlightSegments() {
        return flightSegments;
    }
}
