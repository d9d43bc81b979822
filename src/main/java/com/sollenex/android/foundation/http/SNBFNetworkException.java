package com.sollenex.android.foundation.http;

/**
 * The server could not be reached.
 */
public class SNBFNetworkException extends SNBFClientException {

    public SNBFNetworkException(Throwable cause) {
        super(cause);
    }
}
