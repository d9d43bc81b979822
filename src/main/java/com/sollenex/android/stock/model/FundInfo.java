/*
 * A plain holder for one stock's money-flow figures: each field has a getter and setter with no
 * checks, and no figure is computed from another.
 */
package com.sollenex.android.stock.model;

/**
 * Money flow of a stock over 3 and 10 days, with each sum's share of turnover.
 */
public class FundInfo {

    private String symbol;
    /**
     * amount is a primitive double, so it reads 0.0 when unset, while the sums and ratios beside
     * it are boxed and read null.
     */
    private double amount;
    /**
     * Ratios are stored as given; nothing here divides a sum by turnover.
     */
    private Double amountRatio;
    private Double sum3;
    private Double sum3Ratio;
    private Double sum10;
    private Double sum10Ratio;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Returns the boxed value, so callers must check for null before unboxing.
     */
    public Double getAmountRatio() {
        return amountRatio;
    }

    public void setAmountRatio(Double amountRatio) {
        this.amountRatio = amountRatio;
    }

    public Double getSum3() {
        return sum3;
    }

    public void setSum3(Double sum3) {
        this.sum3 = sum3;
    }

    public Double getSum3Ratio() {
        return sum3Ratio;
    }

    public void setSum3Ratio(Double sum3Ratio) {
        this.sum3Ratio = sum3Ratio;
    }

    public Double getSum10() {
        return sum10;
    }

    public void setSum10(Double sum10) {
        this.sum10 = sum10;
    }

    public Double getSum10Ratio() {
        return sum10Ratio;
    }

    public void setSum10Ratio(Double sum10Ratio) {
        this.sum10Ratio = sum10Ratio;
    }

}
