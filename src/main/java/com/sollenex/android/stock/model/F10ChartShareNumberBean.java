package com.sollenex.android.stock.model;

import java.util.ArrayList;

/**
 * The shareholder-count chart of a stock's profile: one item a reporting date, oldest first.
 */
public class F10ChartShareNumberBean extends F10ChartBean {

    public ArrayList<F10ChartItemBean> items = new ArrayList<>();
}
