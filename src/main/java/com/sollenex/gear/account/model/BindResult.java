package com.sollenex.gear.account.model;

/**
 * The answer to a binding: the id of the new binding, 0 when none was made.
 */
public class BindResult {

    private long id;

    public long getId() {
        return id;
    }
}
