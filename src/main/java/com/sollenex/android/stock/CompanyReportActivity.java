/*
 * Shows three report pages in a ViewPager under a tab indicator whose titles are set in initTabs.
 * The adapter creates fragments lazily and caches them in reportPages by position, so
 * initCustomTitle must allocate that array before initTabs attaches the adapter. Tab clicks move
 * the pager and send a tracking event; the pager's page change listener does nothing.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.stock.fragment.CompanyReportFragment;
import com.sollenex.android.stock.fragment.CompanyReportForecastFragment;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

public class CompanyReportActivity extends AppBaseActivity {

    SimpleTabIndicator tabIndicator;

    ViewPager viewPager;

    class CustomPagerAdapter extends FragmentPagerAdapter {
        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the forecast fragment at 0, the "express" report at 1 and the "announce"
            // report at 2 on first request, and returns the cached instance after that.
            if (reportPages[position] == null) {
                if (position == 0) {
                    reportPages[position] = CompanyReportForecastFragment.newInstance();
                } else if (position == 1) {
                    reportPages[position] = CompanyReportFragment.newInstance("express");
                } else if (position == 2) {
                    reportPages[position] = CompanyReportFragment.newInstance("announce");
                }
            }

            return reportPages[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    CustomPagerAdapter pagerAdapter;

    /**
     * tabCount sets both the adapter count and the cache size, so the three titles and the three
     * branches of getItem must stay in step with it.
     */
    final int tabCount = 3;
    BaseFragment[] reportPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_report);
        // Called first because the adapter's getItem indexes reportPages.
        initCustomTitle();
        initTabs();
    }

    private void initCustomTitle() {
        reportPages = new BaseFragment[tabCount];
    }

    private void initTabs() {
        setTitle("业绩表现");
        resetActionBarBackground();
        tabIndicator = (SimpleTabIndicator) findViewById(R.id.indicator);
        tabIndicator.setTitles(new String[]{"业绩预告", "业绩快报", "业绩报告"});
        tabIndicator.setOnTabClickListener(new SimpleTabIndicator.a() {
            @Override
            public void a(SimpleTabIndicator indicator, String tabTitle, int tabIndex, boolean clickOnSelected) {
                // The indicator's tab index is used directly as the pager position, so the title
                // order must follow getItem's position order.
                viewPager.setCurrentItem(tabIndex);

                TrackEvent trackEvent = new TrackEvent(2806, 1);
                trackEvent.addParam("tab", tabTitle);
                EventTracker.track(trackEvent);
            }
        });

        initViewPager();
    }

    private void initViewPager() {
        pagerAdapter = new CustomPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 2 with three pages keeps every page alive from any position.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
