/*
 * Shows industry plate tables in a tab pager and refreshes the visible tab on a timer; the
 * "arg_page_type" argument decides which tabs appear. onCreate reads the arguments and picks the
 * tab keys. onViewCreated sets the activity title, wires the pager and indicator, opens the tab
 * matching the type and starts the timer, and onDestroyView stops the timer. The adapter builds
 * one IndustryPlateTable per position on demand and records it in tabViews, where the timed
 * refresh and page changes look it up by currentPosition.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.stock.view.IndustryPlateTable;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

//行业
public class IndustryListFragment extends BaseFragment {
    /**
     * Defaults used for every table when the arguments carry no "arg_order_by" or "arg_order"
     * value.
     */
    private final String sortOrder = "desc";
    private final String sortField = "percent";

    private String pageType = "";
    private String[] titles = new String[]{"", "", ""};
    /**
     * These initial keys match the three-tab case in loadArguments, which may replace both arrays.
     * titles and tabKeys must stay the same length, because the adapter indexes tabKeys with
     * positions counted from titles.
     */
    private String[] tabKeys = new String[]{"", "0003", "AREA"};
    private final long refreshIntervalSeconds = 15; // 页面打开后每隔15s刷新一次数据

    /**
     * Filled by instantiateItem, so a position has an entry only after its page has been created.
     */
    private SparseArray<IndustryPlateTable> tabViews;
    private TabPageIndicator tabIndicator;
    private NonSwipeableViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Written on the main thread by initViews and the page listener, and read by refreshTask on
     * the executor thread.
     */
    private int currentPosition;

    private ScheduledThreadPoolExecutor refreshExecutor;
    private Runnable refreshTask;


    public IndustryListFragment() {
        // The adapter is built here but only attached in initViews. By then onCreate has run
        // loadArguments, which creates tabViews and fixes the tab arrays the adapter reads.
        this.pagerAdapter = new PagerAdapter() {
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // getArguments() must be non-null here; each table gets the key for its position
                // and the sort settings from the arguments, falling back to the class defaults.
                IndustryPlateTable tabView = new IndustryPlateTable(IndustryListFragment.this, tabKeys[position], getArguments().getString("arg_order_by", sortField), getArguments().getString("arg_order", sortOrder));
                tabViews.put(position, tabView);
                container.addView(tabView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabView.getView().setTag(position);
                return tabView.getView();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only the view is removed; the table stays in tabViews under its position.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // instantiateItem returns the table's view as the page object, so identity is a
                // plain reference check.
                return view == o;
            }
        };

        refreshTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's single thread, not the main thread, and refreshes
                // whichever tab is current when it fires.
                refreshTab(currentPosition);
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view exists, since initViews and the adapter read the arrays and
        // tabViews it sets.
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_quote_center_industry_list, container, false);
    }

    private void loadArguments() {

        // An absent argument keeps the current value, which starts as the field's default.
        pageType = getArguments().getString(
                "arg_page_type", pageType);
        tabViews = new SparseArray<>();

        // Types outside these cases keep the field defaults of three tabs. For "0004" the keys
        // become ["GICS", "0004"], and initViews later opens position 1.
        switch (pageType) {
            case "SW2014":
            case "0003":
            case "AREA":
                titles = new String[]{"", "", ""};
                tabKeys = new String[]{"", "0003", "AREA"};
                break;
            case "GICS":
            case "0004":
                titles = new String[]{"", ""};
                tabKeys = new String[]{"GICS", "0004"};
                break;
            case "HS":
                titles = new String[]{""};
                tabKeys = new String[]{""};
                break;
        }

    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppBaseActivity) getActivity()).resetActionBarBackground();
        setTitleForType();
        initViews();
        // Started on each onViewCreated and stopped in onDestroyView, so each view lifetime has
        // its own executor.
        startAutoRefresh();
    }

    private void setTitleForType() {
        // A type not listed here leaves the activity title unchanged.
        switch (pageType) {
            case "SW2014":
            case "0003":
            case "AREA":
                setActivityTitle(getString(R.string.quote_center_hs_plate_title));
                break;
            case "GICS":
            case "0004":
                setActivityTitle(getString(R.string.quote_center_us_plate_title));
                break;
            case "HS":
                setActivityTitle(getString(R.string.quote_center_hk_plate_title));
                break;
        }

    }

    private void initViews() {
        tabIndicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
        viewPager = (NonSwipeableViewPager) getView().findViewById(R.id.view_pager);
        // A limit equal to the tab count keeps every created page attached, so switching tabs does
        // not rebuild tables.
        viewPager.setOffscreenPageLimit(titles.length);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i > tabViews.size()) {
                    return;
                }
                // The next timed refresh now targets the newly selected tab.
                currentPosition = i;
                sendPageEvent(currentPosition);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);

        // Only the single-tab "HS" case hides the indicator.
        if (titles.length > 1) {
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            tabIndicator.setVisibility(View.GONE);
        }
        // A type that no tab key names (SW2014, HS) opens on the first tab, which the pager shows.
        currentPosition = Math.max(0, Arrays.asList(tabKeys).indexOf(pageType));
        viewPager.setCurrentItem(currentPosition);

    }

    public int getCurrentIndex() {
        return currentPosition;
    }

    /**
     * Does nothing until the table for that position exists in tabViews.
     */
    private void sendPageEvent(int currentPosition) {
        if (tabViews.get(currentPosition) != null) {
            tabViews.get(currentPosition).finishRefresh();
        }

    }

    private void refreshTab(int currentPosition) {
        if (tabViews.get(currentPosition) != null) {
            tabViews.get(currentPosition).refresh();
        }

    }

    private void startAutoRefresh() {
        if (refreshExecutor == null) {
            refreshExecutor = new ScheduledThreadPoolExecutor(1);
        }
        // With a fixed delay, the first refresh comes 15 seconds after start and each later one 15
        // seconds after the previous run ends, so runs never overlap.
        refreshExecutor.scheduleWithFixedDelay(refreshTask, refreshIntervalSeconds, refreshIntervalSeconds, TimeUnit.SECONDS);
    }

    private void stopAutoRefresh() {
        ScheduledThreadPoolExecutor executor = refreshExecutor;
        if (executor != null && !executor.isTerminating()) {
            // shutdownNow drops the pending refresh and interrupts a running one. Clearing the
            // field lets the next startAutoRefresh build a new executor.
            refreshExecutor.shutdownNow();
            refreshExecutor = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer together with the view, so refreshTask no longer reaches tables whose
        // views are gone.
        stopAutoRefresh();
    }
}
