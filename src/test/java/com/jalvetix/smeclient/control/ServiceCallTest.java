/*
 * Checks that TrainController.call hands each outcome of a train service request to the listener,
 * and only after the calling thread has returned. A success reply goes to succeed with the reply's
 * data, a reply with another code goes to fail with that code and message, and a refused
 * connection or an unparseable body goes to occurException. Every test goes through call, which
 * clears mAnswer, fires the request, and then lets the screens driver settle until the listener
 * has written an answer.
 */
package com.jalvetix.smeclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.product.sme.SmeServiceClient;
import com.jalvetix.product.sme.TrainClientService.TrainServiceType;
import com.jalvetix.smeclient.ServerTest;
import com.jalvetix.train.domain.TrainOrder;
import com.jalvetix.train.response.GetOrderDetailResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class ServiceCallTest extends ServerTest {

    /** What reached the listener: "succeed", "fail <code> <message>" or "exception". */
    private String mAnswer;
    /**
     * Payload of the last successful reply. Only succeed sets it, and the tests cast it to the
     * type the called service returns.
     */
    private Object mData;

    private final ControllerListener<GetOrderDetailResponse> mListener = new ControllerListener<GetOrderDetailResponse>() {
        public void succeed(GetOrderDetailResponse response) {
            mAnswer = "succeed";
            mData = response.getData();
        }

        public void fail(int code, String message, GetOrderDetailResponse response) {
            mAnswer = "fail " + code + " " + message;
        }

        public void occurException(Exception exception) {
            mAnswer = "exception";
        }
    };

    private String call(TrainServiceType service, Object... args) {
        mAnswer = null;
        TrainController.call(false, service, mListener, args);
        // The answer has to be null at this point, so a listener that ran synchronously on the
        // calling thread fails here rather than passing unnoticed.
        assertNull("answered on the caller's thread before the main thread ran", mAnswer);
        screens.settleUntil(() -> mAnswer != null);
        return mAnswer;
    }

    @Test
    public void successGoesToSucceedWithTheReplysData() {
        assertEquals("succeed", call(TrainServiceType.GET_ORDER_DETAIL, "O1003"));
        assertEquals("T26121003", ((TrainOrder) mData).getCode());
        assertEquals(2, ((TrainOrder) mData).getTickets().size());
    }

    @Test
    public void otherCodeGoesToFailWithCodeAndMessage() {
        assertEquals("fail 1 订单不存在", call(TrainServiceType.GET_ORDER_DETAIL, "O9999"));
    }

    @Test
    public void unreachableServerGoesToOccurException() throws IOException {
        // Binding port 0 takes a free port from the system, and closing the socket at once
        // releases it. A later connect to that port is therefore refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(SmeServiceClient.SERVER_PROPERTY, "http://localhost:" + closedPort + "/");
        assertEquals("exception", call(TrainServiceType.GET_ORDER_DETAIL, "O1003"));
    }

    @Test
    public void unreadableReplyGoesToOccurException() throws IOException {
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", exchange -> {
            // A 200 status with an HTML body lets the transport succeed, so the expected exception
            // can only come from reading the reply.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>busy</html>".getBytes());
            exchange.close();
        });
        bad.start();
        try {
            System.setProperty(SmeServiceClient.SERVER_PROPERTY, "http://localhost:" + bad.getAddress().getPort() + "/");
            assertEquals("exception", call(TrainServiceType.GET_ORDER_DETAIL, "O1003"));
        } finally {
            // Stopping with no delay frees the port even when the assert above fails.
            bad.stop(0);
        }
    }
}
