/*
 * The server's reply to a flight search: the code and message of Response, plus a data part that
 * holds the result's id and its flights.
 */
package com.jalvetix.flight.response;

import com.jalvetix.core.Response;
import com.jalvetix.flight.domain.Flight;

import java.io.Serializable;
import java.util.List;

public class GetFlightResponse extends Response {

    private static final long serialVersionUID = 1L;

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        /** The id of this search result. */
        public String id;
        public List<Flight> flights;
    }
}
