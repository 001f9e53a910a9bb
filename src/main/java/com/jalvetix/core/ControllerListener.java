package com.jalvetix.core;

/**
 * Receives the answer of a call to the booking server, on the main thread.
 */
public interface ControllerListener<T> {

    /** The server answered with the success code. */
    void succeed(T response);

    /** The server answered with any other code. */
    void fail(int code, String message, T response);

    /** The server could not be reached or its reply could not be read. */
    void occurException(Exception exception);
}
