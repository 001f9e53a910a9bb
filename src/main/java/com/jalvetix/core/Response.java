package com.jalvetix.core;

import java.io.Serializable;

/**
 * A reply of the booking server: its code and message. Replies that carry data extend it.
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int CODE_SUCCESS = 0;

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
