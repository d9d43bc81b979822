/*
 * A mutable pair of a stock name and a percentage, kept as given; nothing here fixes the
 * percentage's scale.
 */
package com.sollenex.android.trade.model;

/**
 * A stock traded most in simulated trading.
 */
public class SpTopStock {

    private String name;
    private double percentage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

}
