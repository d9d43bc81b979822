/*
 * Supplies the cash-flow statement details to the shared FinanceReportFragment base by overriding
 * its hooks: share link, title, item list and API path. The factory stores the quote under the
 * "quote" argument key; quote and market are fields of the base.
 */
package com.sollenex.android.stock.finance.fragment;

import android.os.Bundle;

import com.sollenex.android.stock.finance.FinanceSubpageConfig;
import com.sollenex.android.stock.finance.bean.FinanceItem;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * 现金流量表
 */
public class CashFlowFragment extends FinanceReportFragment {

    public static FinanceReportFragment newInstance(StockQuote quote) {
        FinanceReportFragment fragment = new CashFlowFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override public String getShareUrl() {
        // Fills the base URL format with "cash", the symbol, a display name such as "Name(SYM)",
        // and the quote type.
        return String.format(FinanceReportFragment.BUSINESS_URL_FORMAT, "cash",
                quote.symbol, quote.name + "(" + quote.symbol + ")", quote.type);
    }

    @Override public String getReportTitle() {
        return "现金流量表";
    }

    @Override public List<FinanceItem> fetchReportTypes() {
        return FinanceSubpageConfig.getInstance().getCashFlowItems(market);
    }

    @Override public String getReportType() {
        return "/v5/stock/finance/%s/cash_flow";
    }
}
