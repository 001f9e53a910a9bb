/*
 * Static helpers over a flight's cabins. hasPrice tells whether a cabin's adult ticket and par
 * prices are both set, and getListByGroup uses it to place the priced cabins into a CabinsGroup by
 * class, each class ordered by ticket price.
 */
package com.jalvetix.smeclient.flight;

import android.content.Context;

import com.jalvetix.flight.domain.FlightCabin;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FlightUtil {

    private FlightUtil() {
    }

    /** False for a cabin whose ticket or par price is -1, which stands for no price. */
    public static boolean hasPrice(FlightCabin cabin) {
        return cabin.getAdultCabinPrice().getTicketPrice() != -1 && cabin.getAdultCabinPrice().getTicketParPrice() != -1;
    }

    /**
     * Groups the cabins by class (first, business, economy), each class cheapest first. A cabin
     * without a price is left out.
     */
    public static CabinsGroup getListByGroup(Context context, List<FlightCabin> cabins) {
        CabinsGroup group = new CabinsGroup();
        // A null list gives an empty group rather than failing.
        if (cabins != null) {
            for (FlightCabin cabin : cabins) {
                if (!hasPrice(cabin)) {
                    continue;
                }
                // The constant is compared first, so a null cabin class matches none; such a cabin
                // is dropped, as is any class other than these three.
                if (FlightCabin.CLASS_FIRST.equals(cabin.getCabinClass())) {
                    group.mFirstCabinList.add(cabin);
                } else if (FlightCabin.CLASS_BUSINESS.equals(cabin.getCabinClass())) {
                    group.mBusinessCabinList.add(cabin);
                } else if (FlightCabin.CLASS_ECONOMY.equals(cabin.getCabinClass())) {
                    group.mEconomyCabinList.add(cabin);
                }
            }
        }
        // Sorts ascending by adult ticket price. Collections.sort is stable, so equal prices keep
        // their input order; for example, 980, 650, 650 ends as 650, 650, 980.
        Comparator<FlightCabin> byPrice = new Comparator<FlightCabin>() {
            public int compare(FlightCabin c1, FlightCabin c2) {
                return Double.compare(c1.getAdultCabinPrice().getTicketPrice(), c2.getAdultCabinPrice().getTicketPrice());
            }
        };
        Collections.sort(group.mFirstCabinList, byPrice);
        Collections.sort(group.mBusinessCabinList, byPrice);
        Collections.sort(group.mEconomyCabinList, byPrice);
        return group;
    }
}
