package com.jalvetix.smeclient.popmemus.filter;

import com.jalvetix.train.response.GetLeftTicketResponse;

/**
 * A filter of the trains of a route.
 */
public interface TrainFilter {

    boolean isAccept(GetLeftTicketResponse.TrainSchedule train);
}
