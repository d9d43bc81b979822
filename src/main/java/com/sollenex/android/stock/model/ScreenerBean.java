package com.sollenex.android.stock.model;

import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a stock screening: how many stocks match, and the stocks.
 */
public class ScreenerBean {

    private int count;
    private List<Stock> list = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Stock> getList() {
        return list;
    }

}
