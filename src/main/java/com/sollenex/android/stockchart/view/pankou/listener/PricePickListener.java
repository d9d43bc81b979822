package com.sollenex.android.stockchart.view.pankou.listener;

/**
 * Told the price of the order-book row tapped while price picking is on (an order form).
 */
public interface PricePickListener {
    void onPricePick(float price);
}
