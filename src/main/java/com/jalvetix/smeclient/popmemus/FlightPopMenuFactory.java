/*
 * Callers get a class, not an instance. Any flag outside 1 to 4 gives null, so a new menu needs
 * both its class and a case here.
 */
package com.jalvetix.smeclient.popmemus;

/**
 * The flight list's pop menus: 1 sort, 2 cabin, 3 time, 4 airline.
 */
public class FlightPopMenuFactory implements PopMenuFactory {

    @Override
    public Class createPopMenu(int flag) {
        switch (flag) {
        case 1:
            return FlightSortPopMenu.class;
        case 2:
            return FlightCabinPopMenu.class;
        case 3:
            return FlightTimePopMenu.class;
        case 4:
            return FlightAirlinePopMenu.class;
        default:
            return null;
        }
    }
}
