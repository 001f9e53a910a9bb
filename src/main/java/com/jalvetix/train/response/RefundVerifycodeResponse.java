/*
 * Carries a refund captcha nested one level down: data holds a Data object whose captcha field is
 * the image as text.
 */
package com.jalvetix.train.response;

import com.jalvetix.core.Response;

import java.io.Serializable;

/**
 * A refund captcha: the image's bytes in Base64.
 */
public class RefundVerifycodeResponse extends Response {

    private static final long serialVersionUID = 1L;

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Base64 text, so it must be decoded into bytes before it can be drawn.
         */
        private String captcha;

        public String getCaptcha() {
            return captcha;
        }
    }
}
