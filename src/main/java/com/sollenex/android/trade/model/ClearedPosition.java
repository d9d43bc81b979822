package com.sollenex.android.trade.model;

import java.util.List;

/**
 * A position the user closed: dates, cost, income, fees and the statements by month.
 */
public class ClearedPosition {

    private String stockCode;
    private String openDate;
    private String clearanceDate;
    private double costTotalAmount;
    private double incomeTotalAmount;
    private double matchedFee;
    private List<ClearedPositionStatementMonthGroup> detail;
    private String stockName;
    private String symbol;

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getClearanceDate() {
        return clearanceDate;
    }

    public void setClearanceDate(String clearanceDate) {
        this.clearanceDate = clearanceDate;
    }

    public double getCostTotalAmount() {
        return costTotalAmount;
    }

    public void setCostTotalAmount(double costTotalAmount) {
        this.costTotalAmount = costTotalAmount;
    }

    public double getIncomeTotalAmount() {
        return incomeTotalAmount;
    }

    public void setIncomeTotalAmount(double incomeTotalAmount) {
        this.incomeTotalAmount = incomeTotalAmount;
    }

    public double getMatchedFee() {
        return matchedFee;
    }

    public void setMatchedFee(double matchedFee) {
        this.matchedFee = matchedFee;
    }

    public List<ClearedPositionStatementMonthGroup> getDetail() {
        return detail;
    }

    public void setDetail(List<ClearedPositionStatementMonthGroup> detail) {
        this.detail = detail;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}
