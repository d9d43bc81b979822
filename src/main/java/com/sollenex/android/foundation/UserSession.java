package com.sollenex.android.foundation;

/**
 * What the app knows about the current session of this device. An implementation gives at least
 * one of the two values; the token falls back to the device id.
 */
public interface UserSession {

    /**
     * The device's id, or null when it is not known.
     */
    default String getDeviceId() {
        return null;
    }

    /**
     * The token that names this session to the server.
     */
    default String getSessionToken() {
        return getDeviceId();
    }

    default String getToken() {
        return getSessionToken();
    }
}
