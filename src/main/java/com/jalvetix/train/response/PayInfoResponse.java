package com.jalvetix.train.response;

import com.jalvetix.core.Response;

/**
 * The pay string for a payment channel.
 */
public class PayInfoResponse extends Response {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
