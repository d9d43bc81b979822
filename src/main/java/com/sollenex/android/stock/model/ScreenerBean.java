package com.sollenex.android.stock.model;

/**
 * The answer of a stock screening: how many stocks match.
 */
public class ScreenerBean {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
