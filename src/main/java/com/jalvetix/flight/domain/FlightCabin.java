package com.jalvetix.flight.domain;

import java.io.Serializable;

/**
 * A cabin of a flight. Its class is F (first), C (business) or Y (economy).
 */
public class FlightCabin implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_FIRST = "F";
    public static final String CLASS_BUSINESS = "C";
    public static final String CLASS_ECONOMY = "Y";

    private String name;
    private String cabinClass;
    private FlightCabinPrice adultCabinPrice;
    /** The index of the flight this cabin is shown with. */
    public int sortId;

    public String getName() {
        return name;
    }

    public String getCabinClass() {
        return cabinClass;
    }

    public FlightCabinPrice getAdultCabinPrice() {
        return adultCabinPrice;
    }
}
