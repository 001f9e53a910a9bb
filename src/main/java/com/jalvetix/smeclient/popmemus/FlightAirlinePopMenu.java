package com.jalvetix.smeclient.popmemus;

/**
 * The flight list's airline menu: it holds the index of its checked entry.
 */
public final class FlightAirlinePopMenu {

    private static int sCheckId;

    private FlightAirlinePopMenu() {
    }

    public static int getCheckId() {
        return sCheckId;
    }

    public static void setCheckId(int checkId) {
        sCheckId = checkId;
    }
}
