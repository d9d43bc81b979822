package com.sollenex.android.foundation.http;

/**
 * Authorization of a single request by an access token.
 */
public final class Auth {

    public static final String HEADER = "Authorization";

    private Auth() {
    }

    /**
     * The value of the {@link #HEADER} header that carries the token.
     */
    public static String headerValue(String token) {
        return "Bearer " + token;
    }

    /**
     * Supplies the current access token, read when the request is made.
     */
    public interface TokenSupplier {
        String getToken();
    }
}
