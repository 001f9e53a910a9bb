package com.jalvetix.product.sme;

import com.jalvetix.core.Response;
import com.jalvetix.train.response.GetLeftTicketResponse;
import com.jalvetix.train.response.GetOrderDetailResponse;
import com.jalvetix.train.response.GetOrderListResponse;
import com.jalvetix.train.response.GetRefundInfoResponse;
import com.jalvetix.train.response.PayInfoResponse;
import com.jalvetix.train.response.RefundVerifycodeResponse;

/**
 * The booking server's train calls.
 */
public final class TrainClientService {

    private TrainClientService() {
    }

    public enum TrainServiceType {
        GET_ORDER_LIST(GetOrderListResponse.class),
        /** Arguments: order id. */
        GET_ORDER_DETAIL(GetOrderDetailResponse.class),
        /** Arguments: order code. */
        GET_REFUND_VERIFY_CODE(RefundVerifycodeResponse.class),
        /** Arguments: order code, ticket code, captcha. */
        GET_REFUND_INFO(GetRefundInfoResponse.class),
        /** Arguments: order code, ticket code, captcha. */
        REFUND_TICKET(Response.class),
        /** Arguments: pay channel, unpaid order id. */
        GET_PAY_INFO(PayInfoResponse.class),
        /** Arguments: order id. */
        CONFIRM_PAYMENT(Response.class),
        /** Arguments: from station, to station, date. */
        GET_LEFT_TICKET(GetLeftTicketResponse.class);

        private final Class<? extends Response> responseClass;

        TrainServiceType(Class<? extends Response> responseClass) {
            this.responseClass = responseClass;
        }

        public Class<? extends Response> getResponseClass() {
            return responseClass;
        }
    }
}
