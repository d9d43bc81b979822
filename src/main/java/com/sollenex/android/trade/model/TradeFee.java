/*
 * Holds one fee amount as a plain double, stored and returned with no rounding.
 */
package com.sollenex.android.trade.model;

/**
 * The fee of an order.
 */
public class TradeFee {

    private double calculateAmount;

    public double getCalculateAmount() {
        return calculateAmount;
    }

    public void setCalculateAmount(double calculateAmount) {
        this.calculateAmount = calculateAmount;
    }

}
