package com.jalvetix.smeclient.popmemus;

/**
 * The flight list's sort order menu: it holds the index of its checked entry.
 */
public final class FlightSortPopMenu {

    private static int sCheckId;

    private FlightSortPopMenu() {
    }

    public static int getCheckId() {
        return sCheckId;
    }

    public static void setCheckId(int checkId) {
        sCheckId = checkId;
    }
}
