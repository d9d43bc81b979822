/*
 * Shows a paged ranking of quotes for the "pre" tab or any other type, loaded from
 * getUsExtRankList 50 rows at a time and sorted on the "current" or "percent" column. The
 * constructor sets up the sort state, binds the views and requests page 1. Pull-to-refresh, taps
 * on the sort headers, and onShow when the list is empty all reload; load-more asks for the next
 * page. requestSeq and loading coordinate overlapping requests so that only the reply to the
 * newest request is applied. That reply updates the title dates through RankDateListener, the list
 * and adapter, hasMore and the refresh layout.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.widget.ListDividerDecoration;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockQuoteAdapter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * 美股个股盘前/盘后行情排行榜
 */
public class StockRankView implements View.OnClickListener {

    private TextView priceTitleView;
    private TextView percentTitleView;
    private View emptyView;
    private FrameLayout contentLayout;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private StockQuoteAdapter quoteAdapter;
    private List<StockQuote> quoteList;
    private String tabType;
    private Context context;

    /**
     * Becomes false once a page returns fewer than pageSize rows; it gates load-more and the
     * footer.
     */
    private boolean hasMore;
    /**
     * Last page number applied from a reply; loadNextPage asks for pageIndex + 1 unless a refresh
     * is pending.
     */
    private int pageIndex;
    /**
     * While true, the next request asks for pageIndex itself and its reply replaces the list
     * instead of appending. Every applied reply clears it, including a failure.
     */
    private boolean isRefreshing;
    private String sortColumn;
    private String sortOrder;
    /**
     * Must be set before the first reply with data arrives, because showRankData calls it without
     * a null check.
     */
    private RankDateListener dateListener;
    private final String descOrder = "desc";
    private final String ascOrder = "asc";
    private final String defaultOrder = descOrder;
    private final String currentColumn = "current";
    private final String percentColumn = "percent";
    private final String defaultColumn = percentColumn;

    /**
     * A load-more made while loading is dropped, not queued. A refresh replaces the pending
     * request, whose reply is then ignored.
     */
    private boolean loading;

    /**
     * Incremented for each request sent; a reply whose captured id differs from the current value
     * is ignored.
     */
    private int requestSeq;

    private final int pageSize = 50;

    /**
     * Opens the detail screen with every loaded quote, positioned at the tapped row; nothing
     * happens without a context.
     */
    private StockQuoteAdapter.QuoteItemClickListener itemClickListener = new StockQuoteAdapter.QuoteItemClickListener() {

        @Override
        public void onItemClick(StockQuote stockQuote, int position) {
            if (context == null) {
                return;
            }
            Intent intent = IntentHelper.buildStockDetailIntent(
                context,
                toStockList(quoteList),
                position,
                false,
                332
            );
            context.startActivity(intent);
        }

    };

    private OnRefreshLoadMoreListener refreshLoadMoreListener = new OnRefreshLoadMoreListener() {
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
            loadNextPage();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshlayout) {
            reloadFromStart();
        }
    };

    /**
     * Construction already starts the first request, so setDateListener should follow right away.
     */
    public StockRankView(View root, String type, Context context) {
        this.context = context;
        tabType = type;
        initSortState();
        bindViews(root);
        loadFirstPage();
    }

    private void initSortState() {
        sortColumn = defaultColumn;
        sortOrder = defaultOrder;
        pageIndex = 1;
        // With isRefreshing true, the first loadNextPage asks for page 1 rather than 2.
        isRefreshing = true;
        hasMore = true;
        quoteList = new ArrayList<>();
        quoteAdapter = new StockQuoteAdapter(quoteList);
        quoteAdapter.setOnItemClickListener(itemClickListener);

    }

    private void bindViews(View root) {
        if (root == null) {
            return;
        }
        priceTitleView = root.findViewById(R.id.list_title_price);
        percentTitleView = root.findViewById(R.id.list_title_percent);
        emptyView = root.findViewById(R.id.empty_view);
        recyclerView = root.findViewById(R.id.recycler_view);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        contentLayout = root.findViewById(R.id.refresh_layout_content);

        priceTitleView.setOnClickListener(this);
        percentTitleView.setOnClickListener(this);
        // Both content and empty views stay hidden until the first reply is handled.
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(refreshLoadMoreListener);

        // Load-more fires only on an explicit pull at the end of the list, not automatically on
        // scroll.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setHeaderTriggerRate(0.5f);
        refreshLayout.setHeaderMaxDragRate(1f);
        refreshLayout.setEnableOverScrollDrag(false);
        // Lets the user pull for more even when the first page does not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
            LinearLayoutManager.VERTICAL, false));
        final ListDividerDecoration dividerDecoration = new ListDividerDecoration(
            DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, recyclerView.getContext()));
        dividerDecoration.setInsets((int) DisplayUtils.dpToPx(12.0F), 0);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(quoteAdapter);


        updateTitles();
        updateSortArrows();
    }

    private void updateTitles() {
        if ("pre".equals(tabType)) {
            priceTitleView.setText(context.getString(R.string.us_ext_rank_item_title_price_before));
            percentTitleView.setText(context.getString(R.string.us_ext_rank_item_title_percent_before));
        } else {
            priceTitleView.setText(context.getString(R.string.us_ext_rank_item_title_price_after));
            percentTitleView.setText(context.getString(R.string.us_ext_rank_item_title_percent_after));
        }
    }

    /**
     * Relies on initSortState having set pageIndex 1 and isRefreshing, so this requests page 1.
     */
    private void loadFirstPage() {
        loadNextPage();
    }

    /**
     * Starts the layout's automatic refresh, which calls onRefresh and therefore reloadFromStart.
     */
    public void stopRefreshing() {
        refreshLayout.autoRefresh();
    }

    public void onShow() {
        refreshIfEmpty();
    }

    /**
     * Example: after pages 1 to 3 are loaded, pageIndex is 3; this sets it to 1 and requests page
     * 1, and that reply clears the list before adding rows.
     */
    private void reloadFromStart() {
        isRefreshing = true;
        hasMore = true;
        pageIndex = 1;
        loadNextPage();
    }

    /**
     * Does not reset pageIndex, so it re-requests the last applied page; that is page 1 unless a
     * later page loaded and the list was emptied.
     */
    private void refreshIfEmpty() {
        if (quoteList.isEmpty()) {
            isRefreshing = true;
            loadNextPage();
        }
    }

    private void loadNextPage() {
        // Example: pageIndex 2 with hasMore true and no refresh gives page 3; with hasMore false
        // and no refresh, nothing is sent.
        if (hasMore || isRefreshing) {
            // 刷新时请求当前页，否则翻到下一页
            int nextPage = isRefreshing ? pageIndex : pageIndex + 1;
            requestRankList(tabType, sortColumn, sortOrder, nextPage);
        }
    }

    private void requestRankList(String tabType, String sortColumn, String sortOrder, int pageIndex) {
        // A load-more during a pending request is dropped. A refresh is sent anyway, and the bump
        // of requestSeq makes the older reply be ignored.
        if (loading && !isRefreshing) return;
        loading = true;
        final int requestId = ++requestSeq;
        // pageIndex only advances when this reply is applied, so a failed load-more leaves it
        // unchanged and a retry asks for the same page.
        final int requestedPage = pageIndex;
        ApiManager.getHttpClient().getUsExtRankList(tabType,
            sortColumn,
            sortOrder,
            pageIndex,
            pageSize,
            new HttpCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    // A stale reply leaves loading true, since the newer request still owns it.
                    if (requestId != requestSeq) {
                        return;
                    }
                    loading = false;
                    if (context == null) {
                        return;
                    }
                    StockRankView.this.pageIndex = requestedPage;
                    // An empty reply ends the refresh but keeps the current list and hasMore.
                    if (data == null || data.isJsonNull() || data.entrySet().size() <= 0) {
                        isRefreshing = false;
                    } else {
                        showRankData(data);
                    }
                    finishRefreshing();
                    finishLoadMore();
                    showContentState();
                }

                @Override
                public void onFailure(SNBFClientException e) {
                    if (requestId != requestSeq) {
                        return;
                    }
                    loading = false;
                    if (context == null) {
                        return;
                    }
                    // A failure keeps the list and hasMore; clearing isRefreshing means the next
                    // load-more asks for pageIndex + 1.
                    isRefreshing = false;
                    ToastUtils.showError(e);
                    finishRefreshing();
                    finishLoadMore();
                    showContentState();
                }
            });
    }

    /**
     * Each date is formatted into its title string and passed on, or passed as null when the key
     * is absent, JSON null or empty. The "list" key is expected to be present.
     */
    private void showRankData(JsonObject data) {
        String before = null;
        String after = null;
        if (data.has("pre_date")
            && !data.get("pre_date").isJsonNull()) {
            String date = data.get("pre_date").getAsString();
            if (!TextUtils.isEmpty(date)) {
                before = String.format(context.getString(R.string.us_ext_rank_before_title_val), date);
            }
        }
        if (data.has("after_date")
            && !data.get("after_date").isJsonNull()) {
            String date = data.get("after_date").getAsString();
            if (!TextUtils.isEmpty(date)) {
                after = String.format(context.getString(R.string.us_ext_rank_after_title_val), date);
            }
        }
        dateListener.onTitleDatesChanged(before, after);

        JsonElement listObject = data.get("list");
        String listString = listObject.toString();
        List<StockQuote> listObj = GsonProvider.getGson().fromJson(listString,
            new TypeToken<List<StockQuote>>() {
            }.getType());
        if (listObj != null) {
            // A refresh reply replaces the rows; otherwise the page is appended.
            if (isRefreshing) {
                quoteList.clear();
            }
            quoteList.addAll(listObj);
            // Example: a page of 50 rows keeps hasMore true; a page of 37 rows sets it false.
            if (listObj.size() < pageSize) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            if (isRefreshing) {
                recyclerView.scrollToPosition(0);
            }
            quoteAdapter.notifyDataSetChanged();
        }
        // Cleared even when the list parses to null, so the next request counts as a normal
        // load-more.
        isRefreshing = false;
    }

    private void showContentState() {
        contentLayout.setVisibility(View.VISIBLE);
        // The empty view appears only after a reply leaves the list empty.
        int emptyState = quoteList.isEmpty() ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(emptyState);
    }

    private void finishLoadMore() {
        // Hides the load-more footer once the last page is reached.
        refreshLayout.setEnableLoadMore(hasMore);
        refreshLayout.finishLoadMore();
    }

    private void finishRefreshing() {
        refreshLayout.finishRefresh();
    }

    /**
     * Resets both headers to the unsorted arrow, then marks the active column: "current" marks the
     * price header and any other column marks the percent header.
     */
    private void updateSortArrows() {
        priceTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        percentTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        int arrowResId;
        switch (sortOrder) {
            case ascOrder:
                arrowResId = R.drawable.arrow_up_sort_new;
                break;
            case descOrder:
                arrowResId = R.drawable.arrow_down_sort_new;
                break;
            default:
                arrowResId = R.drawable.arrow_no_sort_new;
        }
        TextView sortingView = currentColumn.equals(sortColumn) ? priceTitleView : percentTitleView;
        sortingView.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowResId, 0);
    }

    private void sortByPrice() {
        toggleSort(sortColumn, currentColumn);
        updateSortArrows();
        reloadFromStart();
    }

    private void sortByPercent() {
        toggleSort(sortColumn, percentColumn);
        updateSortArrows();
        reloadFromStart();
    }

    /**
     * Example: percent desc, tap percent gives percent asc; then tap price gives current desc.
     */
    private void toggleSort(String oldColumn, String newColumn) {
        sortColumn = newColumn;
        if (newColumn.equals(oldColumn)) {
           sortOrder = reverseOrder(sortOrder);
        } else {
           sortOrder = defaultOrder;
        }
    }

    /**
     * Any value other than "desc", including "asc", becomes "desc".
     */
    private String reverseOrder(String oldOrder) {
        return descOrder.equals(oldOrder) ? ascOrder : descOrder;
    }

    /**
     * Wraps each quote in a Stock in the same order, so the clicked position still indexes the
     * same item.
     */
    private ArrayList<Stock> toStockList(List<StockQuote> quoteList) {
        ArrayList<Stock> stockList = new ArrayList<>(quoteList.size());
        for (int i = 0; i < quoteList.size(); i++) {
            stockList.add(new Stock(quoteList.get(i)));
        }
        return stockList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_title_price:
                sortByPrice();
                break;

            case R.id.list_title_percent:
                sortByPercent();
                break;
        }
    }

    public void setDateListener(RankDateListener dateListener) {
        this.dateListener = dateListener;
    }

    public interface RankDateListener {
        void onTitleDatesChanged(String before, String after);
    }

}
