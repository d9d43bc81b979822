/*
 * Holds a recommended stock's symbol, name, change, reason and type behind plain getters and
 * setters, with no validation.
 */
package com.sollenex.android.stock.model;

/**
 * A stock recommended on the watch list, with why.
 */
public class PortfolioRecommendStock {

    private String name;
    /**
     * Boxed, so a missing change stays null. type, by contrast, is a primitive int that reads 0
     * when unset.
     */
    private Double percent;
    private String reason;
    private String symbol;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
