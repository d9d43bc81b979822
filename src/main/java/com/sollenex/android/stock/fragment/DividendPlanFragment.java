/*
 * Creates the US dividend section as a UsDividendFragment subclass, copying the arguments its
 * parent's factory builds from the quote and show-all flag.
 */
package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * The dividend section of the US F10 tab.
 */
public class DividendPlanFragment extends UsDividendFragment {

    public static DividendPlanFragment newInstance(StockQuote quote, boolean showAll) {
        DividendPlanFragment fragment = new DividendPlanFragment();
        fragment.setArguments(UsDividendFragment.newInstance(quote, showAll).getArguments());
        return fragment;
    }
}
