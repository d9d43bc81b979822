/*
 * Shows ranking lists in a tabbed pager, one LoadingMoreListView per page, each keyed by a period
 * string from RankPageAdapter and filled by the presenter that createRankPresenter makes. Loads
 * start after the first layout, on load-more, on page selection when a page has nothing yet, and
 * on a filter change. Each answer comes back through showRank, which maps the period to its page.
 * The filter popup switches the presenter's rank type, resets every list and reloads the current
 * page.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.commonui.widget.LoadingMoreListView;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.trade.adapter.RankPageAdapter;
import com.sollenex.android.trade.adapter.SpRankListAdapter;
import com.sollenex.android.trade.contract.SpRankContract;
import com.sollenex.android.trade.live.RequestRetryLimiter;
import com.sollenex.android.trade.model.SpRank;
import com.sollenex.android.trade.view.FilterPopupWindow;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SpRankFragment extends PresenterFragment implements AdapterView.OnItemClickListener,
        LoadingMoreListView.OnLoadMoreListener, SpRankContract.SpRankView, FilterPopupWindow.OnFilterSelectedListener {

    private TabPageIndicator tabIndicator;
    private SNBViewPager viewPager;
    private RankPageAdapter pagerAdapter;
    /**
     * Added to the pager in onViewCreated and removed in onDestroy.
     */
    private PageChangeListener pageChangeListener = new PageChangeListener();

    private View filterView;
    private TextView filterText;
    private FilterPopupWindow filterPopup;

    /**
     * Shown as the choices in the filter popup; filterLabels holds the short label displayed after
     * the choice at the same index.
     */
    private final String[] rankTitles = new String[]{"总榜", "我关注的"};
    private final String[] filterLabels = new String[]{"总榜", "关注"};

    public static SpRankFragment newInstance() {
        return new SpRankFragment();
    }

    @Override
    public Presenter createPresenter() {
        return createRankPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_sp_rank, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabIndicator = (TabPageIndicator) findViewByIdSafe(R.id.rank_tab_indicator);
        viewPager = (SNBViewPager) findViewByIdSafe(R.id.rank_view_pager);

        filterView = findViewByIdSafe(R.id.rank_filter);
        filterText = (TextView) findViewByIdSafe(R.id.rank_filter_text);

        pagerAdapter = new RankPageAdapter(getActivity(), this, this);

        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // Keeps every page attached, since getListViewAt finds a page's list by its child index in
        // the pager.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(pageChangeListener);

        // 加载数据 (once the first layout has made the pages that the answer fills)
        viewPager.post(() -> ((SpRankContract.SpRankPresenter) presenter).loadRank(pagerAdapter.getPeriod(0), false));

        filterPopup = new FilterPopupWindow(getActivity(), rankTitles);
        filterPopup.setOnFilterSelectedListener(this);

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the popup below the filter view, shifted left by 20 dp converted to
                // pixels.
                filterPopup.showAsDropDown(filterView, (int) -DisplayUtils.dpToPx(20.0F), 0);
            }
        });
    }

    public SpRankContract.SpRankPresenter createRankPresenter() {
        // createPresenter delegates here; the fragment passes itself as the view that receives
        // showRank.
        return new RequestRetryLimiter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onViewCreated and relies on viewPager having been assigned
        // there.
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void showRank(String period, int type, List<SpRank> rankList) {
        // A null list is dropped before the list's loading state is ended.
        if (rankList == null) return;
        SpRankListAdapter adapter = getAdapterByPeriod(period);
        int pos = pagerAdapter.getPositionByPeriod(period);
        LoadingMoreListView listView = getListViewAt(pos);
        // Fewer than 20 items, or type 5, clears the no-more text; for example 12 items of type 1
        // clear it, while 20 items of type 1 leave it.
        if (rankList.size() < 20 || type == 5) {
            listView.setNoMoreText("");
        }
        listView.finishLoading();
        // The first answer for a page creates its adapter; later answers reuse it, found through
        // the list's wrapped adapter.
        if (adapter == null) {
            adapter = new SpRankListAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        // The flag passed is true for rank type 1 or less and false above that.
        adapter.setData(rankList, type <= 1);
        // With no rows, the page's own empty view is attached to the list.
        if (adapter.getCount() == 0) {
            listView.setEmptyView(viewPager.getChildAt(pos).findViewById(R.id.sp_live_rank_empty_view));
        }
    }

    private SpRankListAdapter getAdapterByPeriod(String period) {
        int pos = pagerAdapter.getPositionByPeriod(period);
        return getAdapterAt(pos);
    }

    private SpRankListAdapter getAdapterAt(int pos) {
        ListAdapter listAdapter = getListViewAt(pos).getAdapter();
        if (listAdapter != null) {
            // The cast assumes the list wraps its adapter in a HeaderViewListAdapter, so the rank
            // adapter is taken out of that wrapper.
            return (SpRankListAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        return null;
    }

    private LoadingMoreListView getListViewAt(int pos) {
        // Each page's list is the first child of the page view at that index in the pager.
        return (LoadingMoreListView) ((ViewGroup) viewPager.getChildAt(pos)).getChildAt(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SpRank rank = (SpRank) parent.getAdapter().getItem(position);
        // A null item is ignored; otherwise the rank's symbol is passed to CubeActivity.
        if (rank == null) return;
        Intent intent = new Intent(getActivity(), CubeActivity.class);
        intent.putExtra("extra_cube_symbol", rank.getSymbol());
        startActivity(intent);
    }

    @Override
    public void onLoadMore(LoadingMoreListView listView) {
        // The page is found as the list's parent among the pager's children, then its period is
        // loaded with the second argument false.
        View parent = (View) listView.getParent();
        int pos = viewPager.indexOfChild(parent);
        ((SpRankContract.SpRankPresenter) presenter).loadRank(pagerAdapter.getPeriod(pos), false);
    }

    @Override
    public void onFilterSelected(String label, int index) {
        // Index 0 selects rank type 1, any other index type 0.
        if (index == 0) {
            ((SpRankContract.SpRankPresenter) presenter).setRankType(1);
        } else {
            ((SpRankContract.SpRankPresenter) presenter).setRankType(0);
        }
        filterText.setText(filterLabels[index]);
        // Every list is reset, but only the current page is reloaded here, with the second
        // argument true; other pages depend on onPageSelected.
        refreshAllTabs();
        String period = pagerAdapter.getPeriod(viewPager.getCurrentItem());
        ((SpRankContract.SpRankPresenter) presenter).loadRank(period, true);

        EventTracker.track(3405, 10);
    }

    private void refreshAllTabs() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            getListViewAt(i).reset();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closes the filter popup when the fragment is hidden, so it does not stay over another
        // screen.
        if (hidden && filterPopup != null) filterPopup.dismiss();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            SpRankListAdapter adapter = null;
            // A page not yet laid out can make the lookup throw; that case is treated like a page
            // without an adapter.
            try {
                adapter = getAdapterAt(position);
            } catch (Exception e) {
                // adapter stays null, exception ignored
            }
            String period = pagerAdapter.getPeriod(position);
            // Loads when the page has no adapter, has no rows, or the presenter reports index 0
            // for its period.
            if (adapter == null || adapter.getCount() == 0
                    || ((SpRankContract.SpRankPresenter) presenter).findRankIndex(period) == 0) {
                ((SpRankContract.SpRankPresenter) presenter).loadRank(period, false);
            }
            EventTracker.track(3405, 9);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
}
