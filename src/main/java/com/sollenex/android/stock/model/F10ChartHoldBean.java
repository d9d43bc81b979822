package com.sollenex.android.stock.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The holdings chart of a stock's profile: one item a reporting date, oldest first.
 */
public class F10ChartHoldBean extends F10ChartBean {

    public ArrayList<F10ChartItemBean> items = new ArrayList<>();
    /** The titles of the holding ratio axis (left) and the price axis (right). */
    public String leftTitle;
    public String rightTitle;

    public F10ChartHoldBean(String leftTitle, String rightTitle) {
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;
    }

}
