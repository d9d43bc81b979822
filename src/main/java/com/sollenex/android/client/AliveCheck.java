package com.sollenex.android.client;

/**
 * The owner of a request: its outcome is delivered only while the owner is alive.
 */
public interface AliveCheck {

    boolean isAlive();
}
