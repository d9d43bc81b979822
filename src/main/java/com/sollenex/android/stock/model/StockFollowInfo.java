package com.sollenex.android.stock.model;

/**
 * Whether the user follows a stock, and how many users do.
 */
public class StockFollowInfo {

    public boolean isFollowing;
    public int followCount;

}
