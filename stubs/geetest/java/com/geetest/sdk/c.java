// Geetest captcha SDK stand-in: an error of a verification.
package com.geetest.sdk;

/**
 * Why a verification did not pass.
 */
public class c {

    private final String code;
    private final String message;

    public c(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
