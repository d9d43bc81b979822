/*
 * Creates the main indicators section as an F10MainIndicatorFragment subclass, copying the
 * arguments its parent's factory builds for the quote.
 */
package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * The main indicators section of the F10 tab.
 */
public class MainIndicatorFragment extends F10MainIndicatorFragment {

    public static MainIndicatorFragment newInstance(StockQuote quote) {
        MainIndicatorFragment fragment = new MainIndicatorFragment();
        fragment.setArguments(F10MainIndicatorFragment.newInstance(quote).getArguments());
        return fragment;
    }
}
