/*
 * Describes one qualifying company by symbol and name, together with the boxed figures its
 * qualification rests on, through plain getters and setters with no checks.
 */
package com.sollenex.android.stock.model;

/**
 * A company that meets the science and technology board's listing standards, with the figures
 * they are judged on (yuan).
 */
public class KCBQualifiedBean {

    private String symbol;
    private String name;
    /**
     * Boxed, so a missing figure stays null. A caller comparing it against a threshold must check
     * for null first, since auto-unboxing null throws NullPointerException.
     */
    private Double marketCapital;
    /**
     * The 2y, 1y and 3y suffixes appear only in the field names. Nothing here sums or checks the
     * periods, so each value is used as supplied.
     */
    private Double netProfit2y;
    private Double revenue1y;
    private Double researchFee3y;
    private Double operatingCashFlow3y;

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

    public Double getMarketCapital() {
        return marketCapital;
    }

    public void setMarketCapital(Double marketCapital) {
        this.marketCapital = marketCapital;
    }

    public Double getNetProfit2y() {
        return netProfit2y;
    }

    public void setNetProfit2y(Double netProfit2y) {
        this.netProfit2y = netProfit2y;
    }

    public Double getRevenue1y() {
        return revenue1y;
    }

    public void setRevenue1y(Double revenue1y) {
        this.revenue1y = revenue1y;
    }

    public Double getResearchFee3y() {
        return researchFee3y;
    }

    public void setResearchFee3y(Double researchFee3y) {
        this.researchFee3y = researchFee3y;
    }

    public Double getOperatingCashFlow3y() {
        return operatingCashFlow3y;
    }

    public void setOperatingCashFlow3y(Double operatingCashFlow3y) {
        this.operatingCashFlow3y = operatingCashFlow3y;
    }

}
