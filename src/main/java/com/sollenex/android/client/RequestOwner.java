package com.sollenex.android.client;

/**
 * A screen or presenter view that owns the requests made for it.
 */
public interface RequestOwner extends AliveCheck {
}
