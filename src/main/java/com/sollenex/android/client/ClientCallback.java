package com.sollenex.android.client;

import com.sollenex.android.foundation.http.HttpCallback;

/**
 * A callback bound to its owner: once the owner is no longer alive (a closed screen), the outcome
 * is dropped instead of delivered.
 */
public class ClientCallback<T> extends HttpCallback<T> {

    private final AliveCheck owner;

    public ClientCallback(AliveCheck owner) {
        this.owner = owner;
    }

    @Override
    public boolean isActive() {
        return owner == null || owner.isAlive();
    }
}
