/*
 * Portrait settings screen with two pages in a ViewPager: time-sharing settings first, K-line
 * settings second. The tab indicator is linked but hidden. The "extra_kline_setting_type" extra
 * chooses the starting page. When "extra_direction" is 1, landscape is requested again in
 * onDestroy.
 */
package com.sollenex.android.stock;

import android.content.pm.ActivityInfo;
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
import com.sollenex.android.stock.fragment.KlineSettingFragment;
import com.sollenex.android.stock.fragment.TimeSharingSettingFragment;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class KLineSettingActivity extends AppBaseActivity {
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    /**
     * Order must match tabTitles, because the adapter indexes both lists by position: 0 is
     * time-sharing and 1 is K-line.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private String[] tabTitles = new String[]{"分时", "K线"};
    /**
     * True only when the caller passes 1 as "extra_direction"; the default of 2 counts as
     * portrait.
     */
    private boolean landscape = false;
    /**
     * A value of 1, the default, opens the K-line page; any other value, such as 0, stays on the
     * time-sharing page.
     */
    private int settingType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is forced to portrait before super.onCreate, so the screen starts upright
        // even when launched from landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        super.onCreate(savedInstanceState);
        setTitle("K线指标设置");
        setContentView(R.layout.activity_stock_kline_setting);
        landscape = getIntent().getIntExtra("extra_direction", 2) == 1;
        settingType = getIntent().getIntExtra("extra_kline_setting_type", 1);
        initCustomTitle();
    }

    private void initCustomTitle() {
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
        viewPager = (ViewPager) findViewById(R.id.short_selling_view_pager);
        TimeSharingSettingFragment timeSharingSettingFragment = TimeSharingSettingFragment.newInstance();
        KlineSettingFragment klineSettingFragment = KlineSettingFragment.newInstance();
        // The fragments must be in the list before the adapter is set, because getCount and
        // getItem read it directly.
        fragments.add(timeSharingSettingFragment);
        fragments.add(klineSettingFragment);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabIndicator.setViewPager(viewPager);
        // The indicator is still linked to the pager but hidden, so the tab titles are never
        // shown.
        tabIndicator.setVisibility(View.GONE);
        if(settingType == 1){
            // Page 1 is the K-line settings fragment; the true argument scrolls to it smoothly.
            viewPager.setCurrentItem(1,true);
        }
    }

    /**
     * 从横屏进入时恢复横屏
     */
    @Override
    protected void onDestroy() {
        // Uses the flag read in onCreate; nothing is requested when the screen was opened in
        // portrait.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onDestroy();
    }

    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    /**
     * Inner class that reads the activity's fragments and tabTitles, so it serves exactly the two
     * pages added in initCustomTitle.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter first looks for a fragment it already added under its own tag
            // and calls this only when none is found.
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
}
