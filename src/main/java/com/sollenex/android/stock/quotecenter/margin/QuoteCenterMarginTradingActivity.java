package com.sollenex.android.stock.quotecenter.margin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.stock.quotecenter.margin.fragment.MarginTradingDataFragment;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * The margin centre: the market's margin summary (the latest day's balance, buying and net
 * buying, and their trend charts; for the market also its ranked stocks, concepts and industries,
 * and the search for one stock's margin page). Opened from the market tab's margin tile; "extra_category"
 * and "extra_ind_code" narrow it to one category, "title" names it.
 */
public class QuoteCenterMarginTradingActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_center_margin_trading);
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.margin_trading_center_title) : title);
        if (savedInstanceState == null) {
            MarginTradingSummaryFragment summary = new MarginTradingSummaryFragment();
            Bundle args = new Bundle();
            args.putString("extra_category", getIntent().getStringExtra("extra_category"));
            args.putString("extra_ind_code", getIntent().getStringExtra("extra_ind_code"));
            summary.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.margin_trading_summary_container, summary).commitAllowingStateLoss();
            if (TextUtils.isEmpty(getIntent().getStringExtra("extra_category"))) {
                // The market's centre lists its stocks, concepts and industries by margin figures.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.margin_trading_personal_container, MarginTradingDataFragment.Factory.newInstance("MarginTradingPersonal"))
                        .add(R.id.margin_trading_concept_container, MarginTradingDataFragment.Factory.newInstance("MarginTradingConcept"))
                        .add(R.id.margin_trading_industry_container, MarginTradingDataFragment.Factory.newInstance("MarginTradingIndustry"))
                        .commitAllowingStateLoss();
            }
        }
        findViewById(R.id.margin_trading_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarginTradingSearchActivity.Launcher.start(QuoteCenterMarginTradingActivity.this);
            }
        });
    }
}
