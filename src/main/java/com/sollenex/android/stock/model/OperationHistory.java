package com.sollenex.android.stock.model;

/**
 * A stock of a branch's trading history.
 */
public class OperationHistory {

    private String symbol;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}
