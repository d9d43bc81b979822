package com.sollenex.android.trade.model;

/**
 * What an order may use: the money available.
 */
public class OrderCondition {

    private Double enableBalance;

    public Double getEnableBalance() {
        return enableBalance;
    }

    public void setEnableBalance(Double enableBalance) {
        this.enableBalance = enableBalance;
    }

}
