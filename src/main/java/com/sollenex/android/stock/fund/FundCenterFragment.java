/*
 * Shows the fund side of a quotes screen: a pager with four tabs, a tab strip, a navigation bar
 * with message and search buttons, and a stock/fund toggle. The four tabs are a sale list plus
 * three rank lists that differ only by type key and title. Titles and fragments are built in
 * onCreate, before onCreateView creates the adapter that indexes them. The root view is cached and
 * reused across view recreation. A scroll listener that shows a shadow while the tab strip can
 * scroll right is registered on each view creation and removed in onDestroyView. Choosing stock is
 * reported through listener.
 */
package com.sollenex.android.stock.fund;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.utils.StatusBarHelper;
import com.sollenex.android.commonui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.stock.MultiRankListFragment;
import com.sollenex.temp.BaseFragment;

import org.jetbrains.annotations.NotNull;

public class FundCenterFragment extends BaseFragment {
    private Fragment[] fragments;
    private String[] tabTitles;
    private SwitchSwipeEnableViewPager pager;

    private FragmentPagerAdapter pagerAdapter;
    private TabPageIndicator tabIndicator;
    private View rootView;
    private View indicatorShadow;
    private ViewTreeObserver.OnScrollChangedListener indicatorScrollListener;
    public FundTabFragment.OnTypeChangeListener listener;

    public void setListener(FundTabFragment.OnTypeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. When reused, it is first removed from
        // its old parent, because a view attached to one parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fund_center_fragment, container, false);
            pager = (SwitchSwipeEnableViewPager) rootView.findViewById(R.id.pager);
            tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
            indicatorShadow = rootView.findViewById(R.id.indicator_shadow);
            tabIndicator.setTextHorizontalMargin((int) DisplayUtils.dp2px(10.0F));
            rootView.findViewById(R.id.page_type_stock).setSelected(false);
            rootView.findViewById(R.id.page_type_fund).setSelected(true);
            rootView.findViewById(R.id.page_type_stock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the stock button reports a change; the fund button is already selected
                    // here and gets no click handler.
                    if (listener != null) {
                        listener.onTypeChanged("type_stock");
                    }
                }
            });
            pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(pager);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each page change is tracked with the tab name for positions 0 to 3; any
                    // other position is tracked without a tab property.
                    TrackEvent event = new TrackEvent(2800, 111);
                    if (position == 0) {
                        event.addProperty("tab", "一周热销");
                    } else if (position == 1) {
                        event.addProperty("tab", "业绩排行");
                    } else if (position == 2) {
                        event.addProperty("tab", "指数排行");
                    } else if (position == 3) {
                        event.addProperty("tab", "QD排行");
                    }
                    EventTracker.track(event);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // A new listener is registered each time the view is handed out and removed in
        // onDestroyView, so one is attached per view lifetime.
        indicatorScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // canScrollHorizontally(1) is true while more tabs lie past the right edge, and
                // the shadow is shown then and hidden otherwise. It only flips between VISIBLE and
                // INVISIBLE, so a shadow set to GONE stays gone.
                boolean horizontalScroll = tabIndicator.canScrollHorizontally(1);
                if (indicatorShadow.getVisibility() == View.VISIBLE) {
                    if (!horizontalScroll) {
                        indicatorShadow.setVisibility(View.INVISIBLE);
                    }
                } else if (indicatorShadow.getVisibility() == View.INVISIBLE) {
                    if (horizontalScroll) {
                        indicatorShadow.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        tabIndicator.getViewTreeObserver().addOnScrollChangedListener(indicatorScrollListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (indicatorScrollListener != null) {
            tabIndicator.getViewTreeObserver().removeOnScrollChangedListener(indicatorScrollListener);
            indicatorScrollListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initNavBar();
    }


    private void initNavBar() {
        View navBar = rootView.findViewById(R.id.quotes_center_nav_bar);
        ViewGroup.LayoutParams params = navBar.getLayoutParams();
        // The height is the status bar plus the title bar, and the top padding equals the status
        // bar height, so the bar's content sits below the status bar.
        params.height = StatusBarHelper.getStatusBarHeight(getContext()) + DisplayUtils.getTitleBarHeight(getContext());
        navBar.setLayoutParams(params);
        navBar.setPadding(0, StatusBarHelper.getStatusBarHeight(getContext()), 0, 0);

        navBar.findViewById(R.id.action_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecentTalkActivity.class);
                startActivity(intent);
            }
        });

        navBar.findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), USearchActivity.class);
                startActivityWithAnimation(intent, R.anim.pop_in, R.anim.default_fade_out);
                TrackEvent trackEvent = new TrackEvent(2800, 23);
                EventTracker.track(trackEvent);
            }
        });

    }

    private void initTabs() {
        // The array needs at least four titles, because indices 1 to 3 name the rank lists.
        tabTitles = getResources().getStringArray(R.array.quotes_center_fund_types);
        fragments = new Fragment[]
                {
                        new FundSaleListFragment(),
                        MultiRankListFragment.newInstance("yield", tabTitles[1]),
                        MultiRankListFragment.newInstance("zsph", tabTitles[2]),
                        MultiRankListFragment.newInstance("qdph", tabTitles[3])
                };
        // Tracks the first tab, which opens without a page change.
        TrackEvent event = new TrackEvent(2800, 25);
        event.addProperty("tab", tabTitles[0]);
        EventTracker.track(event);
    }

    public void setUnreadCount(String unreadCount) {
        DisplayUtils.showUnreadCount(unreadCount, (ImageView) findViewByIdSafe(R.id.unread_count));
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The count follows tabTitles, and the modulo keeps the index inside fragments; with
            // five titles, position 4 would get fragments[0].
            return fragments[position % fragments.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
