package com.sollenex.android.stock.model;

/**
 * A large order of a stock: the price, the side (1 buy, 2 sell), the shares and the time.
 * Fields keep the JSON names.
 */
public class TradeDelegationItemBean {

    public double current;
    public int side;
    public long trade_volume;
    public long timestamp;

}
