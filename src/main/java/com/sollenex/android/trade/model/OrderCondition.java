package com.sollenex.android.trade.model;

/**
 * What an order may use: the money available and the shares that may be sold.
 */
public class OrderCondition {

    private Double enableBalance;
    private Double enableAmount;

    public Double getEnableBalance() {
        return enableBalance;
    }

    public void setEnableBalance(Double enableBalance) {
        this.enableBalance = enableBalance;
    }

    public Double getEnableAmount() {
        return enableAmount;
    }

    public void setEnableAmount(Double enableAmount) {
        this.enableAmount = enableAmount;
    }
}
