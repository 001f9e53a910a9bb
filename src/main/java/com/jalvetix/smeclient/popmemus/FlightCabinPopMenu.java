package com.jalvetix.smeclient.popmemus;

/**
 * The flight list's cabin class menu: it holds the index of its checked entry.
 */
public final class FlightCabinPopMenu {

    private static int sCheckId;

    private FlightCabinPopMenu() {
    }

    public static int getCheckId() {
        return sCheckId;
    }

    public static void setCheckId(int checkId) {
        sCheckId = checkId;
    }
}
