/*
 * Extends InterFlightFilter with three more option lists and decides whether a flight passes. The
 * three lists are final and only their content is replaced, so list references taken from the
 * getters, such as those read by FlightFilterActivity, stay current. isUseFilter and clear cover
 * both these lists and the base class state. isInclude checks endorse mode first, then start
 * times, then the four string lists.
 */
package com.jalvetix.smeclient.popmemus.filter;

import com.jalvetix.flight.domain.Flight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The chosen filter options of the flight list, as display strings: start times (the texts of
 * {@link InterFlightFilter.TIME_FILTER_TYPE}), airlines, start and arrival airports, plane types. A
 * flight must match every non-empty list, and any one option within a list is enough. In endorse
 * mode a flight must also be of the original airline.
 */
public class FlightFilter extends InterFlightFilter {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> mStartAirportList = new ArrayList<String>();
    private final ArrayList<String> mArrAirportList = new ArrayList<String>();
    private final ArrayList<String> mAirplaneTypeList = new ArrayList<String>();

    public ArrayList<String> getMStartAirportList() {
        return mStartAirportList;
    }

    public ArrayList<String> getMArrAirportList() {
        return mArrAirportList;
    }

    public ArrayList<String> getMAirplaneTypeList() {
        return mAirplaneTypeList;
    }

    public void setStartAirportOptions(List<String> options) {
        replace(mStartAirportList, options);
    }

    public void setArrAirportOptions(List<String> options) {
        replace(mArrAirportList, options);
    }

    public void setAirplaneTypeOptions(List<String> options) {
        replace(mAirplaneTypeList, options);
    }

    /**
     * Replaces the content, not the list; null options leave the list empty, which means no
     * restriction.
     */
    private static void replace(List<String> list, List<String> options) {
        list.clear();
        if (options != null) {
            list.addAll(options);
        }
    }

    @Override
    public boolean isUseFilter() {
        // True once any list, here or in the base class, holds an option.
        return super.isUseFilter() || !mStartAirportList.isEmpty() || !mArrAirportList.isEmpty()
            || !mAirplaneTypeList.isEmpty();
    }

    @Override
    public void clear() {
        super.clear();
        mStartAirportList.clear();
        mArrAirportList.clear();
        mAirplaneTypeList.clear();
    }

    public boolean isInclude(Flight flight) {
        // In endorse mode, a flight of another airline is rejected before any other check.
        if (isUseEndorse() && !flight.airlineCompany.getName().equals(getEndorseCompanyName())) {
            return false;
        }
        if (!getMStartTimeList().isEmpty()) {
            // Only the departure hour counts: a 14:50 flight is tested as hour 14 against each
            // chosen time range.
            Calendar c = Calendar.getInstance();
            c.setTime(flight.depDateTime);
            boolean inTime = false;
            for (String desc : getMStartTimeList()) {
                // The chosen ranges are ORed, so one match is enough.
                inTime |= TIME_FILTER_TYPE.getByDesc(desc).isInclude(c.get(Calendar.HOUR_OF_DAY));
            }
            if (!inTime) {
                return false;
            }
        }
        // The four list checks are ANDed, and an empty list passes every flight. A flight with no
        // plane type is matched as null, so it passes an empty plane type list but not a list of
        // option strings.
        return matches(getMFlightCompanyList(), flight.airlineCompany.getName())
            && matches(mStartAirportList, flight.depAirport.getShortName())
            && matches(mArrAirportList, flight.arrAirport.getShortName())
            && matches(mAirplaneTypeList, flight.airplaneType == null ? null : flight.airplaneType.getDescription());
    }

    private static boolean matches(List<String> options, String value) {
        return options.isEmpty() || options.contains(value);
    }
}
