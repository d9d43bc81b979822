/*
 * Shows combined search results: up to three matching users and up to three stocks in a list
 * header, above a paged, sortable list of statuses. doSearch resets paging and sort and asks the
 * CompositeSearchPresenter for page 1. Results arrive through onSearchResult, which rebuilds the
 * header sections only for a fresh query and then hands the statuses to renderStatusList, which
 * clears or appends them and advances page. Scrolling to the bottom requests the next page once
 * page is above 1, and picking a sort item restarts at page 1 with the scroll position saved for
 * restoring. Two local broadcast receivers, alive from onCreate to onDestroy, update follow flags
 * in the kept userList and stockList and redraw those sections.
 */
package com.sollenex.android.common.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.model.SearchMeta;
import com.sollenex.android.common.search.adapter.StatusSearchAdapter;
import com.sollenex.android.common.search.presenter.CompositeSearchPresenter;
import com.sollenex.android.common.search.view.StockSearchView;
import com.sollenex.android.common.search.view.UserSearchView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class CompositeSearchFragment extends BaseSearchFragment {

    /**
     * Passed to every UserSearchView through setFromContext.
     */
    public static final String CLASS_NAME = "com.sollenex.android.common.search.CompositeSearchFragment";
    /**
     * Next page to request. doSearch and a sort change reset it to 1, and renderStatusList adds
     * one after each non-empty batch, so a value above 1 means the current query already has a
     * first page.
     */
    private int page = 1;

    @BindView(R.id.list)
    RecyclerView listView;

    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;
    /**
     * Handed to StatusUtils.trackExposure on every scroll; its contents are managed by that
     * helper.
     */
    private LongSparseArray<Long> itemOffsets = new LongSparseArray<>();
    private StatusSearchAdapter statusAdapter;

    private View userResultView;
    private View stockResultView;
    private View contentTitleView;
    private View contentTitleDivider;
    private TextView orderTextView;

    private View loadingView;
    /**
     * Tag of the selected sort menu item, sent to the presenter with every search; it starts as
     * "1".
     */
    private String sortType;
    private String sortName;
    /**
     * Read from the extra_show_content argument; when true, the user and stock sections and the
     * content title are kept hidden.
     */
    private boolean showContent;

    /**
     * Built lazily on first open and reused; doSearch sets it to null so the next open rebuilds it
     * with the selection matching the reset sortType.
     */
    private PopupWindow orderMenu;

    private View headerView;
    private View rootView;

    /**
     * Last lists drawn in the header, kept so the broadcast receivers can change follow state and
     * redraw; set to null whenever their section is hidden.
     */
    private ArrayList<Stock> stockList;
    private ArrayList<User> userList;

    @Override
    public Presenter createPresenter() {
        return buildPresenter();
    }

    public CompositeSearchPresenter buildPresenter() {
        // The presenter gets this fragment and the keyword as it stands at the moment of the call.
        return new CompositeSearchPresenter(this, keyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view reuses the same bindings, adapter and
        // header instead of building them again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_search_new, container, false);
        ButterKnife.bind(this, rootView);
        initViews(rootView);

        return rootView;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        // Pull-to-refresh is off; only bottom load-more is used, and auto load-more fires it when
        // the list reaches its end.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);

        statusAdapter = new StatusSearchAdapter(getActivity());
        statusAdapter.setHighlight(true);
        statusAdapter.setKeyword(keyword);
        statusAdapter.setCompact(true);
        listView.setAdapter(statusAdapter);

        // The header holds the user, stock and content-title sections; as an adapter header it
        // scrolls with the statuses and adds to the adapter's header count.
        headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.header_composite_search, listView, false);
        statusAdapter.addHeaderView(headerView);

        statusAdapter.setOnItemClickListener(this::onStatusItemClick);

        // The cast picks the OnLoadMoreListener overload for the method reference.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // listView becomes null once the ButterKnife bindings are cleared, so scroll
                // callbacks after that do nothing.
                if (listView == null)
                    return;

                TrackEvent te = new TrackEvent(2200, 14);

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int headerCount = statusAdapter.getHeaderLayoutCount();

                // Each scroll passes the visible layout range and header count, with the shared
                // offsets and a new TrackEvent, to the exposure helper.
                StatusUtils.trackExposure(firstVisibleItemPosition, lastVisibleItemPosition, headerCount, itemOffsets, statusAdapter, te);
            }
        });

        loadingView = rootView.findViewById(R.id.rl_loading);

        userResultView = headerView.findViewById(R.id.ll_user_result_view);
        stockResultView = headerView.findViewById(R.id.ll_stock_result_view);
        contentTitleView = headerView.findViewById(R.id.ll_content_title);
        orderTextView = headerView.findViewById(R.id.tv_order);
        orderTextView.setText(sortName);
        orderTextView.setOnClickListener(this::onOrderClick);

        contentTitleDivider = headerView.findViewById(R.id.v_content_title_divider);

        // Hidden from the start; renderStatusList also never shows the content title again while
        // showContent is true.
        if (showContent) {
            contentTitleView.setVisibility(View.GONE);
            contentTitleDivider.setVisibility(View.GONE);
        }
        bindTouchListener(listView);
    }

    private void onStatusItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The click position indexes the adapter's data list directly.
        Status status = (Status) adapter.getData().get(position);
        if (status == null)
            return;

        if (listener != null) {
            listener.onSearchTabEvent(1, 5, String.valueOf(status.getStatusId()));
        }

        openStatusDetail(status);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        Logger.logger.d("onLoadMore mKeyword = " + keyword + " mPage = " + page);
        // Example: after the first page renders, page is 2, so reaching the bottom requests page 2
        // with loadMore true and savePosition false. At page 1 no request is made and the footer
        // is closed at once with no delay.
        if (page > 1) {
            ((CompositeSearchPresenter) presenter).search(keyword, page, 10, sortType, true, false);
        } else {
            refreshLayout.finishLoadMore(0);
        }

    }

    private void onOrderClick(View v) {
        showOrderMenu();
        ((USearchActivity) getActivity()).initCustomTitle();
    }

    /**
     * Returning false leaves every touch to the popup's normal handling, so outside taps still
     * dismiss it.
     */
    private static boolean onOrderTouch(View v, MotionEvent event) {
        return false;
    }

    private void openStatusDetail(Status status) {
        String newsUrl = null;
        // Only the first quote card's target URL counts. A URL ending in .pdf or .PDF, or any
        // non-empty URL while the native-news preference (default true) is off, opens through
        // StatusUtils.openStatusLink; otherwise the detail screen opens with the URL as an extra.
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
            newsUrl = status.getQuoteCards().get(0).getTargetUrl();
            boolean nativeNews = AppPreferences.getNativeNews(true);
            if (!TextUtils.isEmpty(newsUrl) && (newsUrl.matches("^.*?\\.(pdf|PDF)$") || !nativeNews)) {
                StatusUtils.openStatusLink(status, getActivity(), "sstl");
                return;
            }
        }
        Intent intent = new Intent(getContext(), StatusDetailActivity.class);
        // The whole status is parcelled only when its user id is not positive; otherwise only the
        // id is sent.
        if (status.getUser().getUserId() <= 0) {
            intent.putExtra("status", status);
        }
        intent.putExtra("status_id", status.getStatusId());
        intent.putExtra("extra_source", "sstl");
        if (!TextUtils.isEmpty(newsUrl)) {
            intent.putExtra("extra_news_url", newsUrl);
        }
        // Request code 100 is matched in onActivityResult to merge updated counts back into the
        // list.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.logger.d("onViewCreated this = " + this + " mPresenter = " + presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each creation starts from sort type "1" and its label; doSearch repeats the same reset.
        sortType = "1";
        sortName = "默认排序";

        Bundle bundle = getArguments();
        Logger.logger.d("onCreate bundle = " + bundle);
        if (bundle != null) {
            keyword = bundle.getString("extra_keyword");
            showContent = bundle.getBoolean("extra_show_content");
        }
        Logger.logger.d("onCreate mKeyword = " + keyword);

        // Both receivers are registered here and unregistered in onDestroy, so they stay active
        // across view recreation for the whole fragment lifetime.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_follow_status_update");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(userFocusReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.sollenex.android.action.followStock");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stockFocusReceiver, filter1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userFocusReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stockFocusReceiver);
    }

    private BroadcastReceiver userFocusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新用户关注状态
            Logger.logger.d("mUserFocusStateChangeReceiver onReceive intent = " + intent);
            // The first user with the same id gets the broadcast follow flag, then the section is
            // redrawn with null meta, which leaves the more link as it was and logs no exposure
            // event.
            User user = intent.getParcelableExtra("extra_user");
            if (user == null)
                return;

            if (userList == null || userList.size() == 0)
                return;

            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getUserId() == user.getUserId()) {
                    userList.get(i).setFollowing(user.isFollowing());
                    break;
                }
            }

            renderUserView(userList, null);
        }
    };

    private BroadcastReceiver stockFocusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新股票关注状态
            Logger.logger.d("mStockFocusStateChangeReceiver onReceive intent = " + intent);
            // A missing extra_followed counts as not followed; the first stock with an equal
            // symbol gets the flag before the section is redrawn without meta.
            String code = intent.getStringExtra("extra_symbol");
            boolean focus = intent.getBooleanExtra("extra_followed", false);

            if (code == null)
                return;

            Logger.logger.d("code = " + code + " focus = " + focus);
            if (stockList == null || stockList.size() == 0) {
                return;
            }

            for (int i = 0; i < stockList.size(); i++) {
                if (code.equals(stockList.get(i).getSymbol())) {
                    stockList.get(i).setFollowed(focus);
                    break;
                }
            }
            renderStockView(stockList, null);

        }
    };

    private void showOrderMenu() {
        // Each child tag holds a sort type; tagged children are preselected when the tag equals
        // the current sortType, and every TextView child gets the item click handler.
        if (orderMenu == null) {
            ViewGroup menuContainer = (ViewGroup) LayoutInflater
                    .from(getActivity()).inflate(R.layout.search_order_menu, null);
            orderMenu = new PopupWindow(menuContainer,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            orderMenu.setBackgroundDrawable(new ColorDrawable(0));
            orderMenu.setFocusable(true);
            orderMenu.setOutsideTouchable(true);
            orderMenu.setTouchInterceptor(CompositeSearchFragment::onOrderTouch);

            for (int i = 0; i < menuContainer.getChildCount(); i++) {
                View child = menuContainer.getChildAt(i);
                if (child instanceof TextView) {
                    TextView subMenu = (TextView) child;

                    if (subMenu.getTag() != null) {
                        subMenu.setSelected(subMenu.getTag().toString().equals(sortType));
                    }

                    subMenu.setOnClickListener(v -> onOrderItemClick(menuContainer, v));
                }
            }

        }

        // The menu drops down anchored below the sort label.
        orderMenu.showAsDropDown(orderTextView);

    }

    private void onOrderItemClick(ViewGroup menuContainer, View v1) {
        // Tapping the current choice does nothing and leaves the menu open.
        if (v1.isSelected()) {
            return;
        }

        // Selection is cleared on every child, TextView or not, before the new one is marked.
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            View child1 = menuContainer.getChildAt(i);
            child1.setSelected(false);
        }

        if (!(v1 instanceof TextView))
            return;

        TextView subMenu = (TextView) v1;
        subMenu.setSelected(true);
        // A clickable item must carry a tag here; a TextView without one throws
        // NullPointerException, unlike in showOrderMenu, which skips untagged items.
        sortType = subMenu.getTag().toString();
        sortName = subMenu.getText().toString();
        orderTextView.setText(sortName);
        // The request uses page 1 with loadMore false and savePosition true, so onSearchResult
        // keeps the user and stock header and renderStatusList clears the statuses and restores
        // the scroll position.
        page = 1;
        refreshLayout.setEnableLoadMore(true);
        ((CompositeSearchPresenter) presenter).search(keyword, page, 10, sortType, false, true);
        orderMenu.dismiss();

        // The saved position is what renderStatusList restores when a result arrives with
        // savePosition true.
        saveScrollPosition();

        TrackEvent te = new TrackEvent(2200, 22);
        te.addProperty("option_name", sortName);
        EventTracker.track(te);
    }

    private int savedOffset;
    private int savedFirstPosition;
    /**
     * On API 21+ it keeps the first visible position and that child's top minus the list's top
     * padding, e.g. top 40 with padding 16 gives 24, for scrollToPositionWithOffset; below 21 the
     * first visible position itself is stored in savedOffset and later passed to scrollToPosition.
     */
    private void saveScrollPosition() {
        if (Build.VERSION.SDK_INT >= 21) {
            savedFirstPosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleItem = listView.getChildAt(0);
            savedOffset = (firstVisibleItem == null) ? 0 : firstVisibleItem.getTop() - listView.getPaddingTop();
        } else {
            savedOffset = layoutManager.findFirstVisibleItemPosition();
        }
    }

    private void restoreScrollPosition() {
        if (Build.VERSION.SDK_INT >= 21) {
            layoutManager.scrollToPositionWithOffset(savedFirstPosition, savedOffset);
        } else {
            listView.scrollToPosition(savedOffset);
        }

    }

    @Override
    public void doSearch(String keyword) {
        // Returns when the fragment is not attached to an activity.
        if (!isAdded())
            return;

        // An empty keyword hides both the list and the empty view without searching; the loading
        // view is left as it is.
        if (TextUtils.isEmpty(keyword)) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            return;
        }

        listView.scrollToPosition(0);
        orderMenu = null;
        this.keyword = keyword;
        page = 1;
        statusAdapter.setKeyword(this.keyword);

        // Clears the no-more-data state left by the previous query's last page.
        refreshLayout.setNoMoreData(false);
        refreshLayout.setEnableLoadMore(true);

        // The sort goes back to type "1", matching onCreate, and the menu rebuilt later reflects
        // it.
        sortType = "1";
        sortName = "默认排序";
        orderTextView.setText(sortName);
        ((CompositeSearchPresenter) presenter).search(keyword, page, 10, sortType, false, false);
    }

    /**
     * Clears the list for a fresh search or a sort change, i.e. when loadMore is false or
     * savePosition is true; a plain load-more only appends. show tells whether the header has
     * users or stocks.
     */
    public void renderStatusList(ArrayList<Status> statusList, boolean loadMore, boolean show, boolean savePosition) {
        Logger.logger.d("renderStatusListView statusList = " + statusList);
        if (!loadMore || savePosition) {
            statusAdapter.getData().clear();
            statusAdapter.notifyDataSetChanged();

            if (listener != null)
                listener.onLoadStateChanged(true);
        }

        // An empty first page keeps the list visible with only the header when show is true,
        // hiding the content title; otherwise the empty view appears. Load-more is turned off
        // either way.
        if ((statusList == null || statusList.size() == 0) && !loadMore) {
            if (show) {
                contentTitleView.setVisibility(View.GONE);
                contentTitleDivider.setVisibility(View.GONE);
            } else {
                showEmptyView();
            }
            refreshLayout.finishLoadMore(0);
            refreshLayout.setEnableLoadMore(false);
            return;
        }
        // A non-empty first page shows the content title unless showContent is set.
        if (statusList != null && statusList.size() > 0 && !loadMore && !showContent) {
            contentTitleView.setVisibility(View.VISIBLE);
            contentTitleDivider.setVisibility(View.VISIBLE);
        }

        if (savePosition) {
            restoreScrollPosition();
        }

        if (statusList != null) {
            statusAdapter.appendStatuses(statusList);
            statusAdapter.notifyDataSetChanged();
        }

        // An empty or null batch ends load-more as not successful and turns it off. A non-empty
        // one advances page, e.g. page 2 returning ten statuses makes the next request page 3.
        if (statusList == null || statusList.size() == 0) {
            refreshLayout.finishLoadMore(false);
            refreshLayout.setEnableLoadMore(false);
        } else {
            page++;
            refreshLayout.finishLoadMore(0);
        }
    }

    private void renderStockView(ArrayList<Stock> stockList, @Nullable SearchMeta stockMeta) {
        // When hidden, the stockList field is cleared.
        if (stockList == null || stockList.size() <= 0 || showContent) {
            this.stockList = null;
            stockResultView.setVisibility(View.GONE);
            return;
        }

        // The container is rebuilt each time, so redraws from broadcasts do not duplicate rows.
        stockResultView.setVisibility(View.VISIBLE);

        this.stockList = stockList;;
        ViewGroup stockContainerView = stockResultView.findViewById(R.id.ll_stock_item_container);
        stockContainerView.removeAllViews();

        // At most three stocks are drawn; the last row's own divider is hidden, so five stocks
        // give three rows with no divider under the third.
        int count = Math.min(stockList.size(), 3);
        for (int i = 0; i < count; i++) {
            StockSearchView stockSearchView = new StockSearchView(getContext());
            stockSearchView.setHighlight(true, this.keyword);

            Stock stock = stockList.get(i);
            stockSearchView.setStock(stock);
            stockSearchView.setOnClickListener(v -> {
                onStockClick(stock, v);
            });

            stockContainerView.addView(stockSearchView);

            if (i == count - 1) {
                stockSearchView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }

        TextView moreView = stockResultView.findViewById(R.id.tv_search_stock_item);
        // Without meta, as on broadcast redraws, the more link keeps its previous state and no
        // exposure event is logged.
        if (stockMeta == null)
            return;
        // More exists when the reported max page is above the current page, e.g. page 1 of 4;
        // tapping it asks the listener to switch to tab 2.
        if (stockMeta.getMaxPage() > stockMeta.getPage()) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(this::onStockMoreClick);
        } else {
            moreView.setVisibility(View.GONE);
        }

        TrackEvent te = new TrackEvent(2200, 23);
        te.addProperty("type", "股票");
        te.addProperty("numbers", String.valueOf(count));
        EventTracker.track(te);
    }

    private void onStockClick(Stock stock, View v) {
        Intent intent = IntentHelper.buildStockIntent(getActivity(), stock);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_trace_source", stock.getTraceSource());

        intent.putExtra("extra_come_from_type", RouteCodeUtil.getUnknownCode());
        startActivityForResult(intent, 2);
        if (listener != null) {
            listener.onSearchTabEvent(1, 2, stock.getSymbol());
        }
    }

    private void onStockMoreClick(View v) {
        if (listener != null) {
            listener.onTabChanged(2);
        }
    }

    private void renderUserView(ArrayList<User> userList, @Nullable SearchMeta userMeta) {
        Logger.logger.d("renderUserView users = " + userList);
        // Also hidden when no activity is attached, since each row is built with getActivity().
        if (userList == null || userList.size() <= 0 || showContent || getActivity() == null) {
            this.userList = null;
            userResultView.setVisibility(View.GONE);
            return;
        }

        userResultView.setVisibility(View.VISIBLE);

        this.userList = userList;
        LinearLayout userContainerView = userResultView.findViewById(R.id.ll_user_item_container);
        userContainerView.removeAllViews();

        int count = Math.min(userList.size(), 3);
        for (int i = 0; i < count; i++) {
            User user = userList.get(i);

            UserSearchView userSearchView = new UserSearchView(getActivity());
            userSearchView.setHighlight(true, this.keyword);
            userSearchView.setShowFollowersCount(true);
            userSearchView.setFromContext(CLASS_NAME);
            userSearchView.setUser(user);
            userSearchView.setOnClickListener(v -> onUserClick(user, v));

            userContainerView.addView(userSearchView);

            // Separate divider views go only between entries, so three users give user, divider,
            // user, divider, user.
            if (i < count - 1) {
                View divider = LayoutInflater.from(getContext()).inflate(R.layout.divider, userContainerView, false);
                userContainerView.addView(divider);
            }
        }

        TextView moreView = userResultView.findViewById(R.id.tv_search_user_item);
        if (userMeta == null)
            return;
        if (userMeta.getMaxPage() > userMeta.getPage()) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(this::onUserMoreClick);
        } else {
            moreView.setVisibility(View.GONE);
        }

        TrackEvent te = new TrackEvent(2200, 23);
        te.addProperty("type", "用户");
        te.addProperty("numbers", String.valueOf(count));
        EventTracker.track(te);
    }

    private void onUserClick(User user, View v) {
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        startActivity(intent);

        if (listener != null) {
            listener.onSearchTabEvent(1, 3, String.valueOf(user.getUserId()));
        }
    }

    private void onUserMoreClick(View v) {
        if (listener != null) {
            listener.onTabChanged(3);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Loading hides both the empty layout and the list.
        emptyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }

    public void showContentView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        emptyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    public void showEmptyView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 returning result 5 is merged back; data must then carry back_status.
        if (requestCode == 100 && resultCode == 5) {
            Status status = data.getParcelableExtra("back_status");
            updateStatusInList(status);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds the row with the same status id, copies the counters and liked flag onto the existing
     * object and refreshes that row; a missing id changes nothing.
     */
    private void updateStatusInList(Status status) {
        if (statusAdapter == null)
            return;

        ArrayList<Status> timelineList = (ArrayList<Status>) statusAdapter.getData();
        for (int i = 0; i < timelineList.size(); i++) {
            Status oldStatus = timelineList.get(i);
            if (oldStatus.getStatusId() == status.getStatusId()) {
                oldStatus.setRetweetsCount(status.getRetweetsCount());
                oldStatus.setCommentsCount(status.getCommentsCount());
                oldStatus.setRewardUserCount(status.getRewardUserCount());
                oldStatus.setOffer(status.getOffer());
                oldStatus.setLikeCount(status.getLikeCount());
                oldStatus.setLiked(status.isLiked());
                oldStatus.setViewCount(status.getViewCount());
                statusAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void onSearchResult(SearchInfo info, boolean loadMore, boolean savePosition) {
        // A null result shows the empty view and reports the load state as false.
        if (info == null) {
            showEmptyView();
            if (listener != null)
                listener.onLoadStateChanged(false);
            return;
        }

        if (!loadMore) {
            statusAdapter.getData().clear();
            statusAdapter.notifyDataSetChanged();
        }

        ArrayList<Status> statusList = info.getStatusList();
        ArrayList<User> userList = info.getUserList();
        ArrayList<Stock> stockList = info.getStockList();

        // Header sections are rebuilt only for a new query, not for load-more or a sort change.
        if (!loadMore && !savePosition) {
            renderUserView(userList, info.getUserMeta());
            renderStockView(stockList, info.getStockMeta());
        }

        // Example: no statuses but two users gives show true, so the list stays visible with only
        // the header instead of the empty view.
        boolean show = (userList != null && userList.size() != 0) || (stockList != null && stockList.size() != 0);
        renderStatusList(statusList, loadMore, show, savePosition);
        if (listener != null)
            listener.onLoadStateChanged(true);
    }
}
