/*
 * A ranking row that code can only read, apart from symbol. The other fields have no setter, so
 * only field-level filling such as reflection sets them.
 */
package com.sollenex.android.trade.model;

/**
 * A simulated-trading ranking entry: a user's simulated portfolio and its gain.
 */
public class SpRank {

    private String symbol;
    private String name;
    private String screen_name;
    private int rank;
    private double gain;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screen_name;
    }

    public int getRank() {
        return rank;
    }

    public double getGain() {
        return gain;
    }
}
