/*
 * Unit tests for InterFlightFilter on multi-segment international flights built with Gson. The
 * transit count is the number of segments less one. The start time is read from the first
 * segment's departure. An airline option matches when any segment's airline matches. Each
 * non-empty option list must pass, and with all lists empty every flight passes.
 */
package com.jalvetix.smeclient.popmemus.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jalvetix.flight.domain.i18n.FlightDataEntity;

import java.util.Arrays;

import org.junit.Test;

public class InterFlightFilterTest {

    /** Segments as "departure airline", departures "yyyy-MM-dd'T'HH:mm:ss". */
    private static FlightDataEntity flight(String... segments) {
        // Each argument splits on its space into departure time and airline, and becomes one
        // flightSegments entry. Entries after the first get a comma in front.
        StringBuilder json = new StringBuilder();
        for (String segment : segments) {
            String[] parts = segment.split(" ");
            json.append(json.length() == 0 ? "" : ",").append("{depDateTime:'").append(parts[0])
                .append("',airlineCompanyName:'").append(parts[1]).append("'}");
        }
        return new Gson().fromJson("{flightSegments:[" + json + "]}", FlightDataEntity.class);
    }

    /**
     * The fixtures have one, two and three segments, meaning zero, one and two transits. TWO_STOPS
     * runs past midnight, but its start hour is the first leg's 18:00.
     */
    private static final FlightDataEntity DIRECT = flight("2026-12-20T07:30:00 国航");
    private static final FlightDataEntity ONE_STOP = flight("2026-12-20T12:00:00 东航", "2026-12-20T16:00:00 国航");
    private static final FlightDataEntity TWO_STOPS = flight("2026-12-20T18:00:00 南航", "2026-12-20T21:00:00 南航",
        "2026-12-21T02:00:00 南航");

    @Test
    public void emptyListsLetEveryFlightThrough() {
        InterFlightFilter filter = new InterFlightFilter();
        assertFalse(filter.isUseFilter());
        assertTrue(filter.isInclude(TWO_STOPS));
    }

    @Test
    public void transitCountsAreSegmentsLessOne() {
        InterFlightFilter filter = new InterFlightFilter();
        filter.setFlightTypeOptions(Arrays.asList("直飞"));
        assertTrue(filter.isUseFilter());
        assertTrue(filter.isInclude(DIRECT));
        // ONE_STOP has two segments, so one transit, and it fails the direct-only option.
        assertFalse(filter.isInclude(ONE_STOP));
        filter.setFlightTypeOptions(Arrays.asList("1次中转", "2次及以上中转"));
        assertFalse(filter.isInclude(DIRECT));
        assertTrue(filter.isInclude(ONE_STOP));
        // Three segments make two transits, which falls under the two-or-more option.
        assertTrue(filter.isInclude(TWO_STOPS));
    }

    @Test
    public void startTimeIsTheFirstSegmentsHour() {
        InterFlightFilter filter = new InterFlightFilter();
        filter.setStartTimeOptions(Arrays.asList("6:00-12:00"));
        assertTrue(filter.isInclude(DIRECT));
        // ONE_STOP's first leg leaves at 12:00, which belongs to the next range, not to
        // 6:00-12:00.
        assertFalse(filter.isInclude(ONE_STOP));
        filter.setStartTimeOptions(Arrays.asList("12:00-18:00", "18:00-24:00"));
        assertTrue(filter.isInclude(ONE_STOP));
        assertTrue(filter.isInclude(TWO_STOPS));
        assertFalse(filter.isInclude(DIRECT));
    }

    @Test
    public void anySegmentsAirlineMatchesAndEveryListMustPass() {
        InterFlightFilter filter = new InterFlightFilter();
        filter.setFlightCompanyOptions(Arrays.asList("国航"));
        assertTrue(filter.isInclude(DIRECT));
        // Only ONE_STOP's second segment flies 国航, and that is enough for it to match.
        assertTrue(filter.isInclude(ONE_STOP));
        assertFalse(filter.isInclude(TWO_STOPS));
        filter.setFlightTypeOptions(Arrays.asList("直飞"));
        // ONE_STOP passes the airline list but fails the type list, so it is excluded.
        assertFalse(filter.isInclude(ONE_STOP));
        filter.clear();
        assertFalse(filter.isUseFilter());
        assertTrue(filter.isInclude(TWO_STOPS));
    }
}
