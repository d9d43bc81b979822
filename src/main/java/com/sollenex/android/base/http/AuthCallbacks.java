/*
 * Groups two listener interfaces, told when an authorization or a request completes.
 */
package com.sollenex.android.base.http;

/**
 * Listeners of a broker's authorization.
 */
public final class AuthCallbacks {

    private AuthCallbacks() {
    }

    public interface AuthListener {
        void onAuthComplete();
    }

    public interface RequestListener {
        void onRequestComplete();
    }
}
