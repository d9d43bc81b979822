package com.sollenex.gear.account.model;

/**
 * The state of a bound broker account: above 0 when it is bound and usable.
 */
public class AccountStatus {

    private int status;

    public int getStatus() {
        return status;
    }
}
