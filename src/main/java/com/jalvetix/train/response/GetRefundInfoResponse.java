package com.jalvetix.train.response;

import com.jalvetix.core.Response;

import java.io.Serializable;

/**
 * What a refund of a ticket would give: the refund policy, the fee and the amount refunded.
 */
public class GetRefundInfoResponse extends Response {

    private static final long serialVersionUID = 1L;

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        private String policy;
        private String fee;
        private String refund;

        public String getPolicy() {
            return policy;
        }

        public String getFee() {
            return fee;
        }

        public String getRefund() {
            return refund;
        }
    }
}
