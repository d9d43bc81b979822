package com.sollenex.android.stockchart.view.pankou.listener;

/**
 * Hears a price picked in the order book (pankou), for instance to fill an order form.
 */
public interface PankouPriceListener {

    void onPriceSelected(float price);
}
