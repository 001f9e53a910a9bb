/*
 * Wraps the user's orders as a list of TrainOrder in data; getData returns that list itself, not a
 * copy.
 */
package com.jalvetix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.train.domain.TrainOrder;

import java.util.List;

/**
 * The signed-in user's train orders.
 */
public class GetOrderListResponse extends Response {

    private static final long serialVersionUID = 1L;

    private List<TrainOrder> data;

    public List<TrainOrder> getData() {
        return data;
    }
}
