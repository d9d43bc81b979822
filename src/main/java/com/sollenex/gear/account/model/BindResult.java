package com.sollenex.gear.account.model;

/**
 * Answer of binding a third-party account.
 */
public class BindResult {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
