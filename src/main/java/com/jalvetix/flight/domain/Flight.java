package com.jalvetix.flight.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One flight of a search result, with the cabins on sale.
 */
public class Flight implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public FlightAirlineCompany airlineCompany;
    public FlightAirport depAirport;
    public FlightAirport arrAirport;
    public String depTerminal;
    public String arrTerminal;
    public Date depDateTime;
    public Date arrDateTime;
    /** The number of stops, as a numeric string. */
    public String stopNum;
    public FlightAirplaneType airplaneType;
    public List<FlightCabin> cabins;
    /** The flight's index in the list on show, shared with its cabin. */
    public int sortId;
}
