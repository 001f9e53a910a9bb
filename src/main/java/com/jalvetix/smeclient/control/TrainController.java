/*
 * Routes a train call to ServiceCall, giving the enum constant's name as the call name and its
 * response class, so the reply is read into that class.
 */
package com.jalvetix.smeclient.control;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.product.sme.TrainClientService;

/**
 * Sends the train calls to the booking server.
 */
public final class TrainController {

    private TrainController() {
    }

    public static void call(boolean synchronous, TrainClientService.TrainServiceType service, ControllerListener<?> listener, Object[] args) {
        ServiceCall.call(synchronous, service.name(), service.getResponseClass(), listener, args);
    }
}
