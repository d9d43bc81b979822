package com.sollenex.android.stock.model;

/**
 * A chart of a stock's profile pages; the subclass tells which figure it draws and so how its
 * values are formatted.
 */
public abstract class F10ChartBean {
}
