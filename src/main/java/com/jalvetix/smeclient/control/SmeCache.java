/*
 * Holds state that screens pass to each other in plain static fields, which last as long as the
 * process and are read and written without locking. Getters return the stored objects themselves,
 * so a change made through one getter is seen by every screen.
 */
package com.jalvetix.smeclient.control;

import com.jalvetix.flight.response.GetFlightResponse;
import com.jalvetix.flight.sme.domain.FlightOrderSmeDetail;
import com.jalvetix.smeclient.popmemus.filter.FlightFilter;
import com.jalvetix.train.domain.TrainOrder;
import com.jalvetix.user.LoginUser;

import java.util.Calendar;

/**
 * State the screens share while the app runs.
 */
public final class SmeCache {

    /**
     * It is final and has no setter, so the same LoginUser object is returned for the whole
     * process.
     */
    private static final LoginUser sLoginUser = new LoginUser();
    /**
     * Null until a screen sets it.
     */
    private static Calendar sFlightLeaveDate;
    /**
     * Starts as a fresh filter, so getFlightFilter has a value before any screen sets one.
     */
    private static FlightFilter sFlightFilter = new FlightFilter();
    /**
     * Null until a search result is stored.
     */
    private static GetFlightResponse.Data sFlightResult;
    private static FlightOrderSmeDetail sToEndorseOrder;
    private static boolean sEndorse;
    private static TrainOrder.Ticket sOldResignTicket;
    private static TrainOrder sResignOrder;

    private SmeCache() {
    }

    /** This client books business travel. */
    public static boolean isBusiness() {
        // The value is a constant, so every caller takes its business branch.
        return true;
    }

    public static LoginUser getLoginUser() {
        return sLoginUser;
    }

    public static Calendar getFlightLeaveDate() {
        return sFlightLeaveDate;
    }

    public static void setFlightLeaveDate(Calendar date) {
        sFlightLeaveDate = date;
    }

    public static FlightFilter getFlightFilter() {
        return sFlightFilter;
    }

    public static void setFlightFilter(FlightFilter filter) {
        sFlightFilter = filter;
    }

    public static GetFlightResponse.Data getFlightResult() {
        return sFlightResult;
    }

    public static void setFlightResult(GetFlightResponse.Data result) {
        sFlightResult = result;
    }

    public static void setToEndorseOrder(FlightOrderSmeDetail order) {
        sToEndorseOrder = order;
    }

    public static void setEndorse(boolean endorse) {
        sEndorse = endorse;
    }

    public static TrainOrder.Ticket getOldResignTicket() {
        return sOldResignTicket;
    }

    public static void setOldResignTicket(TrainOrder.Ticket ticket) {
        sOldResignTicket = ticket;
    }

    public static TrainOrder getResignOrder() {
        return sResignOrder;
    }

    public static void setResignOrder(TrainOrder order) {
        sResignOrder = order;
    }
}
