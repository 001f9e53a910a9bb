package com.jalvetix.train.domain;

/**
 * A ticket as the order detail shows it: the ticket, the kind of order it belongs to, and the
 * ticket of the change or refund order that replaced it, if any.
 */
public class TrainTicket {

    private final TrainOrder.Ticket ticket;
    private final TrainTicketType type;
    private TrainTicket relatedTrainTicket;

    public TrainTicket(TrainOrder.Ticket ticket, TrainTicketType type) {
        this.ticket = ticket;
        this.type = type;
    }

    public TrainOrder.Ticket getTicket() {
        return ticket;
    }

    public TrainTicket getRelatedTrainTicket() {
        return relatedTrainTicket;
    }

    public void setRelatedTrainTicket(TrainTicket relatedTrainTicket) {
        this.relatedTrainTicket = relatedTrainTicket;
    }

    public enum TrainTicketType {
        ORDER, CHANGE, REFUND;

        /** The kind of an order from its type: a change order, a refund order, or a plain order. */
        public static TrainTicketType getInstance(String orderType) {
            if ("SME_TRAIN_CHANGE_ORDER".equals(orderType)) {
                return CHANGE;
            } else if ("SME_TRAIN_REFUND_ORDER".equals(orderType)) {
                return REFUND;
            }
            return ORDER;
        }
    }
}
