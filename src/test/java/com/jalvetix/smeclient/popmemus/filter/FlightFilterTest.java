/*
 * Unit tests for FlightFilter.isInclude and isUseFilter on two flights built from JSON. A flight
 * passes only if each non-empty option list has an option that matches it. clear empties every
 * list, and isUseFilter reports whether any list is set. The endorse airline restricts flights
 * only while endorse mode is on, and it does not count as a filter option.
 */
package com.jalvetix.smeclient.popmemus.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.jalvetix.flight.domain.Flight;

import java.util.Arrays;

import org.junit.Test;

public class FlightFilterTest {

    private static Flight flight(String airline, String from, String to, String time, String planeType) {
        // When the plane type is null, airplaneType is left out of the JSON, so the parsed flight
        // has no plane type.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson("{airlineCompany:{name:'" + airline
            + "'},depAirport:{shortName:'" + from + "'},arrAirport:{shortName:'" + to + "'},depDateTime:'2026-12-20 " + time
            + ":00'" + (planeType == null ? "" : ",airplaneType:{description:'" + planeType + "'}") + "}", Flight.class);
    }

    /**
     * 05:59 and 06:00 sit on either side of the boundary between the first two start-time ranges.
     */
    private static final Flight EARLY_CA = flight("中国国航", "首都", "虹桥", "05:59", "空客330");
    private static final Flight MU = flight("东方航空", "大兴", "浦东", "06:00", null);

    @Test
    public void everyNonEmptyListMustMatchAndAnyOptionInAListIsEnough() {
        FlightFilter filter = new FlightFilter();
        assertFalse(filter.isUseFilter());
        assertTrue(filter.isInclude(EARLY_CA) && filter.isInclude(MU));

        filter.setStartAirportOptions(Arrays.asList("首都", "大兴"));
        filter.setArrAirportOptions(Arrays.asList("浦东"));
        assertTrue(filter.isUseFilter());
        // EARLY_CA leaves from an allowed airport but lands at 虹桥, which is not in the arrival
        // list. Failing one list is enough to exclude it.
        assertFalse(filter.isInclude(EARLY_CA));
        assertTrue(filter.isInclude(MU));

        filter.setAirplaneTypeOptions(Arrays.asList("空客330"));
        assertFalse("a flight with no plane type matches no plane type option", filter.isInclude(MU));

        filter.clear();
        filter.setStartTimeOptions(Arrays.asList("0:00-6:00"));
        assertTrue(filter.isInclude(EARLY_CA));
        assertFalse("6:00 is in the next range", filter.isInclude(MU));
        filter.setFlightCompanyOptions(Arrays.asList("东方航空"));
        // EARLY_CA still passes the time range but fails the airline list, so it is out.
        assertFalse(filter.isInclude(EARLY_CA));

        filter.clear();
        assertFalse(filter.isUseFilter());
        filter.setAirplaneTypeOptions(Arrays.asList("空客330"));
        assertTrue(filter.isUseFilter());
    }

    @Test
    public void endorseKeepsOnlyTheOriginalAirline() {
        FlightFilter filter = new FlightFilter();
        filter.setEndorseCompanyName("东方航空");
        filter.setUseEndorse(true);
        assertTrue(filter.isInclude(MU));
        assertFalse(filter.isInclude(EARLY_CA));
        // The airline restriction excludes flights while isUseFilter stays false.
        assertFalse("the endorse airline is no filter option", filter.isUseFilter());
        filter.setUseEndorse(false);
        assertTrue(filter.isInclude(EARLY_CA));
    }
}
