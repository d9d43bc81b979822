package com.sollenex.android.stock.model;

/**
 * One point of the holdings chart: the institutions' position in percent and the price on a date.
 */
public class F10ChartItemBean {

    public float position;
    public float price;
    public String date;

    public F10ChartItemBean(float position, float price, String date) {
        this.position = position;
        this.price = price;
        this.date = date;
    }

}
