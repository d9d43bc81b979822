/*
 * Shows institutional holdings for a stock passed in the "quote" extra, choosing its layout by
 * market. A CN stock gets a summary fragment and a detail fragment under two titled sections. A US
 * stock gets the same summary fragment plus UsHoldFragment. Any other type sets no content view.
 * updateDetailTitle lets callers put a date next to the detail heading.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.stock.fragment.F10CompanyHoldChildFragment;
import com.sollenex.android.stock.fragment.F10CompanyHoldPieFragment;
import com.sollenex.android.stock.fragment.UsHoldFragment;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

public class F10CompanyHoldActivity extends AppBaseActivity {

    StockQuote stockQuote;
    TabTitleView detailTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "quote" extra is required; stockQuote.type is read right away with no null check.
        stockQuote = getIntent().getParcelableExtra("quote");
        if (StockTypeUtils.isCnStock(stockQuote.type)) {
            setContentView(R.layout.activity_f10_company_hold);
            setTitle("机构持仓汇总");
            TabTitleView titleView = (TabTitleView) findViewById(R.id.tab_title_hold);
            titleView.setTitle("机构持仓汇总", "", false, null);
            F10CompanyHoldChildFragment holdChildFragment = F10CompanyHoldChildFragment.newInstance(stockQuote, false);
            // Fragments are added on every onCreate, with no check of savedInstanceState.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container_hold, holdChildFragment).commitAllowingStateLoss();

            // detailTitle is assigned only in this CN branch, so updateDetailTitle relies on the
            // CN layout having been set.
            detailTitle = (TabTitleView) findViewById(R.id.tab_title_hold_detail);
            detailTitle.setTitle("机构持仓明细", "", false, null);
            BaseFragment holdPieFragment = F10CompanyHoldPieFragment.newInstance(stockQuote);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container_hold_detail, holdPieFragment).commitAllowingStateLoss();
        } else if (StockTypeUtils.isUsStock(stockQuote.type)) {
            setContentView(R.layout.activity_f10_company_hold_us);
            setTitle("机构持仓汇总");
            TabTitleView titleView = (TabTitleView) findViewById(R.id.us_tab_title_hold);
            titleView.setTitle("机构持仓汇总", "", false, null);
            F10CompanyHoldChildFragment holdChildFragment = F10CompanyHoldChildFragment.newInstance(stockQuote, false);
            getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_hold, holdChildFragment).commitAllowingStateLoss();
            // The second argument is true here, while the summary fragment above is given false.
            UsHoldFragment usHoldFragment = UsHoldFragment.newInstance(stockQuote, true);
            getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_hold_detail, usHoldFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Keeps the fixed heading and shows the given date as the title's second text.
     */
    public void updateDetailTitle(String date) {
        detailTitle.setTitle("机构持仓明细", date, false, null);
    }

    /**
     * Night mode applies the night theme in place of the parent's routing setup.
     */
    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
