package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * The dividend section of the HS F10 tab: dividends, additional issues and allotments.
 */
public class DividendHistoryFragment extends DividendFragment {

    public static DividendHistoryFragment newInstance(StockQuote quote) {
        DividendHistoryFragment fragment = new DividendHistoryFragment();
        fragment.setArguments(DividendFragment.newInstance(quote).getArguments());
        return fragment;
    }
}
