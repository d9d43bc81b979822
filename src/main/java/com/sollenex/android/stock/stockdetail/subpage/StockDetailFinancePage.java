/*
 * Builds a stock's finance tab by adding one child fragment per finance section into containers
 * inside a scrolling layout. loadData chooses the sections from the stock's numeric type: type 11
 * gets eight sections, type 30 five, type 0 six, and any other type none. Most sections are shown
 * and added at once. The income and special indicator sections first fetch finance data and choose
 * a variant from its org_type, so they appear later. After queuing the sections, loadData scrolls
 * back to the top.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.fragment.BalanceSheetFragment;
import com.sollenex.android.stock.finance.fragment.CashFlowFragment;
import com.sollenex.android.stock.finance.fragment.FinanceMainBusinessFragment;
import com.sollenex.android.stock.finance.fragment.FinanceReportFragment;
import com.sollenex.android.stock.finance.fragment.FinanceReportFragment2;
import com.sollenex.android.stock.finance.fragment.FinanceValuationFragment;
import com.sollenex.android.stock.finance.fragment.IncomeFragment;
import com.sollenex.android.stock.finance.fragment.RatioFragment;
import com.sollenex.android.stock.finance.fragment.SpecialIndicatorFragment;
import com.sollenex.android.stock.stockdetail.StockDetailPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

public class StockDetailFinancePage extends StockDetailPage {

    private NestedScrollView nestedScrollView;
    private LinearLayout contentLayout;

    /**
     * References to the added child fragments. The income, special indicator and cash flow fields
     * are declared as FinanceReportFragment but receive IncomeFragment, SpecialIndicatorFragment
     * and CashFlowFragment results, so those results must be assignable to that type.
     */
    private BalanceSheetFragment balanceSheetFragment;
    private FinanceValuationFragment valuationFragment;
    private FinanceReportFragment incomeFragment;
    private FinanceReportFragment specialIndicatorFragment;
    private FinanceReportFragment moneyFlowFragment;
    private FinanceMainBusinessFragment mainBusinessFragment;
    private FinanceReportFragment2 reportFragment;
    private RatioFragment mainRatioFragment;

    public StockDetailFinancePage() {
    }

    public static StockDetailFinancePage newInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        StockDetailFinancePage instance = new StockDetailFinancePage();
        Bundle data = new Bundle();
        data.putParcelable("quote", stockQuote);
        data.putString("title", tabTitle.value);
        instance.setArguments(data);

        return instance;
    }

    @Override
    public void loadContent() {
        // Posting runs the scroll from the view's message queue, after the current pass, so
        // fragments added just before have a chance to lay out first.
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                StockDetailFinancePage.this.nestedScrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void prepareData() {
        // no need
    }

    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_finance_tab_view;
    }

    @Override
    public void loadData() {
        nestedScrollView = (NestedScrollView) findViewByIdSafe(R.id.nested_scroll_view);
        contentLayout = (LinearLayout) findViewByIdSafe(R.id.ll_content);
        // Gives focus to the content container before any section fragment is added.
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true); // 生成焦点
        contentLayout.requestFocus();

        // Without a view there are no containers to show, so no section is loaded.
        if (getView() == null) {
            return;
        }
        // The call order sets the order of the fragment transactions. Each container is only made
        // visible by its own loader, so sections not loaded for a type keep the visibility the
        // layout gives them.
        if (stockQuote.type == 11) {
            loadValuation();
            loadMainRatio();
            loadIncome();
            loadBalanceSheet();
            loadMoneyFlow();
            loadSpecialIndicator();
            loadMainBusiness();
            loadReport();
        } else if (stockQuote.type == 30) {
            loadValuation();
            loadMainRatio();
            loadIncome();
            loadBalanceSheet();
            loadMoneyFlow();
        } else if (stockQuote.type == 0) {
            loadValuation();
            loadMainRatio();
            loadIncome();
            loadBalanceSheet();
            loadMoneyFlow();
            loadMainBusiness();
        }

        // Runs after all sections are queued, so the page starts at the top.
        loadContent();
    }

    private void loadSpecialIndicator() {

        String urlFormat = "/v5/stock/finance/%s/special_indicator";
        // The fragment is only added once the response's org_type has been read.
        ApiManager.getHttpClient().requestFinanceData(stockQuote.symbol, urlFormat, StockTypeUtils.getFinanceSegment(stockQuote.type), "", new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    String financeType = "";
                    String spType = "";
                    int orgType = response.getAsJsonObject("data").get("org_type").getAsInt();
                    // org_type 2, 3 and 4 give "bank", "insurance" and "security". For example, 3
                    // produces an insurance fragment. Any other value returns before the container
                    // is shown, so that section stays as the layout left it.
                    if (orgType == 2) {
                        spType = "bank";
                    } else if (orgType == 3) {
                        spType = "insurance";
                    } else if (orgType == 4) {
                        spType = "security";
                    } else {
                        return;
                    }
                    findViewByIdSafe(R.id.fl_finance_special).setVisibility(View.VISIBLE);
                    specialIndicatorFragment = SpecialIndicatorFragment.newInstance(stockQuote, spType, financeType);
                    // commitAllowingStateLoss lets the add go through even if the fragment's state
                    // was already saved when the callback arrives. An add made then may be lost on
                    // restore.
                    getChildFragmentManager().beginTransaction().add(R.id.fl_finance_special, specialIndicatorFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });

    }

    private void loadBalanceSheet() {
        // Balance sheet, cash flow, valuation, ratio, main business and report sections are added
        // at once, with no request of their own.
        findViewByIdSafe(R.id.fl_finance_balance).setVisibility(View.VISIBLE);
        balanceSheetFragment = BalanceSheetFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_balance, balanceSheetFragment).commitAllowingStateLoss();
    }

    private void loadMoneyFlow() {
        findViewByIdSafe(R.id.fl_finance_money).setVisibility(View.VISIBLE);
        moneyFlowFragment = CashFlowFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_money, moneyFlowFragment).commitAllowingStateLoss();
    }

    private void loadIncome() {
        String urlFormat = "/v5/stock/finance/%s/income";
        ApiManager.getHttpClient().requestFinanceData(stockQuote.symbol, urlFormat, StockTypeUtils.getFinanceSegment(stockQuote.type), "", new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    String financeType = "common";
                    // A missing org_type counts as 0. Only 3 picks "finance": for example, 3 gives
                    // "finance", while 2 or a missing key gives "common".
                    int orgType = JsonUtils.hasKey(response.getAsJsonObject("data"), "org_type") ? response.getAsJsonObject("data").get("org_type").getAsInt() : 0;
                    if (orgType == 3) {
                        financeType = "finance";
                    }
                    findViewByIdSafe(R.id.fl_finance_profit).setVisibility(View.VISIBLE);
                    incomeFragment = IncomeFragment.newInstance(stockQuote, financeType);
                    getChildFragmentManager().beginTransaction().add(R.id.fl_finance_profit, incomeFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });
    }

    private void loadValuation() {
        findViewByIdSafe(R.id.fl_finance_valuation).setVisibility(View.VISIBLE);
        valuationFragment = FinanceValuationFragment.Companion.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_valuation, valuationFragment).commitAllowingStateLoss();
    }

    private void loadMainRatio() {
        findViewByIdSafe(R.id.fl_finance_main_ratio).setVisibility(View.VISIBLE);
        // The ratio section always uses the "common" variant, whatever the organisation type.
        mainRatioFragment = RatioFragment.newInstance(stockQuote, "common");
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_main_ratio, mainRatioFragment).commitAllowingStateLoss();
    }

    private void loadMainBusiness() {
        findViewByIdSafe(R.id.fl_finance_main_business).setVisibility(View.VISIBLE);
        mainBusinessFragment = FinanceMainBusinessFragment.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_main_business, mainBusinessFragment).commitAllowingStateLoss();
    }

    private void loadReport() {
        findViewByIdSafe(R.id.fl_finance_report).setVisibility(View.VISIBLE);
        reportFragment = FinanceReportFragment2.newInstance(stockQuote);
        getChildFragmentManager().beginTransaction().add(R.id.fl_finance_report, reportFragment).commitAllowingStateLoss();
    }
}
