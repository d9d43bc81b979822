package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * The company section of the HS F10 tab: the executives' profiles and holding changes.
 */
public class CompanyInfoFragment extends CompanyControllerFragment {

    public static CompanyInfoFragment newInstance(StockQuote quote) {
        CompanyInfoFragment fragment = new CompanyInfoFragment();
        fragment.setArguments(CompanyControllerFragment.newInstance(quote).getArguments());
        return fragment;
    }
}
