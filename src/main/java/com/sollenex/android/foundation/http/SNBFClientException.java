package com.sollenex.android.foundation.http;

/**
 * A request that did not end in a parsed result: no connection, a timeout, an answer that could
 * not be read, or (as {@link com.sollenex.android.foundation.error.SNBFApiError}) an error that
 * the server reported.
 */
public class SNBFClientException extends Exception {

    public SNBFClientException(String message) {
        super(message);
    }

    public SNBFClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public SNBFClientException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
