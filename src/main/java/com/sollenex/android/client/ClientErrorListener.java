package com.sollenex.android.client;

import com.sollenex.android.foundation.error.SNBFApiError;

/**
 * The app's hooks into the client's failures.
 */
public interface ClientErrorListener {

    /**
     * A request failed before an answer arrived (no network, timeout, unreadable answer).
     */
    void onError(Throwable throwable);

    /**
     * Whether the server's error code means the access token is expired or invalid.
     */
    boolean isTokenError(String errorCode);

    /**
     * Called for token errors before the request's callback sees the error; may change its text.
     */
    void handleApiError(SNBFApiError apiError);

    /**
     * The client ran short of memory while reading an answer.
     */
    void onGc();
}
