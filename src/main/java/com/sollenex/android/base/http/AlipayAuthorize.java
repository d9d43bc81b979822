package com.sollenex.android.base.http;

import android.app.Activity;

/**
 * Binding an Alipay account. The Alipay SDK is not part of this app, so authorization fails at
 * once with an error for the error listener.
 */
public class AlipayAuthorize {

    private final Activity activity;
    private Runnable onAuthSuccess;
    private OnAuthError onAuthError;
    private String authCode;
    private String uid;

    public AlipayAuthorize(Activity activity) {
        this.activity = activity;
    }

    public void setOnAuthSuccess(Runnable onAuthSuccess) {
        this.onAuthSuccess = onAuthSuccess;
    }

    public void setOnAuthError(OnAuthError onAuthError) {
        this.onAuthError = onAuthError;
    }

    public void authorize() {
        if (onAuthError != null) {
            onAuthError.onError(new IllegalStateException("Alipay authorization is not available"));
        }
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUid() {
        return uid;
    }

    public interface OnAuthError {
        void onError(Exception e);
    }
}
