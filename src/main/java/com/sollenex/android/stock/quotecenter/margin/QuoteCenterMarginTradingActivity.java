package com.sollenex.android.stock.quotecenter.margin;

import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * The margin centre: the market's margin summary (the latest day's balance, buying and net
 * buying, and their trend charts). Opened from the market tab's margin tile; "extra_category"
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
        }
    }
}
