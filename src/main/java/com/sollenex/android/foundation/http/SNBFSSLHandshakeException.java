package com.sollenex.android.foundation.http;

/**
 * The secure connection to the server failed.
 */
public class SNBFSSLHandshakeException extends SNBFClientException {

    public SNBFSSLHandshakeException(Throwable cause) {
        super(cause);
    }
}
