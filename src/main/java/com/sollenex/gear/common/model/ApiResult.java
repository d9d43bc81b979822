package com.sollenex.gear.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The plain answer of an API call that returns no data: whether it worked, and if not, the
 * server's error code and description.
 */
public class ApiResult {

    private boolean success;
    private String message;
    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("error_description")
    private String errorDescription;

    public ApiResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /** The server's error description, or the message when it sent no description. */
    public String getErrorMessage() {
        return TextUtils.isEmpty(errorDescription) ? message : errorDescription;
    }

    /**
     * The failure as an exception for the error dialogs; null when the call worked or the server
     * said nothing about the failure.
     */
    public ApiError getError() {
        if (success) {
            return null;
        }
        String text = getErrorMessage();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(errorCode)) {
            return null;
        }
        return new ApiError(errorCode, text);
    }

    /**
     * A failed call; keeps the server's error code beside the message.
     */
    public static class ApiError extends Exception {

        private final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
