package com.sollenex.android.stock.model;

import java.util.List;

/**
 * One price level of the level-2 order book: the price, the shares queued, the number of orders
 * and the sizes of the first orders in the queue. Fields keep the JSON names.
 */
public class PanKouDetailBean {

    public double price;
    public int count;
    public int number;
    public List<Integer> order_list;

}
