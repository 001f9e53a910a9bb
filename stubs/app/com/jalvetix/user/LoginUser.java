package com.jalvetix.user;

/**
 * Stand-in for the signed-in user of the sign-in service, which is not part of this program. It
 * has no customer-service number of its own, so the app dials its default number.
 */
public class LoginUser {

    public String getCsTel() {
        return null;
    }
}
