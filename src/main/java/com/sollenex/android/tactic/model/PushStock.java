/*
 * Plain holder of a stock's name and symbol with getters and setters; both fields start null until
 * set.
 */
package com.sollenex.android.tactic.model;

/**
 * A stock a push message is about.
 */
public class PushStock {

    private String name;
    private String symbol;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}
