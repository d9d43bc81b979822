package com.sollenex.android.trade.model;

/**
 * A simulated-trading ranking entry.
 */
public class SpRank {

    private String symbol;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}
