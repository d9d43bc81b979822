package com.sollenex.android.stock.model;

import java.util.List;

/**
 * The users following a stock (their ids) and how many there are.
 */
public class StockFollowersBean {

    public List<Long> followers;
    public int count;

}
