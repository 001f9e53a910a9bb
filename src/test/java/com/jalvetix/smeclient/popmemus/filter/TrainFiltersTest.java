/*
 * Unit tests for the four train schedule filters, each deciding isAccept for one TrainSchedule.
 * The start time, arrival time and seat filters take a list of types. They accept a train when any
 * listed type matches and reject it when the list is null or empty. ALL accepts every train only
 * when it stands alone or is repeated, not when it is mixed with another type. The train type
 * filter takes a single value, and null or ALL accepts every train. The time ranges are half-open,
 * so each boundary hour belongs to the later range.
 */
package com.jalvetix.smeclient.popmemus.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jalvetix.smeclient.popmemus.filter.TrainArriveTimeFilter.TrainArriveTimeFilterType;
import com.jalvetix.smeclient.popmemus.filter.TrainSeatTypeFilter.SeatTypeFilterType;
import com.jalvetix.smeclient.popmemus.filter.TrainStartTimeFilter.TrainStartTimeFilterType;
import com.jalvetix.smeclient.popmemus.filter.TrainTypeFilter.TrainTypeFilterType;
import com.jalvetix.train.response.GetLeftTicketResponse.TrainSchedule;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class TrainFiltersTest {

    private static TrainSchedule train(String number, String start, String arrive, String first, String last,
            boolean seat, boolean sleeper) {
        // number goes in as JSON null or a quoted string. first and last go in as raw JSON
        // fragments, so callers pass "'Y'" with its quotes, or "null".
        return new Gson().fromJson("{number:" + (number == null ? "null" : "'" + number + "'")
            + ",from:{time:'" + start + "',first:" + first + "},to:{time:'" + arrive + "',last:" + last + "}"
            + ",seatAvailable:" + seat + ",sleeperAvailable:" + sleeper + "}", TrainSchedule.class);
    }

    /**
     * Arrival is fixed at 12:00 and every flag is positive, so only the departure time varies.
     */
    private static TrainSchedule leaving(String time) {
        return train("G1", time, "12:00", "'Y'", "'Y'", true, true);
    }

    private static TrainSchedule arriving(String time) {
        return train("G1", "12:00", time, "'Y'", "'Y'", true, true);
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    @Test
    public void startTimeRangesAreHalfOpenAndAnyRangeIsEnough() {
        TrainStartTimeFilter morning = new TrainStartTimeFilter(list(TrainStartTimeFilterType.MORNING));
        // MORNING covers 06:00 up to but not including 12:00. 05:59 and 12:00 fall outside it;
        // 06:00 and 11:59 fall inside.
        assertFalse(morning.isAccept(leaving("05:59")));
        assertTrue(morning.isAccept(leaving("06:00")));
        assertTrue(morning.isAccept(leaving("11:59")));
        assertFalse(morning.isAccept(leaving("12:00")));
        TrainStartTimeFilter dawnOrNight = new TrainStartTimeFilter(list(TrainStartTimeFilterType.BEFORE_DAWN,
            TrainStartTimeFilterType.NIGHT));
        // BEFORE_DAWN and NIGHT together accept 00:00 and 18:00 through 23:59. 17:59 belongs to
        // neither.
        assertTrue(dawnOrNight.isAccept(leaving("00:00")));
        assertTrue(dawnOrNight.isAccept(leaving("18:00")));
        assertTrue(dawnOrNight.isAccept(leaving("23:59")));
        assertFalse(dawnOrNight.isAccept(leaving("17:59")));
        assertTrue(new TrainStartTimeFilter(list(TrainStartTimeFilterType.AFTERNOON)).isAccept(leaving("12:00")));
    }

    @Test
    public void startTimeAllEmptyNullAndBadTime() {
        assertTrue(new TrainStartTimeFilter(list(TrainStartTimeFilterType.ALL)).isAccept(leaving("03:00")));
        // Mixed with MORNING, ALL no longer accepts everything, and 03:00 fails MORNING.
        assertFalse(new TrainStartTimeFilter(list(TrainStartTimeFilterType.ALL, TrainStartTimeFilterType.MORNING))
            .isAccept(leaving("03:00")));
        assertFalse(new TrainStartTimeFilter(null).isAccept(leaving("08:00")));
        assertFalse(new TrainStartTimeFilter(new ArrayList<TrainStartTimeFilterType>()).isAccept(leaving("08:00")));
        // A departure time that cannot be read is rejected rather than thrown on.
        assertFalse(new TrainStartTimeFilter(list(TrainStartTimeFilterType.MORNING)).isAccept(leaving("soon")));
    }

    @Test
    public void arriveTimeReadsTheArrivalStation() {
        TrainArriveTimeFilter afternoon = new TrainArriveTimeFilter(list(TrainArriveTimeFilterType.AFTERNOON));
        // The arrival filter reads the arrival station's time. A train arriving at 12:00 counts as
        // afternoon, but one arriving at 18:00 does not, because 18:00 starts NIGHT.
        assertTrue(afternoon.isAccept(train("G1", "07:00", "12:00", "'Y'", "'Y'", true, true)));
        assertFalse(afternoon.isAccept(train("G1", "13:00", "18:00", "'Y'", "'Y'", true, true)));
        assertTrue(new TrainArriveTimeFilter(list(TrainArriveTimeFilterType.NIGHT)).isAccept(arriving("18:00")));
        assertTrue(new TrainArriveTimeFilter(list(TrainArriveTimeFilterType.ALL)).isAccept(arriving("01:00")));
        assertFalse(new TrainArriveTimeFilter(list(TrainArriveTimeFilterType.ALL, TrainArriveTimeFilterType.BEFORE_DAWN))
            .isAccept(arriving("07:00")));
        assertFalse(new TrainArriveTimeFilter(null).isAccept(arriving("07:00")));
        // An empty arrival time is rejected.
        assertFalse(new TrainArriveTimeFilter(list(TrainArriveTimeFilterType.NIGHT)).isAccept(arriving("")));
    }

    @Test
    public void seatTypes() {
        TrainSchedule seatsOnly = train("K1", "08:00", "20:00", "'Y'", "'Y'", true, false);
        TrainSchedule nothingLeft = train("K1", "08:00", "20:00", "'Y'", "'Y'", false, false);
        // seatsOnly has seats but no sleepers; nothingLeft has neither.
        assertTrue(new TrainSeatTypeFilter(list(SeatTypeFilterType.HAVE_SEAT)).isAccept(seatsOnly));
        assertFalse(new TrainSeatTypeFilter(list(SeatTypeFilterType.HAVE_SLEEPER)).isAccept(seatsOnly));
        assertTrue(new TrainSeatTypeFilter(list(SeatTypeFilterType.HAVE_SLEEPER, SeatTypeFilterType.HAVE_SEAT)).isAccept(seatsOnly));
        assertFalse(new TrainSeatTypeFilter(list(SeatTypeFilterType.HAVE_SEAT, SeatTypeFilterType.HAVE_SLEEPER)).isAccept(nothingLeft));
        assertTrue(new TrainSeatTypeFilter(list(SeatTypeFilterType.ALL)).isAccept(nothingLeft));
        assertTrue(new TrainSeatTypeFilter(list(SeatTypeFilterType.ALL, SeatTypeFilterType.ALL)).isAccept(nothingLeft));
        // With HAVE_SLEEPER beside it, ALL stops accepting everything, and the seats-only train
        // fails.
        assertFalse(new TrainSeatTypeFilter(list(SeatTypeFilterType.ALL, SeatTypeFilterType.HAVE_SLEEPER)).isAccept(seatsOnly));
        assertFalse(new TrainSeatTypeFilter(null).isAccept(seatsOnly));
    }

    @Test
    public void trainTypesDongcheAndPassStation() {
        // K12 has first 'N' and last 'Y', which makes it fail PASS_STATION below.
        TrainSchedule k = train("K12", "08:00", "20:00", "'N'", "'Y'", true, true);
        assertTrue(new TrainTypeFilter(null).isAccept(k));
        assertTrue(new TrainTypeFilter(TrainTypeFilterType.ALL).isAccept(k));
        TrainTypeFilter dongche = new TrainTypeFilter(TrainTypeFilterType.DONGCHE);
        // DONGCHE accepts G101 and D5 and rejects K12, an empty number and a null number.
        assertTrue(dongche.isAccept(train("G101", "08:00", "20:00", "'Y'", "'Y'", true, true)));
        assertTrue(dongche.isAccept(train("D5", "08:00", "20:00", "'Y'", "'Y'", true, true)));
        assertFalse(dongche.isAccept(k));
        assertFalse(dongche.isAccept(train("", "08:00", "20:00", "'Y'", "'Y'", true, true)));
        assertFalse(dongche.isAccept(train(null, "08:00", "20:00", "'Y'", "'Y'", true, true)));
        // PASS_STATION accepts K12 only when both from.first and to.last are 'Y'. First 'N' fails,
        // and so does a null last.
        TrainTypeFilter passStation = new TrainTypeFilter(TrainTypeFilterType.PASS_STATION);
        assertTrue(passStation.isAccept(train("K12", "08:00", "20:00", "'Y'", "'Y'", true, true)));
        assertFalse(passStation.isAccept(k));
        assertFalse(passStation.isAccept(train("K12", "08:00", "20:00", "'Y'", "null", true, true)));
    }
}
