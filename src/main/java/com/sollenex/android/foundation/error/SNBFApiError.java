package com.sollenex.android.foundation.error;

import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * An error that the server answered with: its code, a text for the user and, when the server
 * sent one, the "data" object of the answer as JSON text.
 */
public class SNBFApiError extends SNBFClientException {

    private final String errorCode;
    private String errorDescription;
    private final String data;
    private final String requestUri;

    public SNBFApiError(String errorCode, String errorDescription, String data, String requestUri) {
        super(errorDescription);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.data = data;
        this.requestUri = requestUri;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Replaces the text shown to the user, for instance by the client's error listener.
     */
    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * The "data" member of the error answer as JSON text, or null.
     */
    public String getData() {
        return data;
    }

    public String getRequestUri() {
        return requestUri;
    }

    @Override
    public String getMessage() {
        return errorDescription;
    }
}
