package com.sollenex.android.stock.model;

/**
 * A research report on a company.
 */
public class CompanyReportDetailBean {

    private String symbol;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}
