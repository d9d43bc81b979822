package com.sollenex.android.community.model;

/**
 * A paid question: to whom it goes and the amount in cents.
 */
public class PaidAskData {

    private long userId;
    private String userName;
    private double amount;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

}
