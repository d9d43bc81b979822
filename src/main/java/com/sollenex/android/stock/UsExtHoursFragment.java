/*
 * Shows two ranking pages in a ViewPager, one for the "pre" session and one for "after", with a
 * tab layout kept in step with the pager. The pager adapter creates a StockRankView for each page
 * as the page is instantiated and stores it in rankViews. Page and tab listeners update currentTab
 * and call onShow on the selected page. Dates reported by the rank views become the tab titles,
 * and a local broadcast of the user coming online stops the refresh indicator on the current page.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.commonui.widget.IndicatorTabView;
import com.sollenex.android.stock.view.StockRankView;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.classes.AppBaseFragment;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action1;

/**
 *
 * List of extended trading hours for us stock.
 *
 */

public class UsExtHoursFragment extends AppBaseFragment implements View.OnClickListener {

    private IndicatorTabLayout tabLayout;
    private IndicatorTabView beforeTab;
    private IndicatorTabView afterTab;

    private ViewPager viewPager;
    /**
     * An entry stays null until the ViewPager instantiates that page, which is why each use checks
     * for null.
     */
    private StockRankView[] rankViews;    // 0for before 1for after

    private String currentTab;            // "pre" for before, "after" for aft.

    /**
     * With only two pages and ViewPager's default offscreen limit of one, both pages stay
     * instantiated once they are created.
     */
    private final int pageCount = 2;
    private final String helpUrl = "https://broker.example/help/us-ext-hours"; // 美股盘前盘后帮助页

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_us_ext_rank, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        // The layout supplies its own back and help buttons, so the host's action bar is hidden;
        // the cast requires the host to be an AppBaseActivity.
        super.onViewCreated(view, savedInstanceState);
        ((AppBaseActivity)getActivity()).getSupportActionBar().hide();
        // initState must run before initViews, because rankViews has to exist before the adapter
        // set there instantiates any page.
        initState();
        initViews(view);
        registerUserStatusReceiver();
    }

    private void registerUserStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.intent.action.USER_OFFLINE");
        filter.addAction("com.sollenex.android.intent.action.USER_ONLINE");
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), filter)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onUserStatusChanged((Intent) o);
                    }

                    public void onUserStatusChanged(Intent event) {
                        // Broadcasts that arrive while the fragment is detached or has no view are
                        // ignored.
                        if (isAdded() && getView() != null) {
                            String action = event.getAction();
                            // The first test is implied by the second, so only USER_ONLINE acts;
                            // offline broadcasts change nothing.
                            if (!action.equals("com.sollenex.android.intent.action.USER_OFFLINE")
                                    && action.equals("com.sollenex.android.intent.action.USER_ONLINE")) {
                                // indexOfTab maps currentTab to 0 or 1 to find the visible page.
                                if (rankViews[indexOfTab(currentTab)] != null) {
                                    rankViews[indexOfTab(currentTab)].stopRefreshing();
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initState() {
        // Starts on "pre" to match the pager's initial page 0.
        currentTab = "pre";
        rankViews = new StockRankView[pageCount];
    }

    private void initViews(View view) {
        // top bar
        view.findViewById(R.id.action_bar_back).setOnClickListener(this);
        view.findViewById(R.id.action_bar_faq).setOnClickListener(this);
        // tab
        tabLayout = (IndicatorTabLayout)view.findViewById(R.id.indicator);
        beforeTab = (IndicatorTabView)view.findViewById(R.id.indicator_before);
        afterTab = (IndicatorTabView)view.findViewById(R.id.indicator_after);
        // page
        viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The first tab is selected before its listener is attached, so this initial selection
        // does not go through tabChangeListener.
        tabLayout.selectTab(0);
        tabLayout.setOnTabChangeListener(tabChangeListener);
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without a parent, so the layout params are supplied explicitly when the
            // view is added to the container.
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.us_ext_rank_page, null, false);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Position 0 is "pre" and position 1 is "after", matching indexOfTab.
            if(position == 0) {
                rankViews[position] = new StockRankView(view, "pre", getContext());
            } else {
                rankViews[position] = new StockRankView(view, "after", getContext());
            }
            // Every page reports its dates to the same listener, which updates both tab titles.
            rankViews[position].setDateListener(rankRowListener);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View)object;
            // Only the view is removed; the StockRankView stored in rankViews for this position
            // stays in place.
            container.removeView(view);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe lands here: currentTab and the tab indicator follow the pager, and the newly
            // shown page is told through onShow.
            currentTab = position == 0 ? "pre" : "after";
            viewPager.setCurrentItem(position, true);
            tabLayout.selectTab(position);
            if(rankViews != null && rankViews.length > position && rankViews[position] != null) {
                rankViews[position].onShow();
            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private IndicatorTabLayout.OnTabChangeListener tabChangeListener = new IndicatorTabLayout.OnTabChangeListener() {
        @Override
        public void onTabChanged(String title, int index) {
            // A tab tap moves the pager; moving to a different page then fires onPageSelected,
            // which calls onShow for that page.
            currentTab = index == 0 ? "pre" : "after";
            viewPager.setCurrentItem(index, true);
        }
    };

    /**
     * Any value other than "pre" or "after", including null, maps to page 0.
     */
    private int indexOfTab(String tab) {
        if("pre".equals(tab)) {
            return 0;
        } else if("after".equals(tab)) {
            return 1;
        } else {
            return 0;
        }
    }

    private StockRankView.RankDateListener rankRowListener = new StockRankView.RankDateListener() {
        @Override
        public void onTitleDatesChanged(String preDate, String aftDate) {
            updateTabTitles(preDate, aftDate);
        }
    };

    private void updateTabTitles(String preDate, String aftDate) {
        // A null or empty date leaves the current tab text as it is.
        if(!TextUtils.isEmpty(preDate)) {
            beforeTab.setText(preDate);
        }
        if(!TextUtils.isEmpty(aftDate)) {
            afterTab.setText(aftDate);
        }
    }

    // 打开帮助页面
    private void openHelpPage() {
        UrlRouter.open(helpUrl, getContext());
    }

    @Override
    public void onClick(View v) {
        // Only the back and help buttons are wired to this listener; back finishes the host
        // activity.
        switch (v.getId()) {
            case R.id.action_bar_back:
                getActivity().finish();
                break;
            case R.id.action_bar_faq:
                openHelpPage();
                break;
            default:
                break;
        }
    }
}
