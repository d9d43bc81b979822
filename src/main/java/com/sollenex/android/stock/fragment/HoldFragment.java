package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * The holdings section of the HS/HK F10 tab: the F10 holdings page, refreshed by quote type.
 */
public class HoldFragment extends F10HoldFragment {

    public static HoldFragment newInstance(StockQuote quote) {
        HoldFragment fragment = new HoldFragment();
        fragment.setArguments(F10HoldFragment.newInstance(quote).getArguments());
        return fragment;
    }
}
