/*
 * Shows three market-statistics fragments (rise/fall distribution, limit-up/down statistics,
 * money-making effect) in one scroll view under a pull-to-refresh layout with its own back button
 * and title. onCreate inflates the layout and hides the theme's action bar. It binds views and
 * wires listeners, then either adds fresh fragments or picks up the ones the fragment manager
 * restored. A pull-down calls a refresh on each fragment that is present. The public
 * initCustomTitle ends the refresh animation, and setDisallowIntercept stops the scroll view from
 * taking touches.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.stock.fragment.LimitUpAndDownFragment;
import com.sollenex.android.stock.fragment.RiseFallDistributionFragment;
import com.sollenex.android.stock.fragment.EffectOfMakingMoneyFragment;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

public class LimitUpAndDownStatisticsActivity extends AppBaseActivity {

    /**
     * Pull-down only: load-more is switched off in initViews.
     */
    private SmartRefreshLayout refreshLayout;
    private ImageView backButton;
    private TextView titleView3;
    /**
     * These three fragment fields are set in onCreate, either by the add* methods or from the
     * restored fragment manager, and are read by the refresh listener.
     */
    private EffectOfMakingMoneyFragment makeMoneyFragment;
    private LimitUpAndDownFragment statisticFragment;
    private RiseFallDistributionFragment distributionFragment;
    private ScrollView scrollView;

    public static void start(Context context) {
        Intent intent = new Intent(context, LimitUpAndDownStatisticsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_statistics);
        // The layout brings its own back button and title bar (action_back, action_title), so the
        // theme's action bar is hidden.
        getSupportActionBar().hide();
        // initViews must run before setListeners, because the listeners attach to backButton and
        // refreshLayout, which are looked up there.
        initViews();
        setListeners();
        // Each add* method assigns its fragment field, which the refresh listener reads; after a
        // restore the fields take the fragments the manager restored instead.
        if (savedInstanceState == null) {
            addDistributionFragment();
            addStatisticFragment();
            addMakeMoneyFragment();
        } else {
            distributionFragment = (RiseFallDistributionFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fl_distribution_container);
            statisticFragment = (LimitUpAndDownFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fl_statistic_container);
            makeMoneyFragment = (EffectOfMakingMoneyFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fl_make_money_container);
        }
    }

    private void addMakeMoneyFragment() {
        // The cast fixes which newInstance overload the null argument binds to; no quote is passed
        // for this screen.
        makeMoneyFragment = EffectOfMakingMoneyFragment.newInstance((StockQuote) null);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_make_money_container, makeMoneyFragment).commit();
    }

    private void addDistributionFragment() {
        distributionFragment = RiseFallDistributionFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_distribution_container, distributionFragment)
                .commitAllowingStateLoss();
    }

    private void addStatisticFragment() {
        statisticFragment = LimitUpAndDownFragment.newInstance((StockQuote) null);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_statistic_container, statisticFragment).commit();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView3 = (TextView) findViewById(R.id.action_title);
        titleView3.setText("涨跌统计");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        // With load-more off, only the pull-down gesture fires onRefresh.
        refreshLayout.setEnableLoadMore(false);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Every fragment is null-checked because a field may not have been set.
                if (makeMoneyFragment != null) makeMoneyFragment.refresh();
                if (statisticFragment != null) statisticFragment.refresh();
                // The distribution fragment uses refreshIfReady rather than refresh.
                if (distributionFragment != null) distributionFragment.refreshIfReady();
            }
        });
    }

    /**
     * Passing true stops the scroll view and its ancestors from intercepting the current touch
     * stream. Android clears this request again at the next ACTION_DOWN, so a caller must set it
     * for each gesture.
     */
    public void setDisallowIntercept(boolean disallowIntercept) {
        scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Ends the pull-to-refresh animation. The null check covers a call that arrives before
     * initViews has found the layout.
     */
    public void initCustomTitle() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    protected void initAppRouter() {
        // In night mode only the night theme is set, and the superclass routing is skipped.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
