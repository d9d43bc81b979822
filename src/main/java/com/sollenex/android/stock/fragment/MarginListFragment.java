/*
 * Shows a sortable, refreshable table of margin data for one exchange area and one type, either
 * "financing" or any other value, which gives the short-side columns. Both values come from the
 * arguments that newInstance stores; onCreateView reads them and builds the sort-column list.
 * onViewCreated then wires the table, picks a page size and sends the first request. Header taps,
 * pull-to-refresh and load-more all change page, sortKey or sortOrder and then call requestData.
 * handleData writes each response into the shared margins list and finishLoading redraws the
 * table. The loading flag stops refresh and load-more from starting a second request while one is
 * running.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.HkMarginFinancingAdapter;
import com.sollenex.android.stock.adapter.HkMarginTradingAdapter;
import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.Stock;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MarginListFragment extends BaseFragment {

    /**
     * Column indices that double as sort-option keys. The long columns and the short columns share
     * 3 to 5 because initSortOptions adds only one of the two sets.
     */
    private static final int COL_SYMBOL = 0;
    private static final int COL_SHORT_PERCENT = 1;
    private static final int COL_MAINTAIN_PERCENT = 2;
    private static final int COL_LONG_INITIAL_MARGIN = 3;
    private static final int COL_LONG_MAINTAIN_MARGIN = 4;
    private static final int COL_LONG_OVERNIGHT_MARGIN = 5;
    private static final int COL_SHORT_MARGIN = 3;
    private static final int COL_SHORT_MAINTAIN_MARGIN = 4;
    private static final int COL_SHORT_OVERNIGHT_MARGIN = 5;
    private static final int COL_SHORT_FEE_RATE = 6;
    private static final int COL_SHORT_AVAILABLE = 7;

    private String exchangeArea;
    private String type;
    private boolean loading = false;
    private boolean footerShown = false;
    /**
     * This is the list handed to the adapter in setupTable. handleData changes it in place, and
     * the row click listener reads it to build the stock list.
     */
    private ArrayList<MarginInfo> margins = new ArrayList<>();

    private RefreshableScrollTable scrollTable;
    private ScrollableTableAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * "percent" is registered under COL_MAINTAIN_PERCENT, so the table starts sorted by column 2,
     * descending.
     */
    private final String defaultSortKey = "percent";
    private String sortKey = defaultSortKey;

    private final String defaultSortOrder = "desc";
    private String sortOrder = defaultSortOrder;
    private int page = 1;
    private int pageSize;

    private List<Map.Entry<Integer, String>> sortOptions;

    private HkMarginFinancingAdapter financingAdapter = null;
    private HkMarginTradingAdapter shortAdapter = null;

    private com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            loadNextPage();
        }

        @Override
        public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            reload();
        }
    };

    private ScrollableTable.HeaderClickListener headerClickListener = new ScrollableTable.HeaderClickListener() {
        @Override
        public void onClick(int pos, View view) {
            // sendPageEvent must run before setSortByIndex. It compares the tapped column with the
            // current sort column. For example, if the sort is on "percent" (index 2) with "desc",
            // tapping 2 switches the order to "". Tapping 4 sets "desc" and only then moves the
            // key.
            sendPageEvent(pos);
            setSortByIndex(pos);
            // A new sort always restarts from page 1, and the adapter is told the new column and
            // order so it can redraw the header.
            page = 1;
            configurePageSize();
            requestData();
            if (adapter instanceof HkMarginFinancingAdapter) {
                ((HkMarginFinancingAdapter) adapter).setSortState(getSortIndex(), sortOrder);
            } else if (adapter instanceof HkMarginTradingAdapter) {
                ((HkMarginTradingAdapter) adapter).setSortState(getSortIndex(), sortOrder);
            }
            scrollTable.refreshHeader();
        }
    };

    private ScrollableTable.RowClickListener rowClickListener = new ScrollableTable.RowClickListener() {
        @Override
        public void onClick(int position) {
            // Every non-null MarginInfo loaded so far goes into the list, so the opened screen can
            // move through all of them from the tapped position. The event is tracked even when
            // the list is empty.
            if (position > margins.size()) return;
            if (margins != null && margins.size() > 0) {
                final ArrayList<Stock> stocks = new ArrayList<>();
                Stock stock;
                for (MarginInfo marginInfo : margins) {
                    if (marginInfo != null) {
                        stock = new Stock(marginInfo.getName(), marginInfo.getSymbol());
                        stocks.add(stock);
                    }
                }
                final Intent intent = IntentHelper.buildStockListIntent(getContext(), stocks, position);
                intent.putExtra("extra_come_from_type", RouteCodeUtil.getSecondaryCode());
                startActivity(intent);
            }
            EventTracker.track(new TrackEvent(2802, 2));
        }
    };

    /**
     * The two strings go into the argument Bundle and are only read back in initSortOptions.
     */
    public static MarginListFragment newInstance(String exchangeArea, String type) {
        MarginListFragment fragment = new MarginListFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_EXCHANGE_AREA", exchangeArea);
        args.putString("EXTRA_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs here so that sortOptions exists before setupTable calls getSortIndex. The
        // returned view is fetched again with getView() in setupTable.
        initSortOptions();
        RefreshableScrollTable scrollTable = new RefreshableScrollTable(inflater.getContext());
        return scrollTable;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupTable must come first, because configurePageSize and the request callbacks use
        // refreshLayout and scrollTable, which it assigns.
        setupTable();
        configurePageSize();
        requestData();
    }

    /**
     * In paging mode each request asks for 20 rows and load-more is switched off. Otherwise it
     * asks for 60 rows, and load-more stays as handleData last set it.
     */
    private void configurePageSize() {
        if (isPagingEnabled()) {
            pageSize = 20;
            refreshLayout.setEnableLoadMore(false);
        } else {
            pageSize = 60;
        }
    }

    /**
     * Maps the current sortKey to its column. If the key is not found in sortOptions, it falls
     * back to column 1.
     */
    private int getSortIndex() {
        int sortByKeyIndex = 1;
        for (int i = 0; i < sortOptions.size(); i++) {
            if (sortOptions.get(i).getValue().equals(sortKey)) {
                sortByKeyIndex = sortOptions.get(i).getKey();
                break;
            }
        }
        return sortByKeyIndex;
    }

    /**
     * An index with no entry leaves sortKey unchanged.
     */
    private void setSortByIndex(int index) {
        for (Map.Entry<Integer, String> entry : sortOptions) {
            if (entry.getKey() == index) {
                sortKey = entry.getValue();
                break;
            }
        }
    }

    /**
     * Tapping the current sort column switches sortOrder between "desc" and "". Any other value,
     * or a different column, resets it to "desc". The new order is returned and is also kept in
     * the field.
     */
    public String sendPageEvent(int position) {
        if (getSortIndex() == position) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "";
            } else if ("".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = "desc";
            }
        } else {
            sortOrder = "desc";
        }
        return sortOrder;
    }

    /**
     * Arguments are read here rather than in onCreate. If there are no arguments, type stays null
     * and the short-side columns are used.
     */
    private void initSortOptions() {
        if (getArguments() != null) {
            exchangeArea = getArguments().getString("EXTRA_EXCHANGE_AREA");
            type = getArguments().getString("EXTRA_TYPE");
        }
        sortOptions = new ArrayList<>();
        sortOptions.add(new AbstractMap.SimpleEntry<>(COL_SYMBOL, "symbol")); // 股票名称
        sortOptions.add(new AbstractMap.SimpleEntry<>(COL_SHORT_PERCENT, "current")); // 当前
        sortOptions.add(new AbstractMap.SimpleEntry<>(COL_MAINTAIN_PERCENT, "percent"));
        if ("financing".equals(type)) {
            sortOptions.add(new AbstractMap.SimpleEntry<>(COL_LONG_INITIAL_MARGIN, "long_initial_margin")); // 融资保证金率
            sortOptions.add(new AbstractMap.SimpleEntry<>(COL_LONG_MAINTAIN_MARGIN, "long_maintenance_margin")); // 维持融资
            sortOptions.add(new AbstractMap.SimpleEntry<>(COL_LONG_OVERNIGHT_MARGIN, "overnight_margin")); // 留仓保证金率
        } else {
            sortOptions.add(new AbstractMap.SimpleEntry<>(COL_SHORT_MARGIN, "short_margin")); // 融券保证金率
            sortOptions.add(new AbstractMap.SimpleEntry<>(COL_SHORT_MAINTAIN_MARGIN, "short_maintenance_margin")); // 融券维持保证金
            sortOptions.add(new AbstractMap.SimpleEntry<>(COL_SHORT_OVERNIGHT_MARGIN, "short_overnight_margin")); // 融券留仓保证金
            sortOptions.add(new AbstractMap.SimpleEntry<>(COL_SHORT_FEE_RATE, "short_fee_rate")); // 融券费率
            sortOptions.add(new AbstractMap.SimpleEntry<>(COL_SHORT_AVAILABLE, "short_available")); // 融券可售
        }
    }

    private void setupTable() {
        scrollTable = (RefreshableScrollTable) getView();
        scrollTable.setHeaderClickListener(headerClickListener);
        scrollTable.setRowClickListener(rowClickListener);
        refreshLayout = scrollTable.getSmartRefreshLayout();
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        setupDivider();
        // The adapter is built with the starting sort state so the header shows it from the first
        // draw.
        int sortIndex = getSortIndex();
        if ("financing".equals(type)) {
            // 融资
            financingAdapter = new HkMarginFinancingAdapter(margins, sortIndex, sortOrder);
            adapter = financingAdapter;
        } else {
            // 融券
            shortAdapter = new HkMarginTradingAdapter(margins, sortIndex, sortOrder);
            adapter = shortAdapter;
        }
        scrollTable.setTableAdapter(adapter);
    }

    /**
     * This only acts in paging mode. The footer tip is added once for each fragment instance, even
     * across reloads, because footerShown is never reset.
     */
    private void showEndTip() {
        if (isPagingEnabled()) {
            refreshLayout.setEnableLoadMore(false);
            if (!footerShown) {
                scrollTable.setFooter(R.layout.hk_stock_meet_the_requirement_tip);
                footerShown = true;
            }
        }
    }

    private void setupDivider() {
        ShapeDrawable decorationDrawable = new ShapeDrawable(new RectShape());
        // This gives a one-pixel line in the theme's toolbar line color, drawn between rows.
        decorationDrawable.setIntrinsicHeight(1);
        decorationDrawable.getPaint().setColor(DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(decorationDrawable);
        scrollTable.addItemDecoration(itemDecoration);
    }

    /**
     * This is true only when exchangeArea equals the empty string, ignoring case, and no account
     * is logged in. A null exchangeArea gives false.
     */
    private boolean isPagingEnabled() {
        return "".equalsIgnoreCase(exchangeArea) && !isLoggedIn();
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    private void loadNextPage() {
        // The guard keeps page from moving while a request is still running.
        if (loading) return;
        page++;
        requestData();
    }

    private void reload() {
        if (loading) return;
        page = 1;
        requestData();
    }

    private boolean isFirstPage() {
        return page == 1;
    }

    private void requestData() {
        loading = true;
        // Each request sends the current sort, page and pageSize, so every change to those must be
        // made before this call.
        ApiManager.getHttpClient().getMarginList(exchangeArea, sortKey, sortOrder, page, pageSize, type, new ClientCallback<ArrayList<MarginInfo>>(this) {

            @Override
            public void onSuccess(ArrayList<MarginInfo> result) {
                loading = false;
                handleData(result);
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                loading = false;
                // A failed load-more steps the page back, so the next one asks for it again.
                if (!isFirstPage()) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                updateEmptyView();
                ToastUtils.showError(exception, true);
            }
        });
    }

    private void handleData(ArrayList<MarginInfo> result) {
        // A null result returns before any change to the list, the empty view or the refresh
        // indicators.
        if (result == null) return;
        if (isPagingEnabled()) {
            // In paging mode the first page replaces the rows and later pages are appended, with
            // no end-of-data check.
            if (isFirstPage()) margins.clear();
            margins.addAll(result);
        } else {
            // Outside paging mode, page 1 resets the end-of-data state. After that, any empty page
            // stops load-more: for example, an empty page 3 leaves page at 3 and marks no more
            // data.
            if (isFirstPage()) {
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
                margins.clear();
            }
            if (result.isEmpty()) {
                refreshLayout.setNoMoreData(true);
                refreshLayout.setEnableLoadMore(false);
            } else {
                margins.addAll(result);
            }
        }
        updateEmptyView();
        finishLoading();
    }

    private void finishLoading() {
        // Both finish calls are made because the caller does not track whether a refresh or a
        // load-more started the request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        scrollTable.notifyDataChanged();
        showEndTip();
    }

    private void updateEmptyView() {
        // The empty view follows the whole accumulated list, not the last response.
        scrollTable.setEmptyVisible(margins.isEmpty());
    }
}
