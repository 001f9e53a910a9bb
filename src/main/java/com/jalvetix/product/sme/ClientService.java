package com.jalvetix.product.sme;

import com.jalvetix.core.Response;
import com.jalvetix.flight.response.GetFlightResponse;

/**
 * The booking server's flight calls.
 */
public final class ClientService {

    private ClientService() {
    }

    public enum SmeService {
        /** Arguments: departure city, arrival city, date, endorse order code or null, business, civil servants. */
        GET_FLIGHTS(GetFlightResponse.class);

        private final Class<? extends Response> responseClass;

        SmeService(Class<? extends Response> responseClass) {
            this.responseClass = responseClass;
        }

        public Class<? extends Response> getResponseClass() {
            return responseClass;
        }
    }
}
