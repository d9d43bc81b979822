package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * The industry comparison section of the F10 tab: the stock against its industry on a radar.
 */
public class IndustryCompareFragment extends F10IndustryCompareFragment {

    public static IndustryCompareFragment newInstance(StockQuote quote) {
        IndustryCompareFragment fragment = new IndustryCompareFragment();
        fragment.setArguments(F10IndustryCompareFragment.newInstance(quote).getArguments());
        return fragment;
    }
}
