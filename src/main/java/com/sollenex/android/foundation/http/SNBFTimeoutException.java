package com.sollenex.android.foundation.http;

/**
 * The server did not answer in time.
 */
public class SNBFTimeoutException extends SNBFClientException {

    public SNBFTimeoutException(Throwable cause) {
        super(cause);
    }
}
