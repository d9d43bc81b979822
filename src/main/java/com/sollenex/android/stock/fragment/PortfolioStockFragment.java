/*
 * Shows one portfolio's stock quotes in a sortable, pull-to-refresh table and keeps the visible
 * rows updated in real time. Quotes come from PortfolioQuoteLoader on resume and on refresh, and
 * go into the shared quotes list, which is sorted in place; allQuotes keeps the server order so
 * the "no sort" header can bring it back. Binding MessageService hands its connection to the
 * PushController, which is subscribed to the symbols of the visible, permitted rows. Realtime
 * QuoteUpdateEvents arrive through EventBus, are buffered and throttled, merged into quotes,
 * re-sorted and redrawn, and then the subscription is checked against the rows now visible.
 * onCreateView must run initArguments before onViewCreated, because bindTable reads sortOptions
 * through getSortKeyIndex.
 */
package com.sollenex.android.stock.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.AddPortfolioItemActivity;
import com.sollenex.android.stock.adapter.StockQuoteTableAdapter2;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.view.scrollabletable.AddStockRefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.market.StockTypeUtil;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteSubscriber;
import com.sollenex.temp.stock.StockSubscription;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class PortfolioStockFragment extends BaseFragment {

    private final static String ARG_KEY_USER_ID = "arg_user_id";
    private final static String ARG_KEY_PORTFOLIO = "arg_portfolio";

    /**
     * Rows the table shows, in display order; every sort, realtime merge and header tap changes
     * this list in place.
     */
    private final ArrayList<StockQuote> quotes = new ArrayList<>();
    private long userId;
    private Portfolio portfolio;
    private PortfolioQuoteLoader quoteLoader;
    private AddStockRefreshableScrollTable scrollTable;
    private SmartRefreshLayout refreshLayout;
    private MessageService messageService;
    private final String defaultSortKey = "amount";//默认值
    /**
     * An empty string means "no sort": refreshTable and applyQuotes then skip sorting, and
     * getSortKeyIndex falls back to column 1.
     */
    private String sortKey = defaultSortKey;//当前sort状态
    private final String defaultSortOrder = "desc";//默认值
    /**
     * "desc" sorts with orderRatio -1; any other value, including "", sorts ascending with ratio
     * 1.
     */
    private String sortOrder = defaultSortOrder;//当前sort状态
    /**
     * Maps header column index to sort key; built in initArguments, so it is null until
     * onCreateView has run.
     */
    private List<Map.Entry<Integer, String>> sortOptions;
    private StockQuoteTableAdapter2 tableAdapter = null;
    private PushController quotePoller = new PushController(new StockQuoteSubscriber(2000));
    /**
     * Server-order rows from the last non-empty load, used to restore the order when header 0 is
     * tapped.
     */
    private ArrayList<StockQuote> allQuotes = new ArrayList<>();
    private com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLoader) {
            // Pull-to-refresh reloads from the server; load-more is disabled in bindTable, so
            // onLoadMore does nothing.
            loadQuotes(portfolio);
        }

        @Override
        public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLoader) {
        }
    };

    private com.sollenex.android.stock.view.scrollabletable.ScrollableTable.HeaderClickListener headerClickListener = (index, view) -> {
        // Column 0 clears sorting: sortKey "" stops later re-sorts and the server order from
        // allQuotes comes back.
        if (0 == index) {//No Sort
            quotes.clear();
            sortKey = "";
            sortOrder = "";
            //recovery the raw quotes
            quotes.addAll(allQuotes);
            //update header status
            tableAdapter.setSort(0, "");
        } else {
            // sendPageEvent must run before setSortKeyByIndex, because it compares the tapped
            // index with the old sortKey. Example: after a column-0 tap, sortKey is "" and
            // getSortKeyIndex gives 1, so tapping column 1 flips sortOrder from "" to "desc";
            // tapping column 2 then sets "desc" and sortKey "percent".
            sendPageEvent(index);
            setSortKeyByIndex(index);
            sortQuotes(quotes, sortKey, "desc".equals(sortOrder) ? -1 : 1);
            tableAdapter.setSort(getSortKeyIndex(), sortOrder);
        }
        scrollTable.notifyDataChanged();
    };

    private ScrollableTable.RowClickListener rowClickListener = index -> {
        // An index equal to quotes.size() still passes this check; an empty list skips navigation
        // but the click is still tracked below.
        if (index > quotes.size()) {
            return;
        }
        if (quotes.size() > 0) {
            ArrayList<Stock> stocks = new ArrayList<>();
            for (StockQuote quote : quotes) {
                if (quote != null) {
                    stocks.add(new Stock(quote.getName(), quote.getSymbol()));
                }
            }
            // Null quotes are skipped when building the list, yet the unadjusted row index is
            // passed as the selected position.
            Intent intent = IntentHelper.buildStockListIntent(getContext(), stocks, index);
            // 设置来源类型
            intent.putExtra("extra_come_from_type", RouteCodeUtil.getSecondaryCode());
            startActivity(intent);
        }
        EventTracker.track(new TrackEvent(2802, 2));//自选股点击

    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is assumed to be a LocalBinder; the poller gets the service connection
            // for realtime pushes.
            LocalBinder localBinder = (LocalBinder) binder;
            messageService = (MessageService) localBinder.getService();
            quotePoller.bindConnection(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the field is cleared; the poller keeps whatever connection it was given.
            messageService = null;
        }
    };

    @NotNull
    public static PortfolioStockFragment newInstance(Portfolio portfolio, long userId) {
        PortfolioStockFragment fragment = new PortfolioStockFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_KEY_USER_ID, userId);
        args.putParcelable(ARG_KEY_PORTFOLIO, portfolio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initArguments();
        quoteLoader = new PortfolioQuoteLoader();
        // The returned table becomes getView(), which bindTable casts back to
        // AddStockRefreshableScrollTable.
        return new AddStockRefreshableScrollTable(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTable();
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), MessageService.class);
            // Paired with unbindService and EventBus unregister in onDestroyView, so each view
            // lifetime binds and registers once.
            getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the add-stock screen shows new rows.
        loadQuotes(portfolio);
    }

    @Override
    public void onDestroyView() {
        if (getContext() != null) {
            getContext().unbindService(serviceConnection);
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Polling stops whenever the fragment is stopped; it restarts later through
        // subscribeIfSymbolsChanged, after a scroll settles or a table refresh.
        stopQuotePolling();
    }

    private void loadQuotes(Portfolio portfolio) {
        // The refresh spinner is cleared in every branch: here directly for empty results and
        // failures, and through applyQuotes and finishRefresh for data.
        quoteLoader.load(userId, portfolio, 1, new HttpCallback<ArrayList<StockQuote>>() {
            @Override
            public void onSuccess(ArrayList<StockQuote> result) {
                if (result == null || result.size() <= 0) {
                    refreshLayout.finishRefresh();
                    scrollTable.setEmptyState(true, false);
                    // The add-stock empty view is shown only when the portfolio id is not -4 and
                    // no positive userId was given; all other empty cases show the no-watchlist
                    // view.
                    if (PortfolioStockFragment.this.portfolio.getId() != -4 && isCurrentUserPortfolio()) {
                        scrollTable.showAddStockEmpty();
                    } else {
                        scrollTable.showNoWatchlistEmpty();
                    }
                } else {
                    applyQuotes(result);
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                refreshLayout.finishRefresh();
                scrollTable.setEmptyState(true, false);
                // A failure whose message is "NO_FUND" gets its own empty view; every other
                // failure falls back to the add-stock prompt.
                if (TextUtils.equals("NO_FUND", e.getMessage())) {
                    scrollTable.showSimulatedPositionEmpty();
                } else {
                    scrollTable.showAddStockEmpty();
                }
            }
        });
    }

    /**
     * Reverse lookup of sortKey in sortOptions. When the key is missing, as with "" after a
     * column-0 tap, it returns 1.
     */
    private int getSortKeyIndex() {
        for (Map.Entry<Integer, String> option : sortOptions) {
            if (option.getValue().equals(sortKey)) {
                return option.getKey();
            }
        }
        return 1;//Default "current"
    }

    /**
     * An index with no entry leaves sortKey unchanged.
     */
    private void setSortKeyByIndex(int index) {
        for (Map.Entry<Integer, String> option : sortOptions) {
            if (option.getKey() == index) {
                sortKey = option.getValue();
                break;
            }
        }
    }

    /**
     * Despite its name, this method only updates and returns the next sortOrder. Tapping the
     * current column toggles between "desc" and "", and tapping any other column starts at "desc".
     * Example: sortKey "amount" (3) with "desc", tap 3 gives "", tap 3 again gives "desc", tap 4
     * gives "desc".
     */
    public String sendPageEvent(int index) {
        if (getSortKeyIndex() == index) {//如果与上一个点击的属性相同则切换降序升序无序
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

    private void initArguments() {
        if (getArguments() != null) {
            // A missing userId reads as -1, which isCurrentUserPortfolio treats as the current
            // user's portfolio; with no arguments at all, userId stays 0 and portfolio stays null.
            userId = getArguments().getLong(ARG_KEY_USER_ID, -1);
            portfolio = getArguments().getParcelable(ARG_KEY_PORTFOLIO);
        }

        // These indices must match the header column order, because header taps,
        // tableAdapter.setSort and getSortKeyIndex all share them. "symbol" has no case in
        // sortQuotes.
        sortOptions = new ArrayList<>();
        sortOptions.add(new AbstractMap.SimpleEntry<>(0, "symbol"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(1, "current"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(2, "percent"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(3, "amount"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(4, "amount_ratio"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(5, "sum3"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(6, "sum3_ratio"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(7, "sum10"));
        sortOptions.add(new AbstractMap.SimpleEntry<>(8, "sum10_ratio"));
    }

    private void bindTable() {
        scrollTable = (AddStockRefreshableScrollTable) getView();
        // Returns before any listener is set if the view is gone, so scrollTable stays null and
        // later calls must check it.
        if (scrollTable == null) {
            return;
        }
        scrollTable.setHeaderClickListener(headerClickListener);
        scrollTable.setRowClickListener(rowClickListener);
        refreshLayout = scrollTable.getSmartRefreshLayout();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);
        setupTableDecoration();
        // The adapter gets the same quotes list and the initial sort state, so the header shows
        // the default "amount"/"desc" column.
        tableAdapter = new StockQuoteTableAdapter2(quotes, getSortKeyIndex(), sortOrder, this);
        scrollTable.setTableAdapter(tableAdapter);
        scrollTable.setOnItemClickListener(new AddStockRefreshableScrollTable.OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {

                // With no portfolio or a portfolio of type -1, the empty-state tap opens search;
                // otherwise it opens the add-item screen for this portfolio.
                if (portfolio == null || portfolio.getType() == -1) {
                    startActivityWithAnimation(new Intent(getContext(), USearchActivity.class), R.anim.pop_in, R.anim.default_fade_out);
                } else {
                    Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
                    intent.putExtra("extra_category", 1);
                    intent.putExtra("extra_portfolio", portfolio);
                    startActivity(intent);
                }
            }
        });
    }

    private void setupTableDecoration() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        // A one-pixel-high rectangle in the theme's toolbar line color is used as the row divider.
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.getPaint().setColor(DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, getContext()));

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(shapeDrawable);
        scrollTable.addItemDecoration(divider);

        scrollTable.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The subscription is checked only when scrolling stops, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    maybeResubscribe();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void applyQuotes(ArrayList<StockQuote> result) {
        if (result == null) {
            return;
        }

        // Not reached from loadQuotes, which handles empty results itself, but it keeps the method
        // correct for other callers.
        if (result.isEmpty()) {
            refreshLayout.setNoMoreData(true);
            refreshLayout.setEnableLoadMore(false);
            scrollTable.setEmptyState(true, false);
        } else {
            // quotes gets a copy that can be sorted, while allQuotes keeps the result list itself
            // in server order.
            quotes.clear();
            quotes.addAll(result);
            allQuotes = result;
            scrollTable.setEmptyState(false, true);
        }

        // Re-applies the user's current sort to freshly loaded data.
        if (!sortKey.equals("")) {
            sortQuotes(quotes, sortKey, "desc".equals(sortOrder) ? -1 : 1);
        }

        finishRefresh();
    }


    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        scrollTable.notifyDataChanged();
    }


    /**
     * The first check skips work when the joined visible symbols equal the subscribed string
     * exactly; otherwise subscribeIfSymbolsChanged runs a looser check. Example: if fewer rows are
     * visible, this check fails, but no new symbol is found there, so the old subscription stays.
     */
    private void maybeResubscribe() {
        if (quotePoller.getSubscription() != null) {
            StockSubscription existing = (StockSubscription) quotePoller.getSubscription();
            List<String> symbols = getVisibleSymbols();
            String newSymbolsString = NumberFormatUtil.join(symbols, "");
            // the visible symbols are unchanged, no need to resubscribe.
            if (TextUtils.equals(existing.symbol, newSymbolsString)) {
                return;
            }
        }
        subscribeIfSymbolsChanged();
    }

    public void onQuotesUpdated(List<QuoteUpdate> updates) {
        if (tableAdapter != null) {
            // The loader merges the updates into the quote objects and returns a per-symbol price
            // map, which goes to the adapter before the redraw.
            Map<String, Double> originPrices = quoteLoader.updateQuotesFromRealtime(quotes, updates);
            tableAdapter.setPriceChanges(originPrices);

            refreshTable();
        }
    }

    public void refreshTable() {
        if (tableAdapter != null && scrollTable != null) {
            // Realtime prices can change the order, so the current sort runs again before the
            // adapter is updated.
            if (!sortKey.equals("")) {
                sortQuotes(quotes, sortKey, "desc".equals(sortOrder) ? -1 : 1);
            }
            tableAdapter.setQuotes(quotes);
            scrollTable.notifyDataChanged();
            // A re-sort can move other rows into view, so the subscription is checked after every
            // refresh.
            subscribeIfSymbolsChanged();
        }
    }

    //获取列表中显示的行
    public List<StockQuote> getVisibleQuotes() {
        // The layout manager is assumed to be a LinearLayoutManager. A position of -1 means no
        // visible row, and start and end are both inclusive.
        int startIndex = 0, endIndex;//包括关闭和开始的index
        if (tableAdapter == null || quotes.size() == 0) {
            return Collections.emptyList();
        }
        RecyclerView.LayoutManager layoutManager = scrollTable.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            startIndex = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        endIndex = quotes.size();
        if (layoutManager != null) {
            endIndex = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        // Clamps the last index to the list. An empty list cannot get here, so -1 only comes from
        // the layout manager.
        if (endIndex >= quotes.size() - 1) {
            endIndex = quotes.size() - 1;
        }
        if (endIndex == -1) {
            return Collections.emptyList();
        }
        // When one row or none is spanned, the whole list is returned rather than a single-row
        // slice.
        if (startIndex >= endIndex) {
            return quotes;
        }

        try {
            // Example: with 10 quotes, first visible 2 and last 6, subList(2, 7) gives 5 rows. The
            // result is a view backed by quotes, so callers should read it at once.
            return quotes.subList(startIndex, endIndex + 1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return quotes;
        }
    }

    // 获取表格可见的symbols, 并按行情类型过滤
    private List<String> getVisibleSymbols() {
        List<String> symbolList = new ArrayList<>();
        List<StockQuote> visibleQuotes = getVisibleQuotes();
        if (visibleQuotes != null) {
            for (int i = 0; i < visibleQuotes.size(); i++) {
                StockQuote quote = visibleQuotes.get(i);
                // A row is subscribed if its type needs no permission, is exempt, or the account
                // holds that permission; the rest get no realtime updates.
                if (quote != null && (!StockTypeUtil.needsPermission(quote.getType()) ||
                        StockTypeUtil.isExempt(quote.getType()) ||
                        AccountManager.getInstance().hasPermission(quote.getType()))) {
                    symbolList.add(quote.getSymbol());
                }
            }
        }
        return symbolList;
    }

    public boolean isSubscribable() {
        // Realtime quotes are used only while the fragment is attached and no positive userId was
        // given.
        return isAdded() && isCurrentUserPortfolio();
    }

    private boolean isCurrentUserPortfolio() {
        return userId <= 0;
    }

    public void startQuotePolling() {
        if (isSubscribable()) {
            List<String> symbols = getVisibleSymbols();
            // Nothing is started when no visible row qualifies, so the poller keeps the null
            // subscription left by stopQuotePolling.
            if (symbols.size() == 0) {
                return;
            }
            String flatSymbols = NumberFormatUtil.join(symbols, "");
            StockSubscription subscription = new StockSubscription(flatSymbols, 3);
            quotePoller.bindSubscription(subscription);
            quotePoller.start();
        }
    }

    public void stopQuotePolling() {
        quotePoller.stop();
        // Clearing the subscription makes the next subscribeIfSymbolsChanged skip its comparison
        // and restart polling.
        quotePoller.bindSubscription(null);
    }

    private void subscribeIfSymbolsChanged() {
        if (quotePoller.getSubscription() != null) {
            StockSubscription existing = (StockSubscription) quotePoller.getSubscription();
            List<String> newSymbols = getVisibleSymbols();
            boolean listChanged = false;
            for (String symbol : newSymbols) {
                // Uses a substring test on the joined string, so polling restarts only when a
                // visible symbol is not already in the subscription; with no subscription it
                // always restarts.
                if (!existing.symbol.contains(symbol)) {
                    listChanged = true;
                    break;
                }
            }
            if (listChanged == false) {
                return;
            }
        }
        stopQuotePolling();
        startQuotePolling();
    }

    /**
     * Buffer of realtime updates waiting for the next throttled flush; it is only touched on the
     * main thread.
     */
    private List<QuoteUpdate> pendingQuotes = new ArrayList<>();
    private long lastUpdateTime = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        // EventBus delivers on the main thread, so the buffer and timestamp need no locking.
        pendingQuotes.add(event.quote);
        throttleQuoteUpdates();
    }

    private void throttleQuoteUpdates() {
        // There is no timer: updates held back here wait for the next event. Example: after a
        // flush at 1000 ms, events at 1040 and 1090 are buffered, and an event at 1130 flushes all
        // three.
        if (System.currentTimeMillis() - lastUpdateTime < 100) {
            return;
        }
        // While the table is scrolling the buffer keeps growing, and it is flushed by the first
        // event after scrolling stops and 100 ms have passed.
        if (scrollTable == null || scrollTable.isScrolling()) {
            return;
        }
        // A copy is passed, so clearing the buffer afterwards cannot change the list
        // onQuotesUpdated received.
        List<QuoteUpdate> copy = new ArrayList<>(pendingQuotes);
        onQuotesUpdated(copy);
        pendingQuotes.clear();
        lastUpdateTime = System.currentTimeMillis();
    }

    //排序需要的数据
    public void sortQuotes(ArrayList<StockQuote> quotes, final String sortKey, final int orderRatio) {
        // Sorts the given list in place. orderRatio -1 gives descending order and 1 ascending.
        // Keys with no case, such as "symbol", leave the order unchanged, and any exception from
        // the sort is printed and then swallowed.
        try {
            switch (sortKey) {
                case "current":
                    // 现价
                    Collections.sort(quotes, (quote1, quote2) -> compareByCurrent(orderRatio, quote1, quote2));
                    break;
                case "percent":
                    // 涨跌幅
                    Collections.sort(quotes, (quote1, quote2) -> compareByPercent(orderRatio, quote1, quote2));
                    break;
                case "amount":
                    // 累计盈亏
                    Collections.sort(quotes, (quote1, quote2) -> compareByAmount(orderRatio, quote1, quote2));
                    break;
                case "amount_ratio":
                    // 累计盈亏率
                    Collections.sort(quotes, (quote1, quote2) -> compareByAmountRatio(orderRatio, quote1, quote2));
                    break;
                case "sum3":
                    // 近3日累计
                    Collections.sort(quotes, (quote1, quote2) -> compareBySum3(orderRatio, quote1, quote2));
                    break;
                case "sum3_ratio":
                    // 近3日累计率
                    Collections.sort(quotes, (quote1, quote2) -> compareBySum3Ratio(orderRatio, quote1, quote2));
                    break;
                case "sum10":
                    // 近10日累计
                    Collections.sort(quotes, (quote1, quote2) -> compareBySum10(orderRatio, quote1, quote2));
                    break;
                case "sum10_ratio":
                    // 近10日累计率
                    Collections.sort(quotes, (quote1, quote2) -> compareBySum10Ratio(orderRatio, quote1, quote2));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //排序需要的值
    private static int compareByCurrent(int orderRatio, StockQuote quote1, StockQuote quote2) {
        // A zero current price sorts last in both directions. Example: 5, 0, 8 gives 8, 5, 0 for
        // ratio -1 and 5, 8, 0 for ratio 1. A null quote counts as 0 only in the final comparison.
        if (quote1 != null && quote2 != null && quote1.getCurrent() == 0 && quote2.getCurrent() == 0) {
            return 0;
        }
        if (quote1 != null && quote1.getCurrent() == 0) { // 0 的排在后面
            return 1;
        }
        if (quote2 != null && quote2.getCurrent() == 0) { // 0 的排在后面
            return -1;
        }
        return orderRatio * Double.compare(quote1 != null ? quote1.getCurrent() : 0, quote2 != null ? quote2.getCurrent() : 0);
    }

    /**
     * Same ordering as compareByCurrent, using the percent change.
     */
    private static int compareByPercent(int orderRatio, StockQuote quote1, StockQuote quote2) {
        if (quote1 != null && quote2 != null && quote1.getPercent() == 0 && quote2.getPercent() == 0) {
            return 0;
        }
        if (quote1 != null && quote1.getPercent() == 0) { // 0 的排在后面
            return 1;
        }
        if (quote2 != null && quote2.getPercent() == 0) { // 0 的排在后面
            return -1;
        }
        return orderRatio * Double.compare(quote1 != null ? quote1.getPercent() : 0, quote2 != null ? quote2.getPercent() : 0);
    }

    /**
     * For the nullable fields, a null value sorts last in either direction and two nulls compare
     * equal; a null quote becomes 0 in the final comparison.
     */
    private static int compareByAmount(int orderRatio, StockQuote quote1, StockQuote quote2) {
        if (quote1 != null && quote2 != null && quote1.getAmountNet() == null && quote2.getAmountNet() == null) {
            return 0;
        }
        if (quote1 != null && quote1.getAmountNet() == null) { // null 的排在后面
            return 1;
        }
        if (quote2 != null && quote2.getAmountNet() == null) { // null 的排在后面
            return -1;
        }
        return orderRatio * Double.compare(quote1 != null ? quote1.getAmountNet() : 0, quote2 != null ? quote2.getAmountNet() : 0);
    }

    /**
     * Same null-last ordering as compareByAmount, using the amount ratio.
     */
    private static int compareByAmountRatio(int orderRatio, StockQuote quote1, StockQuote quote2) {
        if (quote1 != null && quote2 != null && quote1.getAmountRatio() == null && quote2.getAmountRatio() == null) {
            return 0;
        }
        if (quote1 != null && quote1.getAmountRatio() == null) { // null 的排在后面
            return 1;
        }
        if (quote2 != null && quote2.getAmountRatio() == null) { // null 的排在后面
            return -1;
        }
        return orderRatio * Double.compare(quote1 != null ? quote1.getAmountRatio() : 0, quote2 != null ? quote2.getAmountRatio() : 0);
    }

    /**
     * Same null-last ordering, using the three-day sum.
     */
    private static int compareBySum3(int orderRatio, StockQuote quote1, StockQuote quote2) {
        if (quote1 != null && quote2 != null && quote1.getSum3() == null && quote2.getSum3() == null) {
            return 0;
        }
        if (quote1 != null && quote1.getSum3() == null) { // null 的排在后面
            return 1;
        }
        if (quote2 != null && quote2.getSum3() == null) { // null 的排在后面
            return -1;
        }
        return orderRatio * Double.compare(quote1 != null ? quote1.getSum3() : 0, quote2 != null ? quote2.getSum3() : 0);
    }

    /**
     * Same null-last ordering, using the three-day ratio.
     */
    private static int compareBySum3Ratio(int orderRatio, StockQuote quote1, StockQuote quote2) {
        if (quote1 != null && quote2 != null && quote1.getSum3Ratio() == null && quote2.getSum3Ratio() == null) {
            return 0;
        }
        if (quote1 != null && quote1.getSum3Ratio() == null) { // null 的排在后面
            return 1;
        }
        if (quote2 != null && quote2.getSum3Ratio() == null) { // null 的排在后面
            return -1;
        }
        return orderRatio * Double.compare(quote1 != null ? quote1.getSum3Ratio() : 0, quote2 != null ? quote2.getSum3Ratio() : 0);
    }

    /**
     * Same null-last ordering, using the ten-day sum.
     */
    private static int compareBySum10(int orderRatio, StockQuote quote1, StockQuote quote2) {
        if (quote1 != null && quote2 != null && quote1.getSum10() == null && quote2.getSum10() == null) {
            return 0;
        }
        if (quote1 != null && quote1.getSum10() == null) { // null 的排在后面
            return 1;
        }
        if (quote2 != null && quote2.getSum10() == null) { // null 的排在后面
            return -1;
        }
        return orderRatio * Double.compare(quote1 != null ? quote1.getSum10() : 0, quote2 != null ? quote2.getSum10() : 0);
    }

    /**
     * Same null-last ordering, using the ten-day ratio.
     */
    private static int compareBySum10Ratio(int orderRatio, StockQuote quote1, StockQuote quote2) {
        if (quote1 != null && quote2 != null && quote1.getSum10Ratio() == null && quote2.getSum10Ratio() == null) {
            return 0;
        }
        if (quote1 != null && quote1.getSum10Ratio() == null) { // null 的排在后面
            return 1;
        }
        if (quote2 != null && quote2.getSum10Ratio() == null) { // null 的排在后面
            return -1;
        }
        return orderRatio * Double.compare(quote1 != null ? quote1.getSum10Ratio() : 0, quote2 != null ? quote2.getSum10Ratio() : 0);
    }
}
