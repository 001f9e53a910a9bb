package com.jalvetix.smeclient.flight;

import com.jalvetix.flight.domain.FlightCabin;

import java.util.ArrayList;
import java.util.List;

/**
 * A flight's cabins by class, each list cheapest first.
 */
public class CabinsGroup {

    public final List<FlightCabin> mFirstCabinList = new ArrayList<FlightCabin>();
    public final List<FlightCabin> mBusinessCabinList = new ArrayList<FlightCabin>();
    public final List<FlightCabin> mEconomyCabinList = new ArrayList<FlightCabin>();
}
