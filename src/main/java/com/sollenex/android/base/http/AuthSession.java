package com.sollenex.android.base.http;

import android.app.Activity;

import com.sollenex.android.base.util.ToastUtils;

/**
 * A broker's token session for a trading account. No broker SDK is part of this app, so a
 * session never completes: starting it tells the user.
 */
public class AuthSession {

    private final Activity activity;
    private AuthCallbacks.AuthListener authListener;
    private String accountId;
    private String accessToken;

    public AuthSession(Activity activity) {
        this.activity = activity;
    }

    public void setAuthListener(AuthCallbacks.AuthListener authListener) {
        this.authListener = authListener;
    }

    public void start() {
        ToastUtils.showToast("券商授权不可用");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
