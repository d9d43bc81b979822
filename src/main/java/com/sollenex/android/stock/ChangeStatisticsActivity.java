/*
 * Hosts three UpDownBreakFragment pages in a tabbed pager and keeps polling on the page being
 * shown while stopping it on the other two. onCreate builds or recovers the three fragments, sets
 * up the adapter and tab indicator, and after 100 ms selects the page named by the "extra_type"
 * extra. Each page selection starts polling on that fragment, stops it on the other two and sends
 * a tracking event with the tab label.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.stock.fragment.UpDownBreakFragment;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

import java.util.ArrayList;

/**
 * 异动-统计Activity
 *
 */
public class ChangeStatisticsActivity extends AppBaseActivity {
    TabPageIndicator tabIndicator;
    NonSwipeableViewPager pager;
    //tab选项
    String[] pageTitles;
    private String type;

    /**
     * Serves the prebuilt fragment list; getPageTitle indexes pageTitles by position, so
     * R.array.change_statistic must list titles in the same order as the fragments.
     */
    class ChangeStatisticAdapter extends FragmentPagerAdapter {
        public ChangeStatisticAdapter(FragmentManager fm) {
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
            return pageTitles[position];
        }
    }

    private ArrayList<Fragment> fragments;

    public static void launch(Context ctx, String type) {
        Intent intent = new Intent(ctx, ChangeStatisticsActivity.class);
        intent.putExtra("extra_type", type);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_statistics_list);
        // The extra may be missing; type is then null and initCustomTitle falls through to the
        // last tab.
        type = getIntent().getStringExtra("extra_type");
        setTitle(getString(R.string.stock_change_statistics));
        pageTitles = getResources().getStringArray(R.array.change_statistic);
        tabIndicator = (TabPageIndicator) findViewById(R.id.change_statistics_indicator);
        pager = (NonSwipeableViewPager) findViewById(R.id.change_statistics_view_pager);
        pager.setEnabled(false);
        fragments = new ArrayList<>();
        // Positions 0, 1 and 2 map to top, down and break; the adapter list and the switch in
        // onPageSelected use the same order.
        UpDownBreakFragment top = findOrCreateFragment(0, "extra_type_top");
        UpDownBreakFragment down = findOrCreateFragment(1, "extra_type_down");
        final UpDownBreakFragment breakFragment = findOrCreateFragment(2, "extra_type_break");
        fragments.add(top);
        fragments.add(down);
        fragments.add(breakFragment);
        final ChangeStatisticAdapter adapter = new ChangeStatisticAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Starting one page's polling and stopping the other two means at most one of the
                // three fragments polls after any selection.
                switch (position) {
                    case 0:
                        top.startPolling();
                        down.stopPolling();
                        breakFragment.stopPolling();
                        trackTab("涨停");
                        break;
                    case 1:
                        top.stopPolling();
                        down.startPolling();
                        breakFragment.stopPolling();
                        trackTab("跌停");
                        break;
                    case 2:
                        top.stopPolling();
                        breakFragment.startPolling();
                        down.stopPolling();
                        trackTab("炸板");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs 100 ms later on the pager's message queue, after setOffscreenPageLimit and
        // setViewPager below have run.
        pager.postDelayed(() -> initCustomTitle(), 100);
        // A limit of 3 keeps all three fragments attached, so tab switches work through
        // startPolling and stopPolling, not fragment recreation.
        pager.setOffscreenPageLimit(3);
        tabIndicator.setViewPager(pager);
    }

    private UpDownBreakFragment findOrCreateFragment(int position, String extraType) {
        // FragmentPagerAdapter tags its fragments with the pager id and the item position.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.change_statistics_view_pager + ":" + position);
        if (existing instanceof UpDownBreakFragment) {
            return (UpDownBreakFragment) existing;
        }
        // A new fragment is made only when none is found for this position.
        return UpDownBreakFragment.newInstance(extraType);
    }

    private void initCustomTitle() {
        // "up" selects tab 0, "down" tab 1, and any other value, null included, selects tab 2.
        if (TextUtils.equals(type, "up")) {
            pager.setCurrentItem(0, true);
        } else if (TextUtils.equals(type, "down")) {
            pager.setCurrentItem(1, true);
        } else {
            pager.setCurrentItem(2, true);
        }
    }

    private void trackTab(String tab) {
        TrackEvent trackEvent = new TrackEvent(2802, 1);
        // The tab label goes into the event under the "tab" parameter.
        trackEvent.addParam("tab", tab);
        EventTracker.track(trackEvent);
    }

    @Override
    protected void initAppRouter() {
        // Night mode sets the night theme in place of the default routing setup.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
