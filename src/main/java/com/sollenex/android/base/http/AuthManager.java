package com.sollenex.android.base.http;

import android.app.Activity;

/**
 * A broker's OAuth authorization of its trading account. No broker authorization SDK is part of
 * this app, so the manager is never ready and holds no authorization; callers say so to the
 * user.
 */
public class AuthManager {

    private final Activity activity;
    private final AuthCallbacks.AuthListener authListener;
    private AuthCallbacks.RequestListener requestListener;
    private String uid;
    private String token;
    private String secret;
    private String code;
    private long expireTime;

    public AuthManager(Activity activity, AuthCallbacks.AuthListener authListener) {
        this.activity = activity;
        this.authListener = authListener;
    }

    /**
     * Whether a broker SDK is there to authorize with: never in this app.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Starts the authorization when ready; without a broker SDK nothing starts.
     */
    public void start() {
        if (!isReady()) {
            return;
        }
        authListener.onAuthComplete();
    }

    public void setRequestListener(AuthCallbacks.RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getCode() {
        return code;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
