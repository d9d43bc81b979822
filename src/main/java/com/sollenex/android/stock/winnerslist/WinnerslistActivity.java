/*
 * Shows a three-tab ranking screen with a summary header and a date picker. onCreate builds three
 * list fragments in a non-swipeable pager and starts loadWinners, which fetches the dates to
 * highlight for about the last thirteen months and then enables the calendar icon. updateSummary
 * fills the header figures and tab counts from a response and also enables the icon. Tapping the
 * icon opens a CalendarFragment in fl_calendar. Choosing a day sets endMillis, relabels the date
 * and passes it to every list fragment through setFilterId, with startMillis, endMillis and
 * highlightDates shared between these steps.
 */
package com.sollenex.android.stock.winnerslist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.log.debug.Logger;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.utils.NumberFormatter;
import com.sollenex.android.common.utils.TimeFormatUtil;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.common.widget.calendar.CalendarFragment;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.winnerslist.bean.WinnerListResponse;
import com.sollenex.android.stock.winnerslist.bean.WinnersListBean;
import com.sollenex.android.stock.winnerslist.fragment.WinnerslistFragment;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.AppBaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WinnerslistActivity extends AppBaseActivity implements View.OnClickListener{
    @BindView(R.id.tv_market_count)
    DINTextView mTvMarketCount;
    @BindView(R.id.iv_calendar)
    ImageView mIvCalendar;
    @BindView(R.id.tv_calendar)
    DINTextView mTvCalendar;
    @BindView(R.id.tv_winner_buy)
    DINTextView mTvWinnerBuy;
    @BindView(R.id.tv_winner_inflows)
    DINTextView mTvWinnerInflows;
    @BindView(R.id.tv_winner_out)
    DINTextView mTvWinnerOut;
    @BindView(R.id.tp_indicator)
    TabPageIndicator mTpIndicator;
    @BindView(R.id.tp_view_pager)
    NonSwipeableViewPager mTpViewPager;
    @BindView(R.id.fl_calendar)
    FrameLayout flCalendar;
    /**
     * Page fragments in tab order; the pager adapter replaces entries with the instances the
     * FragmentManager actually attaches.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab labels, index-aligned with fragments; created in onCreate and rewritten with counts in
     * updateSummary.
     */
    private String[] tabTitles = null;
    private CalendarFragment calendarFragment = null;
    /**
     * Zero means unset for both bounds. startMillis comes from the first summary, or from the
     * current time when the calendar opens; endMillis comes from the picked day.
     */
    private long startMillis = 0;
    private long endMillis = 0;
    /**
     * Null until the dates request succeeds; handed to each new calendar.
     */
    private ArrayList<Long> highlightDates = null;

    public static void start(Context context){
        context.startActivity(new Intent(context, WinnerslistActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_winners_list);
        ButterKnife.bind(this);
        WinnerslistFragment all = WinnerslistFragment.newInstance(0);
        WinnerslistFragment institution = WinnerslistFragment.newInstance(2);
        WinnerslistFragment idleCapital = WinnerslistFragment.newInstance(3);
        fragments.add(all);
        fragments.add(institution);
        fragments.add(idleCapital);
        tabTitles = new String[fragments.size()];
        // Titles start with an empty count argument until updateSummary supplies the counts.
        tabTitles[0] = getString(R.string.winners_list_title_all, "");
        tabTitles[1] = getString(R.string.winners_list_title_institutions, "");
        tabTitles[2] = getString(R.string.winners_list_idle_capital, "");
        mTpViewPager.setAdapter(new WinnersListPagerAdapter(getSupportFragmentManager()));

        // A limit of 3 is at least the page count minus one, so all three pages stay alive and
        // keep their state across tab switches.
        mTpViewPager.setOffscreenPageLimit(3);
        mTpIndicator.setViewPager(mTpViewPager);
        // Reselecting a tab sends a tracking event with a label chosen by tab index; any other
        // index sends an empty label.
        mTpIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener(){
            @Override
            public void onTabReselected(int index) {
                String param3 = "";
                if(index == 0){
                    param3 = "全部";
                }else if(index == 1){
                    param3 = "机构";
                }else if(index == 2){
                    param3 = "游资";
                }

                TrackEvent eventParam = new TrackEvent(2805, 66);
                eventParam.addProperty("tab", param3);

                EventTracker.track(eventParam);
            }
        });
        loadWinners();

    }
    /**
     * Queries highlight dates from thirteen months back (one year, then one more month) up to now.
     * The calendar icon gets its click listener only when the response arrives, and the dates
     * reach an already open calendar only when the list is non-empty. Errors are ignored, so the
     * icon stays inert unless updateSummary enables it.
     */
    private void loadWinners(){
        Date date = new Date();
        final long end = date.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, -1);
        calendar.add(Calendar.MONTH, -1);
        final long start = calendar.getTimeInMillis();
        ApiManager.getHttpClient().getWinnersListDates("CN", start, end, false, new HttpCallback<WinnersListBean>() {
            @Override
            public void onResponse(WinnersListBean winnersListBean) {
                mIvCalendar.setOnClickListener(WinnerslistActivity.this);
                highlightDates = winnersListBean.getDates();
                if(calendarFragment != null && highlightDates != null && highlightDates.size() >0){
                    calendarFragment.setRestDay(highlightDates);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }
    /**
     * Fills the header from one response. startMillis takes the response date only while neither
     * bound is set, so later summaries do not move it.
     */
    public void updateSummary(WinnerListResponse winnerListResponse){
        mIvCalendar.setOnClickListener(this);
        if (endMillis == 0 && startMillis == 0){
            startMillis = winnerListResponse.getDate();
        }
        StockColorHelper colorHelper = StockColorHelper.getInstance();
        mTvWinnerBuy.setTextColor(colorHelper.getColor(winnerListResponse.getBuy()));
        mTvWinnerInflows.setTextColor(colorHelper.getColor(winnerListResponse.getInflows()));
        // Buy and inflows are coloured by their own sign, while outflow is coloured neutral at
        // zero and as a negative value otherwise.
        mTvWinnerOut.setTextColor(winnerListResponse.getOut() == 0d ? colorHelper.getColor(0d) : colorHelper.getColor(-1d));
        mTvWinnerBuy.setText(NumberFormatter.format(winnerListResponse.getBuy()));
        mTvWinnerInflows.setText(NumberFormatter.format(winnerListResponse.getInflows()));
        // A positive outflow gets a leading minus, so 1500 is shown as minus the formatted 1500;
        // zero or negative values get no prefix.
        mTvWinnerOut.setText((winnerListResponse.getOut() <= 0d ? "": "-") + NumberFormatter.format(winnerListResponse.getOut()));
        mTvMarketCount.setText(winnerListResponse.getMarketName() + ": " + winnerListResponse.getTotalCount());
        mTvCalendar.setText(getString(R.string.winners_list_calendar,
                TimeFormatUtil.format(new Date(winnerListResponse.getDate()), "yyyy-MM-dd")));
        // Counts go into the titles in parentheses, and notifyDataSetChanged makes the indicator
        // read them again through getPageTitle.
        tabTitles[0] = getString(R.string.winners_list_title_all, "(" + winnerListResponse.getTotalCount() + ")");
        tabTitles[1] = getString(R.string.winners_list_title_institutions, "(" + winnerListResponse.getInstitutionCount() + ")");
        tabTitles[2] = getString(R.string.winners_list_idle_capital, "(" + winnerListResponse.getIdleCapitalCount() + ")");
        mTpIndicator.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_calendar){
            showCalendar();
            EventTracker.track(new TrackEvent(2805, 65));
        }
    }

    @Override
    protected void initAppRouter() {
        // In night mode only the night theme is set and the base implementation is not called.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    private class WinnersListPagerAdapter extends FragmentPagerAdapter {

        public WinnersListPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment the FragmentManager already holds for this
            // position, for example after recreation; storing it keeps later setFilterId calls
            // aimed at the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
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

    /**
     * Opens a new CalendarFragment in fl_calendar each time, and defaults startMillis to now if no
     * summary has set it.
     */
    private void showCalendar() {
        if(startMillis == 0){
            startMillis = System.currentTimeMillis();
        }
        calendarFragment = CalendarFragment.newInstance(startMillis, endMillis, highlightDates);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm
                .beginTransaction();
        ft.replace(R.id.fl_calendar, calendarFragment);
        // The commit runs at once, so the fragment is attached before its listener is set; it is
        // also allowed after state has been saved.
        ft.commitNowAllowingStateLoss();
        calendarFragment.setOnCalendarListener(new CalendarFragment.OnCalendarListener() {
            @Override
            public void onCalendarBgClick() {
                initCustomTitle();
            }

            @Override
            public void onDateClick(String thatDay) {

                // The calendar is removed before parsing, so a bad date still closes it.
                initCustomTitle();
                try {
                    // The picked day is parsed in the default time zone, so endMillis holds its
                    // local midnight.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(thatDay);
                    endMillis = date.getTime();
                    mTvCalendar.setText(getString(R.string.winners_list_calendar, thatDay));
                    // Only WinnerslistFragment entries receive the new date.
                    for(int i = 0; i < fragments.size(); i++){
                        if(fragments.get(i) instanceof WinnerslistFragment){
                            ((WinnerslistFragment)fragments.get(i)).setFilterId(endMillis);
                        }
                    }
                } catch (ParseException e) {
                    // On a parse failure endMillis and the date label keep their previous values.
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Removes the current calendar synchronously; it relies on showCalendar having set
     * calendarFragment.
     */
    public void initCustomTitle() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm
                .beginTransaction();
        ft.remove(calendarFragment);
        ft.commitNowAllowingStateLoss();
    }
}
