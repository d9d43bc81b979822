/*
 * Supplies the special-indicator details to the FinanceReportFragment base. Two arguments shape
 * it: company, which together with market selects the item list, and companyName, which appears in
 * the title and share name. The factory stores both, and onBeforeInit copies them back.
 */
package com.sollenex.android.stock.finance.fragment;

import android.os.Bundle;

import com.sollenex.android.stock.finance.FinanceSubpageConfig;
import com.sollenex.android.stock.finance.bean.FinanceItem;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * 专项指标
 */
public class SpecialIndicatorFragment extends FinanceReportFragment {

    private String company = "";
    /**
     * Both stay empty until onBeforeInit sets them from the arguments.
     */
    private String companyName = "";

    public static FinanceReportFragment newInstance(StockQuote quote, String company, String companyName) {
        FinanceReportFragment fragment = new SpecialIndicatorFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        arguments.putString("company", company);
        arguments.putString("companyName", companyName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override public String getShareUrl() {
        // The display name joins the quote name and companyName with a dash, so quote name A and
        // companyName B give "A-B专项指标".
        return String.format(FinanceReportFragment.BUSINESS_URL_FORMAT, "special",
                quote.symbol, quote.name + "-" + companyName + "专项指标", quote.type);
    }

    @Override public String getReportTitle() {
        // The title is companyName followed by the fixed suffix shown in the share name.
        return companyName + "专项指标";
    }

    @Override public List<FinanceItem> fetchReportTypes() {
        return FinanceSubpageConfig.getInstance()
                .getSpecialIndicatorItems(market, company);
    }

    @Override protected void onBeforeInit() {
        if (getArguments() != null) {
            company = getArguments().getString("company");
            companyName = getArguments().getString("companyName");
        }
    }

    @Override public String getReportType() {
        return "/v5/stock/finance/%s/special_indicator";
    }
}
