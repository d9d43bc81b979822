/*
 * Reads the quote once in onCreate, and its market type picks both the layout and the fragments
 * added to it; every fragment is built from the same quote. initAppRouter picks the theme: in
 * night mode it sets the night style in place of the superclass setup.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.stock.fragment.CompanyIntroductionFragment;
import com.sollenex.android.stock.fragment.HkCompanyLeadersFragment;
import com.sollenex.android.stock.fragment.ManagerHoldingFragment;
import com.sollenex.android.stock.fragment.UsLeadersFragment;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

/**
 * The company's executives in full: for an A-share their introduction and their share changes,
 * for Hong Kong and US stocks the whole list of leaders. The stock arrives under the "quote"
 * extra; other stock types get no content view.
 */
public class F10CompanyControllerActivity extends AppBaseActivity {

    /**
     * Filled from the intent in onCreate and handed unchanged to whichever fragment the type
     * selects.
     */
    StockQuote stockQuote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stockQuote = getIntent().getParcelableExtra("quote");
        // The checks run A-share, then Hong Kong, then US, and the first match wins. Only the
        // A-share branch uses the two-section layout with tab headers.
        if (StockTypeUtils.isCnStock(stockQuote.type)) {
            setContentView(R.layout.activity_f10_company_controller);
            setTitle("公司高管");
            ((TabTitleView) findViewById(R.id.tab_title_introduction)).setTitle("高管介绍", "", false, null);
            // Each section is added in its own transaction. commitAllowingStateLoss still commits
            // after the state has been saved, but the change may then not survive a restore.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container_introduction, CompanyIntroductionFragment.newInstance(stockQuote, false))
                    .commitAllowingStateLoss();
            ((TabTitleView) findViewById(R.id.tab_title_holding)).setTitle("高管持股变动", "", false, null);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container_holding, ManagerHoldingFragment.newInstance(stockQuote, false))
                    .commitAllowingStateLoss();
        } else if (StockTypeUtils.isHkStock(stockQuote.type)) {
            // Hong Kong and US both use the US layout, so both add into
            // us_fl_container_introduction and differ only in the fragment class.
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("公司高管");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.us_fl_container_introduction, HkCompanyLeadersFragment.newInstance(stockQuote, true))
                    .commitAllowingStateLoss();
        } else if (StockTypeUtils.isUsStock(stockQuote.type)) {
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("公司高管");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.us_fl_container_introduction, UsLeadersFragment.newInstance(stockQuote, true))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void initAppRouter() {
        // Exactly one of the two runs: the night theme takes the place of the superclass call
        // rather than adding to it.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
