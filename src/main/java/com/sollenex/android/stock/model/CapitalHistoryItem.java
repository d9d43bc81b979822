/*
 * Holds one day's money-flow record as primitive fields behind getters and setters;
 * CapitalHistory.CapitalHistoryItem extends it and exposes amount a second time through getAmout.
 */
package com.sollenex.android.stock.model;

/**
 * Money flow of a stock on one day, by order size.
 */
public class CapitalHistoryItem {

    /**
     * These are primitives, so a value the source leaves out reads as 0 rather than null, and
     * callers cannot tell a missing figure from a real zero.
     */
    private long timestamp;
    private double close;
    private double percent;
    /**
     * amount is the value returned by both getAmount and the subclass's getAmout.
     */
    private double amount;
    private double large;
    private double medium;
    private double small;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getLarge() {
        return large;
    }

    public void setLarge(double large) {
        this.large = large;
    }

    public double getMedium() {
        return medium;
    }

    public void setMedium(double medium) {
        this.medium = medium;
    }

    public double getSmall() {
        return small;
    }

    public void setSmall(double small) {
        this.small = small;
    }

}
