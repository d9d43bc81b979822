/*
 * Plain holder of one simulated holding's symbol, name and numbers, filled through setters.
 * SimulateRecordFragment shows the name, symbol and shares from it.
 */
package com.sollenex.android.trade.model;

/**
 * A stock held in a simulated account.
 */
public class SimulatePosition {

    private String symbol;
    private String name;
    /**
     * The share count, like the values below it, is a double and defaults to 0 when unset;
     * concatenated into text it prints in Java's double form, so 200 appears as 200.0.
     */
    private double shares;
    private double cost;
    private double current;
    private double marketValue;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getShares() {
        return shares;
    }

    public void setShares(double shares) {
        this.shares = shares;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

}
