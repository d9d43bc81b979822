package com.sollenex.android.base.http;

import android.app.Activity;
import android.content.Intent;

/**
 * Authorization with a third-party account for binding it: {@link #authorize()} asks the
 * service, the callback hears when it agreed, and the token it gave can then be read.
 */
public abstract class BaseAuthorize {

    protected final Activity activity;
    protected final AuthCallback callback;
    protected String uid;
    protected String accessToken;
    protected String refreshToken;
    protected String expiresIn;
    protected long expiresAt;

    protected BaseAuthorize(Activity activity, AuthCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public abstract void authorize();

    /**
     * Completes what the service told about the account, then calls done.
     */
    public abstract void fetchUserInfo(AuthCallback done);

    /**
     * Results of the service's own screen come back here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public interface AuthCallback {
        void onAuthComplete();
    }
}
