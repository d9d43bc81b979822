/*
 * Shows the full dividend and financing details for a stock passed in the "quote" extra, choosing
 * its content by market. CN stocks get three fragments in three containers: dividends, additional
 * issues and allotments. HK and US stocks share one layout with a single container, filled by a
 * market-specific fragment. Any other type sets no content view. Fragments are added only on first
 * creation and are left to the fragment manager after recreation.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.stock.fragment.AdditionsFragment;
import com.sollenex.android.stock.fragment.AllotFragment;
import com.sollenex.android.stock.fragment.DividendChildFragment;
import com.sollenex.android.stock.fragment.HkDividendAddMoreFragment;
import com.sollenex.android.stock.fragment.UsDividendMoreFragment;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

/**
 * F10-分红派息-更多
 */

public class F10DividendActivity extends AppBaseActivity{

    StockQuote stockQuote;
    /**
     * Set only when the fragment is created here; both fields stay null after the activity is
     * recreated from saved state.
     */
    private UsDividendMoreFragment usControllerFragment;
    private HkDividendAddMoreFragment usDividendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "quote" extra is required; its type is read right away with no null check.
        stockQuote = getIntent().getParcelableExtra("quote");
        if(StockTypeUtils.isCnStock(stockQuote.type)){
            setContentView(R.layout.activity_f10_dividend);
            setTitle("分红融资");
            // On recreation the fragment manager restores the earlier fragments, so adding them
            // again would stack duplicates in the containers.
            if (savedInstanceState == null) {
            DividendChildFragment dividendChildFragment = DividendChildFragment.newInstance(stockQuote,false);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, dividendChildFragment).commitAllowingStateLoss();
            AdditionsFragment additionsFragment = AdditionsFragment.newInstance(stockQuote, false);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container_addtions,additionsFragment).commitAllowingStateLoss();
            AllotFragment allotFragment = AllotFragment.newInstance(stockQuote, false);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container_allots, allotFragment).commitAllowingStateLoss();
            }
        }else if(StockTypeUtils.isHkStock(stockQuote.type)){
            // HK and US share this layout and its single us_fl_container_introduction container.
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("分红派息");
            if (savedInstanceState == null) {
            usDividendFragment = HkDividendAddMoreFragment.newInstance(stockQuote, true);
            getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, usDividendFragment).commitAllowingStateLoss();
            }
        }else if(StockTypeUtils.isUsStock(stockQuote.type)){
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("分红派息");
            if (savedInstanceState == null) {
            usControllerFragment = UsDividendMoreFragment.newInstance(stockQuote, true);
            getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, usControllerFragment).commitAllowingStateLoss();
            }
        }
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
