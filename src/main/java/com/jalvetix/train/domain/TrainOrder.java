/*
 * Holds one train order as plain data: the segment travelled, each passenger's ticket, the change
 * and refund orders made from it, and the payments it still owes. TrainTicketType.getInstance
 * reads the order's type to tell a change order, a refund order and a plain order apart, and
 * TrainTicket pairs each ticket with that kind. The order and its nested types offer getters only.
 * The exception is the Ticket setters for the fields copied from the order, which let those copies
 * be filled in after the ticket itself is read.
 */
package com.jalvetix.train.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A train order with its segment and tickets. A change or refund made later is an order of its
 * own, listed among the related orders of the order whose ticket it replaced.
 */
public class TrainOrder implements Serializable {

    /**
     * Left at 1 in each class; deserializing data written under a different value fails with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String code;
    /**
     * Given to TrainTicketType.getInstance: "SME_TRAIN_CHANGE_ORDER" gives CHANGE,
     * "SME_TRAIN_REFUND_ORDER" gives REFUND, and any other value, null included, gives ORDER.
     */
    private String type;
    private String statusName;
    /**
     * Text, unlike totalPrice, so it must be parsed before any arithmetic.
     */
    private String refundFee;
    /**
     * A double that reads 0.0 unless set; PriceDiscountFormat.getPrice shows 850.0 as "850".
     */
    private double totalPrice;
    private double mergeTotalPrice;
    private Segment segment;
    private List<Ticket> tickets;
    /**
     * Each related order is a full TrainOrder with its own relatedOrders, so the type allows
     * chains of changes to any depth.
     */
    private List<TrainOrder> relatedOrders;
    private List<NeedPayOrder> needPayOrders;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getRefundFee() {
        return refundFee;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getMergeTotalPrice() {
        return mergeTotalPrice;
    }

    public Segment getSegment() {
        return segment;
    }

    /**
     * Returns the list held by the order, not a copy, so a caller's changes show in the order
     * itself; null until filled.
     */
    public List<Ticket> getTickets() {
        return tickets;
    }

    public List<TrainOrder> getRelatedOrders() {
        return relatedOrders;
    }

    public List<NeedPayOrder> getNeedPayOrders() {
        return needPayOrders;
    }

    /**
     * The one trip of the order: train number, stations, departure and arrival dates, and its
     * refund and change rules as text.
     */
    public static class Segment implements Serializable {

        private static final long serialVersionUID = 1L;

        private String trainNum;
        private Date departDate;
        private Date arrDate;
        private String departStation;
        private String arrStation;
        /** "HH:mm" on the train. */
        private String durationTime;
        private String refundRule;
        private String endorsementRule;

        public String getTrainNum() {
            return trainNum;
        }

        public Date getDepartDate() {
            return departDate;
        }

        public Date getArrDate() {
            return arrDate;
        }

        public String getDepartStation() {
            return departStation;
        }

        public String getArrStation() {
            return arrStation;
        }

        public String getDurationTime() {
            return durationTime;
        }

        public String getRefundRule() {
            return refundRule;
        }

        public String getEndorsementRule() {
            return endorsementRule;
        }
    }

    /**
     * A passenger's ticket. The order-level fields (departure, order code, refund fee, total
     * price, type, related order status) are copied in from its order for the display.
     */
    public static class Ticket implements Serializable {

        private static final long serialVersionUID = 1L;

        private String ticketCode;
        private String oldTicketCode;
        private String passengerName;
        private String passengerCertificateCode;
        private String statusCode;
        private String statusName;
        /** "0": no refund or change here; "1": allowed; "2": only at the station. */
        private String rcControlFlag;
        private String seatNumber;
        private String seatGradeName;
        private String trainNum;
        /**
         * Text, while extraFee beside it is a double; a sum of the two needs the price parsed
         * first.
         */
        private String ticketPrice;
        private double extraFee;
        private String extraFeeName;
        /**
         * False unless set, as a boolean field defaults to false.
         */
        private boolean refundable;
        /**
         * Starts null, as orderCode and the other text copies below do, until its setter is called
         * with the order's value.
         */
        private Date departDate;
        private String orderCode;
        private String orderRefundFee;
        private double orderTotalPrice;
        private String type;
        private String relatedOrderStatusName;

        public String getTicketCode() {
            return ticketCode;
        }

        public String getOldTicketCode() {
            return oldTicketCode;
        }

        public String getPassengerName() {
            return passengerName;
        }

        public String getPassengerCertificateCode() {
            return passengerCertificateCode;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public String getStatusName() {
            return statusName;
        }

        public String getRcControlFlag() {
            return rcControlFlag;
        }

        public String getSeatNumber() {
            return seatNumber;
        }

        public String getSeatGradeName() {
            return seatGradeName;
        }

        public String getTrainNum() {
            return trainNum;
        }

        public String getTicketPrice() {
            return ticketPrice;
        }

        public double getExtraFee() {
            return extraFee;
        }

        public String getExtraFeeName() {
            return extraFeeName;
        }

        public boolean isRefundable() {
            return refundable;
        }

        public Date getDepartDate() {
            return departDate;
        }

        /**
         * Setters exist only for the copied order-level fields; the ticket's own fields above have
         * getters only.
         */
        public void setDepartDate(Date departDate) {
            this.departDate = departDate;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }

        public String getOrderRefundFee() {
            return orderRefundFee;
        }

        public void setOrderRefundFee(String orderRefundFee) {
            this.orderRefundFee = orderRefundFee;
        }

        public double getOrderTotalPrice() {
            return orderTotalPrice;
        }

        public void setOrderTotalPrice(double orderTotalPrice) {
            this.orderTotalPrice = orderTotalPrice;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRelatedOrderStatusName() {
            return relatedOrderStatusName;
        }

        public void setRelatedOrderStatusName(String relatedOrderStatusName) {
            this.relatedOrderStatusName = relatedOrderStatusName;
        }
    }

    /**
     * A payment the order still owes.
     */
    public static class NeedPayOrder implements Serializable {

        private static final long serialVersionUID = 1L;

        private String orderId;
        /**
         * Text, where the order's totalPrice is a double.
         */
        private String totalPayPrice;

        public String getOrderId() {
            return orderId;
        }

        public String getTotalPayPrice() {
            return totalPayPrice;
        }
    }
}
