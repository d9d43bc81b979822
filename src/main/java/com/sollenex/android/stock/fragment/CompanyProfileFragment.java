package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * The company section of the US F10 tab: the company's leaders.
 */
public class CompanyProfileFragment extends UsLeadersFragment {

    public static CompanyProfileFragment newInstance(StockQuote quote, boolean showAll) {
        CompanyProfileFragment fragment = new CompanyProfileFragment();
        fragment.setArguments(UsLeadersFragment.newInstance(quote, showAll).getArguments());
        return fragment;
    }
}
