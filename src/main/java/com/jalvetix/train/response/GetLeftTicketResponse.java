package com.jalvetix.train.response;

import com.jalvetix.core.Response;

import java.io.Serializable;
import java.util.List;

/**
 * The trains of a route on a day, with their seats left.
 */
public class GetLeftTicketResponse extends Response {

    private static final long serialVersionUID = 1L;

    private List<TrainSchedule> data;

    public List<TrainSchedule> getData() {
        return data;
    }

    public static class TrainSchedule implements Serializable {

        private static final long serialVersionUID = 1L;

        private String number;
        private Station from;
        private Station to;
        private String durationTime;
        private boolean seatAvailable;
        private boolean sleeperAvailable;

        public String getNumber() {
            return number;
        }

        public Station getFrom() {
            return from;
        }

        public Station getTo() {
            return to;
        }

        public String getDurationTime() {
            return durationTime;
        }

        public boolean isSeatAvailable() {
            return seatAvailable;
        }

        public boolean isSleeperAvailable() {
            return sleeperAvailable;
        }
    }

    /**
     * A station of a train's run on the route: its name, the time ("HH:mm"), and whether it is the
     * train's first ("Y") or last ("Y") station.
     */
    public static class Station implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        private String time;
        private String first;
        private String last;

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getFirst() {
            return first;
        }

        public String getLast() {
            return last;
        }
    }
}
