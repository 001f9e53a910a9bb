package com.jalvetix.smeclient.popmemus;

/**
 * The flight list's departure time menu: it holds the index of its checked entry.
 */
public final class FlightTimePopMenu {

    private static int sCheckId;

    private FlightTimePopMenu() {
    }

    public static int getCheckId() {
        return sCheckId;
    }

    public static void setCheckId(int checkId) {
        sCheckId = checkId;
    }
}
