/*
 * Supplies the income-statement details to the FinanceReportFragment base: share link, title, item
 * list and API path. Unlike the cash-flow page it also carries a company value, stored by the
 * factory and read back in onBeforeInit, which selects the item list together with market.
 */
package com.sollenex.android.stock.finance.fragment;

import android.os.Bundle;

import com.sollenex.android.stock.finance.FinanceSubpageConfig;
import com.sollenex.android.stock.finance.bean.FinanceItem;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * 利润表
 */

public class IncomeFragment extends FinanceReportFragment {

    public static FinanceReportFragment newInstance(StockQuote quote, String company) {
        FinanceReportFragment fragment = new IncomeFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        arguments.putString("company", company);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Stays empty until onBeforeInit copies the "company" argument; getIncomeItems receives
     * whatever it holds when fetchReportTypes runs.
     */
    private String company = "";

    @Override public String getShareUrl() {
        return String.format(FinanceReportFragment.BUSINESS_URL_FORMAT, "income",
                quote.symbol, quote.name + "(" + quote.symbol + ")", quote.type);
    }

    @Override public List<FinanceItem> fetchReportTypes() {
        return FinanceSubpageConfig.getInstance()
                .getIncomeItems(market, company);
    }

    @Override protected void onBeforeInit() {
        if (getArguments() != null) {
            company = getArguments().getString("company");
        }
    }

    @Override public String getReportTitle() {
        return "利润表";
    }

    @Override public String getReportType() {
        return "/v5/stock/finance/%s/income";
    }


}
