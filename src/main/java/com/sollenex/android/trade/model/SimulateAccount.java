package com.sollenex.android.trade.model;

/**
 * A simulated trading account of the user: aid identifies it in the simulated trade API.
 */
public class SimulateAccount {

    private String aid;
    private String name;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
