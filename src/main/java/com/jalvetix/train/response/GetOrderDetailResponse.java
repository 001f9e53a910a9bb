/*
 * Carries one TrainOrder in data, next to what the Response base holds; data stays null if never
 * filled.
 */
package com.jalvetix.train.response;

import com.jalvetix.core.Response;
import com.jalvetix.train.domain.TrainOrder;

/**
 * The detail of one train order.
 */
public class GetOrderDetailResponse extends Response {

    private static final long serialVersionUID = 1L;

    private TrainOrder data;

    public TrainOrder getData() {
        return data;
    }
}
