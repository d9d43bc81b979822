/*
 * Shows a scrollable, sortable table of stock quotes for a list of symbols, fetching the quotes
 * from the network in pages of 50 and merging them in memory. The host calls one of the update
 * methods, which records the refresh and sort flags and calls loadPages; loadPages splits the
 * symbols into pages and requests each one, tagging every request with the current load generation
 * so that late answers from an older load are dropped. When the last pending page answers,
 * onPageLoaded dedupes the lists, copies hot-stock and portfolio fields onto matching quotes by
 * symbol, sorts, trims, and reports to the table and the empty listener. The quotes list is shared
 * with the adapter and changed in place.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.adapter.RankTableAdapter;
import com.sollenex.android.stock.model.HotStocksBean;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 股票榜单表格界面
 *
 * All paged data will be mixed and sort inside memory.
 */
public class StockRankTableFragment extends BaseFragment {

    /* ----- Data Holders -----*/

    private final int pageSize = 50;
    /**
     * Created once in initArguments and handed to the adapter, so it is only cleared and refilled
     * and never reassigned; the adapter reads the same instance.
     */
    private List<StockQuote> quotes;
    /**
     * Portfolios and hot stocks grow across calls and are cleared only when refreshing; their
     * fields are copied onto the quotes with the same symbol.
     */
    private List<OldPortFolio> portfolios;
    private List<HotStocksBean.ItemsBean> hotStocks;
    /**
     * Per-page responses keyed by page index, created by each loadPages and set to null once a
     * load finishes.
     */
    private SparseArray<List<StockQuote>> pageQuotes;

    /* ----- UI Holders -----*/

    private RankTableAdapter adapter;
    /**
     * Built in onCreateView, so it is null until the view exists.
     */
    RefreshableScrollTable table;

    /* ----- State Holders -----*/

    private SparseArray<String> orderByKeys;

    /**
     * The sort key for the selected column and the direction string; "desc" means descending, and
     * any other value sorts ascending.
     */
    private String orderBy;
    private String sortType;
    /**
     * When false, sortQuotes returns at once and the server order is kept. When refreshing is
     * true, a finished load replaces quotes; when false, the new rows are appended.
     */
    private boolean sortable;
    private boolean refreshing;

    /**
     * Set by each loadPages: pageCount is the number of requested pages, and pendingPages counts
     * down on every response, success or error. The pipeline in onPageLoaded runs when
     * pendingPages reaches 0.
     */
    private int pageCount;
    private int pendingPages;  // Counter for pending loaded pages
    /**
     * Each request copies this value, and a callback whose copy no longer matches is ignored. This
     * keeps answers from an older load out of the counters and lists of a newer one.
     */
    private int loadGeneration;  // Incremented by every loadPages call

    private List<String> headers;

    /* ----- Listener Holders -----*/

    private DataStateListener emptyListener;
    /**
     * Both click listeners are called without a null check, so they must be set before the user
     * can tap the table.
     */
    private ItemClickListener rowClickListener;
    private ItemClickListener headerClickListener;

    /* ----- Arguments Keys -----*/

    private static final String ARG_ORDER_BY_LIST = "ARG_ORDER_BY_LIST";
    /**
     * Bundle keys read back in initArguments. Sort keys and headers are parallel lists indexed by
     * column.
     */
    private static final String ARG_HEADER_LIST = "ARG_HEADER_LIST";
    private static final String ARG_NO_SORT_COLUMN = "ARG_NO_SORT_COLUMN";
    private static final String ARG_SELECTED_COLUMN = "ARG_SELECTED_COLUMN";
    private static final String ARG_SORT_TYPE = "ARG_SORT_TYPE";

    /* ===== Instance Methods ===== */

    public StockRankTableFragment() {
    }

    /**
     * Builds the fragment from its arguments bundle, so the values can be restored after the
     * fragment is recreated. selectedColumn indexes sortKeys, and selectedType is the initial
     * direction string.
     */
    public static StockRankTableFragment newInstance(
            ArrayList<String> sortKeys,
            ArrayList<String> headers,
            int[] noSortColumns,
            int selectedColumn,
            String selectedType
    ) {
        StockRankTableFragment fragment = new StockRankTableFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_ORDER_BY_LIST, sortKeys);
        args.putStringArrayList(ARG_HEADER_LIST, headers);
        args.putIntArray(ARG_NO_SORT_COLUMN, noSortColumns);
        args.putInt(ARG_SELECTED_COLUMN, selectedColumn);
        args.putString(ARG_SORT_TYPE, selectedType);
        fragment.setArguments(args);
        return fragment;
    }

    /* ===== Life Cycle Callbacks ===== */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments must be parsed here because onCreateView builds the table with the adapter
        // that initArguments creates.
        super.onCreate(savedInstanceState);
        // parse from arguments
        initArguments();
    }

    /**
     * Returns the table itself as the fragment's root view. The adapter must already exist, which
     * onCreate guarantees.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // build up table
        table = new RefreshableScrollTable(getContext(), adapter);
        // The inflater's context is used so the theme attribute for the divider colour resolves
        // against the view's theme.
        setupDividers(inflater.getContext());
        return table;
    }

    /**
     * The host activity must be a StockRankMoreTableActivity, or the cast throws. The activity is
     * told the table now exists, so it can start calling the update methods.
     */
    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((StockRankMoreTableActivity)getActivity()).onTableCreated();
    }

    /**
     * Setup table dividers
     * @param context  the used context
     */
    private void setupDividers(Context context) {
        // build up divider
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        // A 1-pixel rectangle in the toolbar line colour, inset 48 pixels from the left edge, so
        // row separators do not start at the table's left edge.
        shape.setIntrinsicHeight(1);
        shape.getPaint().setColor(DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, context));
        InsetDrawable drawable = new InsetDrawable(shape, 48, 0, 0, 0);

        // apply divider
        DividerItemDecoration decor = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decor.setDrawable(drawable);
        // Registers the header and row listeners along with the divider, since all three need the
        // table that was just built.
        table.addItemDecoration(decor);

        // set header click listener
        table.setHeaderClickListener(new ScrollableTable.HeaderClickListener() {
            // The adapter flips or sets the column's direction and returns it. Both the direction
            // and the matching key are stored before autoRefresh, so the next sortQuotes uses the
            // new column. The outside listener receives the column index and the direction.
            @Override
            public void onClick(int i, View v) {
                final String sortType = adapter.updateSortOrder(i);
                StockRankTableFragment.this.sortType = sortType;
                StockRankTableFragment.this.orderBy = orderByKeys.get(i);
                table.getSmartRefreshLayout().autoRefresh();
                headerClickListener.onItemClick(i, sortType);
            }
        });

        // set row click listener
        table.setRowClickListener(new ScrollableTable.RowClickListener() {

            // Forwards only the row index; the quote itself is available through getQuotes.
            @Override
            public void onClick(int i) {
                rowClickListener.onItemClick(i, null);
            }
        });
    }

    /**
     * Initialize arguments from args
     */
    private void initArguments() {
        // A missing selected column defaults to 2. sortKeys must be present, because its size is
        // read without a null check.
        final List<String> sortKeys = getArguments().getStringArrayList(ARG_ORDER_BY_LIST);
        headers = getArguments().getStringArrayList(ARG_HEADER_LIST);
        final int[] noSortColumn = getArguments().getIntArray(ARG_NO_SORT_COLUMN);
        final int selectedColumn = getArguments().getInt(ARG_SELECTED_COLUMN, 2);
        sortType = getArguments().getString(ARG_SORT_TYPE);

        // build up orderByKeys
        orderByKeys = new SparseArray<>();
        // Maps column index to sort key. For example, sortKeys ["name","code","current"] with
        // selectedColumn 2 gives orderBy "current".
        for(int i = 0; i < sortKeys.size(); i++)  {
            orderByKeys.put(i, sortKeys.get(i));
        }
        orderBy = orderByKeys.get(selectedColumn);
        // Starts unsorted and in refresh mode until an update method sets both flags.
        sortable = false;
        refreshing = true;

        // adapter
        quotes = new ArrayList<>();
        // The adapter gets the same quotes list the fragment fills, along with the column setup
        // and the initial sort state.
        adapter = new RankTableAdapter(quotes, headers, orderByKeys, noSortColumn, selectedColumn, sortType);
    }

    /**
     * Update displaying quotes
     * @param symbols     symbols to load
     * @param refreshing  whether to refresh the data
     * @param sortable    whether the data is sortable
     */
    public void updateQuotes(List<String> symbols, boolean refreshing, boolean sortable){
        // Plain quote load. The flags are stored before loadPages because onPageLoaded and
        // sortQuotes read them when the responses arrive.
        this.refreshing = refreshing;
        this.sortable = sortable;
        loadPages(symbols);
    }

    /**
     * Update displaying quotes with hot stock data
     *
     * @param symbols       symbols to load
     * @param refreshing    whether to refresh the data
     * @param newHotStocks  hot stocks in this page
     * @param sortable      whether the data is sortable
     */
    public void updateHotStocks(List<String> symbols,
                                boolean refreshing,
                                List<HotStocksBean.ItemsBean> newHotStocks,
                                boolean sortable){
        // Hot stocks from every page are collected, and a refresh starts over. newHotStocks must
        // not be null, because addAll is called on it directly.
        this.refreshing = refreshing;
        this.sortable = sortable;
        if (hotStocks == null) hotStocks = new ArrayList<>();
        if (refreshing) hotStocks.clear();
        hotStocks.addAll(newHotStocks);
        loadPages(symbols);
    }

    /**
     * Update displaying quotes with position portfolio data
     * @param symbols        symbols to load
     * @param refreshing     whether to refresh the data
     * @param newPortFolios  newly loaded portfolios
     * @param sortable       whether the data is sortable
     */
    public void updatePortfolios(List<String> symbols,
                                boolean refreshing,
                                List<OldPortFolio> newPortFolios,
                                boolean sortable){
        // Like updateHotStocks, but it collects portfolios, whose fields later overwrite the quote
        // fields.
        this.refreshing = refreshing;
        this.sortable = sortable;
        if (portfolios == null) portfolios = new ArrayList<>();
        if (refreshing) portfolios.clear();
        portfolios.addAll(newPortFolios);
        loadPages(symbols);
    }

    /**
     * Apply extra fields
     */
    private void applyExtraFields() {
        // apply hot stocks's increment into quotes, if applicable
        if (hotStocks != null && !hotStocks.isEmpty()) {
            // Quotes and hot stocks are matched by symbol: a sorted or appended list keeps no
            // order of the hot stocks.
            for(int i = 0; i < quotes.size(); i++) {
                // Nested scan, so the work grows with quotes times hot stocks. Only the increment
                // is copied, and when several hot stocks share a symbol the last match wins.
                for (HotStocksBean.ItemsBean hotStock : hotStocks) {
                    if (TextUtils.equals(hotStock.getSymbol(), quotes.get(i).getSymbol())) {
                        quotes.get(i).setIncrement(hotStock.getIncrement());
                    }
                }
            }
        }

        // apply portfolios's fields into quotes, if applicable
        if (portfolios != null && !portfolios.isEmpty()) {
            // Matched by symbol as above.
            for(int i = 0; i < quotes.size(); i++) {
                // Portfolio values replace the quote's own values for the same symbol, before
                // sorting.
                for (OldPortFolio portfolio : portfolios) {
                    if (TextUtils.equals(portfolio.getSymbol(), quotes.get(i).getSymbol())) {
                        copyPortfolioFields(quotes.get(i), portfolio);
                    }
                }
            }
        }
    }

    /**
     * Copy portfolio data into quote
     */
    private void copyPortfolioFields(StockQuote stockQuote, OldPortFolio portFolio) {
        // Most fields are copied directly. Percent and amplitude are narrowed to float, and the
        // turnover rate is turned into text, which the turnover_rate comparator later parses.
        stockQuote.setAmount(portFolio.getAmount());
        stockQuote.setChange(portFolio.getChange());
        stockQuote.setPercent5m(portFolio.getPercent5m());
        stockQuote.setPercent((float) portFolio.getPercentage());
        stockQuote.setCurrentYearPercent(portFolio.getCurrentYearPercent());
        stockQuote.setTickSize(portFolio.getTickSize());
        stockQuote.setVolume(portFolio.getVolume());
        stockQuote.setVolumeRatio(portFolio.getVolumeRatio());
        stockQuote.setCurrent(portFolio.getCurrent());
        stockQuote.setAmplitude((float) portFolio.getAmplitude());
        stockQuote.setTurnoverRate(String.valueOf(portFolio.getTurnoverRate()));
        stockQuote.setMarketCapital(portFolio.getMarketCapital());
        // Type and pe_ttm arrive as strings. If parsing throws, for example on an empty or
        // non-numeric value, the quote keeps its previous value and the other fields are still
        // copied.
        try {
            stockQuote.setType(Integer.parseInt(portFolio.getType()));
        } catch (Exception ignore) {}
        try {
            stockQuote.setPeTtm(Double.parseDouble(portFolio.getPe_ttm()));
        } catch (Exception ignore) {}
    }

    /**
     * Notify the data is changed, show on UI
     */
    public void notifyDataChanged() {
        // Only a refresh jumps back to the top. An appended page keeps the scroll position so the
        // user stays where they were.
        if (refreshing) {
            table.scrollToPosition(0);
        }
        table.getSmartRefreshLayout().finishRefresh();

        // Reports emptiness after every finished load or failed page, so an empty-state view can
        // follow the data.
        if (emptyListener != null) {
            emptyListener.onEmptyChanged(quotes.isEmpty());
        }
    }

    /**
     * Load all pages
     * @param symbols symbols to load
     */
    private void loadPages(List<String> symbols) {
        // Worked example: 120 symbols give (119/50)+1 = 3 pages, holding symbols 0–49, 50–99 and
        // 100–119.
        if (symbols == null) return;
        loadGeneration++;
        pageCount = (symbols.size() - 1) / pageSize + 1;
        pendingPages = pageCount;
        pageQuotes = new SparseArray<>(pageCount);
        // An empty list still gives pageCount 1, because (-1)/50 truncates to 0. This branch sets
        // the counter to zero and feeds an empty page through onPageLoaded, so the pipeline and
        // notifyDataChanged still run.
        if (symbols.isEmpty()) {
            pendingPages = 0;
            onPageLoaded(new ArrayList<StockQuote>(), 0);
            return;
        }
        // All pages are requested at once, and responses may arrive in any order; onPageLoaded
        // puts them back in order.
        for (int i = 0; i < pageCount; i++) {
            String symbolPage = buildSymbolPage(symbols, i);
            requestPage(symbolPage, i);
        }
    }

    /**
     * Request page
     * @param symbolPage symbol page, joined by comma
     * @param pageIndex  page index
     */
    private void requestPage(final String symbolPage, final int pageIndex) {
        // The generation is captured when the request is made, so a load started later makes this
        // callback stale.
        if (TextUtils.isEmpty(symbolPage)) return;
        final int generation = loadGeneration;
        ApiManager.getHttpClient().requestQuotes(symbolPage, false,
                new HttpCallback<List<StockQuote>>() {
            @Override
            public void onResponse(List<StockQuote> stockQuotes) {
                // A stale response returns before touching the counter, so it cannot finish the
                // current load early.
                if (generation != loadGeneration) return;
                pendingPages--;  // release pending count
                onPageLoaded(stockQuotes, pageIndex);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // A failed page still counts as answered, so the counter can reach zero. It shows
                // the error and ends the refresh spinner, but stores no page.
                if (generation != loadGeneration) return;
                pendingPages--;  // release pending count
                ToastUtils.showError(e);
                notifyDataChanged();
            }
        });
    }

    /**
     * Called when a page loaded
     * Note: this method would be triggered more than once
     * @param stockQuotes loaded quotes
     * @param index       page index
     */
    private void onPageLoaded(List<StockQuote> stockQuotes, int index) {
        // A null response adds nothing, but still reaches the counter check below.
        if (stockQuotes != null) {
            // With one page, the response is used directly. With several, the pages are cached
            // until all pageCount pages are present, then concatenated by key 0..pageCount-1,
            // which keeps the symbol order whatever the arrival order. If any page failed, the
            // cache never fills and quotes keeps its earlier contents.
            if (pageCount== 1) {  // no need to combine all the data, just call addAll
                if (refreshing) quotes.clear();
                quotes.addAll(stockQuotes);
            } else {
                pageQuotes.put(index, stockQuotes);  // cache page
                if (pageQuotes.size() == pageCount) {
                    if (refreshing) quotes.clear();
                    for(int i = 0; i < pageQuotes.size(); i++) {
                        quotes.addAll(pageQuotes.get(i));
                    }
                }
            }
        }

        // Runs once per loadPages, after every response is in. The order matters: dedupe first,
        // copy the extra fields before sorting so
        // the copied values take part in the sort, and trim last so the top rows after sorting are
        // the ones kept.
        if (pendingPages == 0) {
            // Dedupe first so the extra fields and the sort see each symbol once.
            dedupeAll();
            applyExtraFields();
            sortQuotes();
            // Trim after sorting so the rows kept are the top of the sorted list.
            trimHkQuotes();
            notifyDataChanged();
            pageQuotes = null;  // release it
        }
    }

    /**
     * Remove duplicate quotes in portfolios / hot stocks / quotes
     */
    private void dedupeAll() {
        // Each list keeps the first item for a symbol and drops later ones. After an appended
        // load, rows already shown win over repeats in the new page.
        removeDuplicateQuotes(quotes);
        removeDuplicatePortfolios(portfolios);
        removeDuplicateHotStocks(hotStocks);
    }

    /**
     * Remove the duplicate elements
     * @param stockQuotes list to filter
     */
    private void removeDuplicateQuotes( List<StockQuote> stockQuotes) {
        // Walks with an Iterator so remove() is legal during the loop. Adding a symbol that is
        // already in the set changes nothing.
        if (stockQuotes == null || stockQuotes.isEmpty()) return;

        final Set<String> symbols = new ArraySet<>();
        Iterator<StockQuote> iterator = stockQuotes.iterator();

        while (iterator.hasNext()) {
            StockQuote item = iterator.next();
            if (symbols.contains(item.getSymbol())) {
                iterator.remove();
            }
            symbols.add(item.getSymbol());
        }
    }

    /**
     * Remove the duplicate elements
     * @param newPortFolios list to filter
     */
    private void removeDuplicatePortfolios(List<OldPortFolio> newPortFolios) {
        // Same first-wins rule as for quotes, keyed by symbol.
        if (newPortFolios == null || newPortFolios.isEmpty()) return;

        final Set<String> symbols = new ArraySet<>();
        Iterator<OldPortFolio> iterator = newPortFolios.iterator();

        while (iterator.hasNext()) {
            OldPortFolio item = iterator.next();
            if (symbols.contains(item.getSymbol())) {
                iterator.remove();
            }
            symbols.add(item.getSymbol());
        }
    }

    /**
     * Remove the duplicate elements
     * @param newHotStocks list to filter
     */
    private void removeDuplicateHotStocks(List<HotStocksBean.ItemsBean> newHotStocks) {
        // Hot stocks are deduped by code, while applyExtraFields matches them by symbol.
        if (newHotStocks == null || newHotStocks.isEmpty()) return;

        final Set<String> symbols = new ArraySet<>();
        Iterator<HotStocksBean.ItemsBean> iterator = newHotStocks.iterator();

        while (iterator.hasNext()) {
            HotStocksBean.ItemsBean item = iterator.next();
            if (symbols.contains(item.getCode())) {
                iterator.remove();
            }
            symbols.add(item.getCode());
        }
    }

    /**
     * Trim HK quotes length
     */
    private void trimHkQuotes() {
        // Only the first quote's market is checked, so a list that starts with a Hong Kong quote
        // is capped at 20 rows for a user who is not logged in. Logged-in users and other markets
        // keep every row.
        if (quotes != null && !quotes.isEmpty() && Market.HK.toString().equals(quotes.get(0).getMarket())
                && !AccountManager.getInstance().isLoggedIn()) {
            while (quotes.size() > 20) {
                quotes.remove(quotes.size() - 1);
            }
        }
    }

    /**
     * Build up symbol page
     * @param symbols  full symbols
     * @param i   page index
     * @return  symbol page, a list joined by comma
     */
    private String buildSymbolPage(List<String> symbols, int i) {
        // Joins the symbols from index i*50 up to the smaller of (i+1)*50 and the list size, with
        // a comma before each. Deleting the first character then removes the leading comma. For
        // example, page 2 of 120 symbols covers 100–119.
        if (symbols.isEmpty()) return "";
        final StringBuilder builder = new StringBuilder();
        final int start = i * pageSize;
        final int end = (i + 1) * pageSize > symbols.size() ? symbols.size() : (i + 1) * pageSize;
        for (int j = start; j < end; j++) {
            builder.append("," + symbols.get(j));
        }
        builder.deleteCharAt(0);  // remove the start comma
        return builder.toString();
    }

    /**
     * 按照当前的 orderBy 和 sortType 对数据进行排序
     */
    public void sortQuotes() {
        // Returns without changes when sorting is off or when orderBy has no comparator. Any
        // exception thrown by the sort is only logged, and the list is left in whatever order the
        // sort reached.
        if (!sortable) return;
        Comparator<? super StockQuote> comparator = createComparator();
        if (comparator == null) return;

        try {
            Collections.sort(quotes, comparator); // modify original list
        } catch (Exception e) {
            Logger.INSTANCE.debug(e.getMessage());
        }
    }

    /**
     * Create sorting comparator based on current state
     * @return comparator based on state, null if none
     */
    private Comparator<? super StockQuote> createComparator() {
        // The direction is applied by multiplying the difference by dir. For example, with desc,
        // currents 10 and 12 give -1*(10-12) = 2 > 0, so 10 sorts after 12.
        final boolean desc = "desc".equals(sortType);
        final int dir = desc ? -1 : 1;
        // Each numeric case returns 0 on equality and otherwise only the sign of dir times the
        // difference. An orderBy without a case gets null and no sort.
        switch (orderBy) {
            case "current": return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1.getCurrent() == o2.getCurrent())
                        return 0;
                    return dir * (o1.getCurrent() - o2.getCurrent()) > 0 ? 1 : -1;
                }
            };
            // Quotes with status 2 always sort after the rest, whatever the direction; among the
            // others, the percent is compared in the chosen direction.
            case "percent": return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    // quotes with status 2 always go last
                    if (o1.getStatus() == 2 && o2.getStatus() == 2)
                        return 0;
                    if (o1.getStatus() == 2)
                        return 1;
                    if (o2.getStatus() == 2)
                        return -1;
                    if (o1.getPercent() == o2.getPercent())
                        return 0;
                    return dir * (o1.getPercent() - o2.getPercent()) > 0 ? 1 : -1;
                }
            };
            // The volume, amount, amplitude, volume ratio, pe_ttm, pb and both market-capital
            // cases all repeat the same equal-or-sign pattern on their own field.
            case "volume": return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1.getVolume() == o2.getVolume())
                        return 0;
                    return dir * (o1.getVolume() - o2.getVolume()) > 0 ? 1 : -1;
                }
            };
            case "amount":return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1.getAmount() == o2.getAmount())
                        return 0;
                    return dir * (o1.getAmount() - o2.getAmount()) > 0 ? 1 : -1;
                }
            };
            case "amplitude":return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1.getAmplitude() == o2.getAmplitude())
                        return 0;
                    return dir * (o1.getAmplitude() - o2.getAmplitude()) > 0 ? 1 : -1;
                }
            };
            case "volume_ratio":return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1.getVolumeRatio() == o2.getVolumeRatio())
                        return 0;
                    return dir * (o1.getVolumeRatio() - o2.getVolumeRatio()) > 0 ? 1 : -1;
                }
            };
            case "pe_ttm":return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1.getPeTtm() == o2.getPeTtm())
                        return 0;
                    return dir * (o1.getPeTtm() - o2.getPeTtm()) > 0 ? 1 : -1;
                }
            };
            case "pb":return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1.getPb() == o2.getPb())
                        return 0;
                    return dir * (o1.getPb() - o2.getPb()) > 0 ? 1 : -1;
                }
            };
            case "market_capital":return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1.getMarketCapital() == o2.getMarketCapital())
                        return 0;
                    return dir * (o1.getMarketCapital() - o2.getMarketCapital()) > 0 ? 1 : -1;
                }
            };
            case "float_market_capital":return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1.getFloatMarketCapital() == o2.getFloatMarketCapital())
                        return 0;
                    return dir * (o1.getFloatMarketCapital() - o2.getFloatMarketCapital()) > 0 ? 1 : -1;
                }
            };
            // Turnover rate is text. Empty values go last, then any "%" is stripped, and values
            // that are not numeric after that also go last. For example, "3.5%" against "12"
            // becomes 3.5 against 12: -1 ascending, +1 descending.
            case "turnover_rate":return new Comparator<StockQuote>() {
                @Override
                public int compare(StockQuote o1, StockQuote o2) {
                    if (o1 == o2) return 0;
                    final String rate1 = o1.getTurnoverRate();
                    final String rate2 = o2.getTurnoverRate();
                    if (TextUtils.isEmpty(rate1) && TextUtils.isEmpty(rate2)) {
                        return 0;
                    } else if (TextUtils.isEmpty(rate1)) {
                        return 1;
                    } else if (TextUtils.isEmpty(rate2)) {
                        return -1;
                    } else {
                        final String num1 = rate1.contains("%") ? rate1.replace("%", "") : rate1;
                        final String num2 = rate2.contains("%") ? rate2.replace("%", "") : rate2;
                        // non-numeric values go last
                        if (!NumberUtils.isNumeric(num1) && !NumberUtils.isNumeric(num2)) {
                            return 0;
                        } else if (!NumberUtils.isNumeric(num1)) {
                            return 1;
                        } else if (!NumberUtils.isNumeric(num2)) {
                            return -1;
                        }
                        // BigDecimal compares the exact decimal values, and multiplying by dir
                        // flips the order for descending. Missing and non-numeric values are
                        // ranked outside this multiply, so they stay last in both directions.
                        return new BigDecimal(num1).compareTo(new BigDecimal(num2)) * dir;

                    }
                }
            };
            // Unknown keys give null, which makes sortQuotes leave the order unchanged.
            default:return null;
        }
    }

    /* ===== Getter / Setter ===== */

    public List<StockQuote> getQuotes() {
        // Returns the live list the adapter shows, not a copy, so callers see later reloads.
        return quotes;
    }

    /**
     * Null before onCreateView has run.
     */
    public RefreshableScrollTable getTable() {
        return table;
    }

    /**
     * May stay null; notifyDataChanged checks for it.
     */
    public void setEmptyListener(DataStateListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Unlike the empty listener, this one and the header listener are called without a null check.
     */
    public void setRowClickListener(ItemClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    public void setHeaderClickListener(ItemClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    /* ===== Nested Types ===== */

    /**
     * Data state listener
     */
    public interface DataStateListener {
        /**
         * Receives true when the finished load left no quotes.
         */
        void onEmptyChanged(boolean isEmpty);
    }

    /**
     * Item click listener
     */
    public interface ItemClickListener {
        /**
         * For row clicks, extra is null. For header clicks, it is the sort type returned by the
         * adapter.
         */
        void onItemClick(int position, String extra);
    }
}
