package com.sollenex.gear.account.model;

/**
 * State of the account.
 */
public class AccountStatus {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
