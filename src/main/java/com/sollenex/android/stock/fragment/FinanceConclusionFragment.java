/*
 * Creates the STAR-market finance summary by taking the arguments that
 * F10KcbFinanceFragment.newInstance builds for the quote and setting them on this subclass.
 */
package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * The finance summary section of the STAR-market F10 tab.
 */
public class FinanceConclusionFragment extends F10KcbFinanceFragment {

    public static FinanceConclusionFragment newInstance(StockQuote quote) {
        FinanceConclusionFragment fragment = new FinanceConclusionFragment();
        fragment.setArguments(F10KcbFinanceFragment.newInstance(quote).getArguments());
        return fragment;
    }
}
