/*
 * Lists the marginable stocks of one exchange area in two tabs, financing and securities, each a
 * MarginListFragment. The area comes from the EXTRA_EXCHANGE_AREA extra and chooses the title
 * prefix. The inner adapter reads the activity's fragments list and tabTitles array, so both must
 * be filled before the adapter is set. A header tip stays hidden once closed, through a stored
 * preference, and each tab change is sent as a tracking event.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.fragment.MarginListFragment;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class MarginTradingListActivity extends AppBaseActivity {
    /**
     * A non-static inner class, so it reads the outer fragments and tabTitles fields. Position n
     * maps to fragments.get(n) and tabTitles[n], so the string array needs at least as many
     * entries as there are fragments (two), or getPageTitle throws.
     */
    class MarginTradingAdapter extends FragmentPagerAdapter {
        public MarginTradingAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private String exchangeArea;
    private String[] tabTitles;

    private NonSwipeableViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private View tipContainer;

    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_trade_list);

        exchangeArea = getIntent().getStringExtra("EXTRA_EXCHANGE_AREA");

        // The constant is on the left, so a missing extra (null) falls through to the plain title
        // without a null check.
        if ("US".equalsIgnoreCase(exchangeArea)) {
            setTitle(String.format("%s%s", getString(R.string.market_us), getString(R.string.stock_marginables)));
        } else if ("HK".equalsIgnoreCase(exchangeArea)) {
            setTitle(String.format("%s%s", getString(R.string.market_hk), getString(R.string.stock_marginables)));
        } else if ("CN".equalsIgnoreCase(exchangeArea)) {
            setTitle(String.format("%s%s", getString(R.string.market_cn), getString(R.string.stock_marginables)));
        } else {
            setTitle(getString(R.string.stock_marginables));
        }

        tabTitles = getResources().getStringArray(R.array.margin_and_trade);

        tipContainer = findViewById(R.id.margin_trade_header_tip_container);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The tip is hidden when the stored flag reads false, which the close button below writes.
        if (!SnowballPreferences.isKeyMarginListTip(this, true)) {
            tipContainer.setVisibility(View.GONE);
        }
        findViewById(R.id.warrant_about_header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the dismissal first, so later visits keep the tip hidden.
                SnowballPreferences.setKeyMarginListTip(MarginTradingListActivity.this, false);
                tipContainer.setVisibility(View.GONE);
            }
        });

        viewPager = (NonSwipeableViewPager) findViewById(R.id.margin_trade_view_pager);
        // Together with the non-swipeable pager, page changes here come from setCurrentItem and
        // the tab indicator.
        viewPager.setEnabled(false);

        fragments = new ArrayList<>();
        // The second argument gives each list its kind. Index 0 (financing) and index 1
        // (securities) match the 融资 and 融券 labels that onPageSelected tracks.
        MarginListFragment f1 = MarginListFragment.newInstance(exchangeArea, "financing");
        MarginListFragment f2 = MarginListFragment.newInstance(exchangeArea, "securities");

        fragments.add(f1);
        fragments.add(f2);

        // The fragments list is filled before this adapter is attached, because getCount and
        // getItem read it straight away.
        viewPager.setAdapter(new MarginTradingAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 send an event; any other position is ignored.
                switch (position) {
                    case 0: {
                        trackTabSelected("融资");
                    }
                    break;
                    case 1: {
                        trackTabSelected("融券");
                    }
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0, true);
        // The indicator builds its tabs from the pager's adapter and titles, so it is linked only
        // after setAdapter.
        tabIndicator.setViewPager(viewPager);
    }

    private void trackTabSelected(String name) {
        // Each tab selection is sent with the tab's label as the "tab" property.
        TrackEvent e = new TrackEvent(2802, 1);
        e.addProperty("tab", name);
        EventTracker.track(e);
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
