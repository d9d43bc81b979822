/*
 * A plain mutable record of one simulated trade. Each field is set and read as is, with no checks
 * and no derived values, and unset fields hold Java's zeros and nulls.
 */
package com.sollenex.android.trade.model;

/**
 * A trade of a simulated account: the stock, buy or sell, price, shares and when.
 */
public class SimulateTransaction {

    private String aid;
    private String symbol;
    private String name;
    /**
     * Free text; nothing here limits it to particular buy or sell codes.
     */
    private String action;
    private double price;
    /**
     * A double, so fractional share counts can be stored; unset reads as 0.0.
     */
    private double shares;
    private long time;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getShares() {
        return shares;
    }

    public void setShares(double shares) {
        this.shares = shares;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
