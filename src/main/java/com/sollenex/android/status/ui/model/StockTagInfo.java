package com.sollenex.android.status.ui.model;

/**
 * A stock tag shown on a status card.
 */
public class StockTagInfo {

    public String name;
    public String text;

}
