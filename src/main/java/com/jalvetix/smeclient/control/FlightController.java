/*
 * Routes a flight call to ServiceCall, passing the enum constant's name as the server call name
 * and its response class for reading the reply.
 */
package com.jalvetix.smeclient.control;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.product.sme.ClientService;

/**
 * Sends the flight calls to the booking server.
 */
public final class FlightController {

    private FlightController() {
    }

    public static void call(boolean synchronous, ClientService.SmeService service, ControllerListener<?> listener, Object[] args) {
        ServiceCall.call(synchronous, service.name(), service.getResponseClass(), listener, args);
    }
}
