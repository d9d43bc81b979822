/*
 * Creates the HK shareholding changes section as an HKStockChangeMoreFragment subclass, copying
 * the arguments its parent's factory builds from the quote and show-all flag.
 */
package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * The shareholding changes section of the HK F10 tab.
 */
public class MarketStockChangeFragment extends HKStockChangeMoreFragment {

    public static MarketStockChangeFragment newInstance(StockQuote quote, boolean showAll) {
        MarketStockChangeFragment fragment = new MarketStockChangeFragment();
        fragment.setArguments(HKStockChangeMoreFragment.newInstance(quote, showAll).getArguments());
        return fragment;
    }
}
