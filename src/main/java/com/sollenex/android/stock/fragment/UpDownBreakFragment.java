/*
 * Fragment that shows one of four limit-move stock lists as a scrollable table, chosen by the
 * "EXTRA_EXCHANGE_AREA" argument. That string decides the columns, the API list type, the request
 * mode and the default sort key. loadStocks fetches the list, replaces the stocks, re-sorts them
 * with the current sortKey and sortOrder, and redraws the table. Header clicks flip or reset the
 * order, map the clicked column to a key and re-sort locally without a request. After resume, a
 * background poll every three seconds reloads the data once a first response has arrived, and the
 * poll stops on pause.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.UpDownBreakAdapter;
import com.sollenex.android.stock.model.UpDownBreakStockBean;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.Stock;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;

public class UpDownBreakFragment extends BaseFragment {
    private boolean userVisible;
    private RefreshableScrollTable table;
    private SmartRefreshLayout refreshLayout;

    private UpDownBreakAdapter adapter;
    /**
     * Sorted in place by sortStocks, and row clicks index into it directly.
     */
    private ArrayList<UpDownBreakStockBean> stocks = new ArrayList<>();

    /**
     * Request mode, "single" or "last", sent together with listType to the API.
     */
    private String sortMode;
    private String sortKey;
    private String sortOrder;
    private int listType;

    private String exchangeArea; //涨停, 跌停, 炸板, 昨涨停

    private static final String EXTRA_EXCHANGE_AREA = "EXTRA_EXCHANGE_AREA";

    private List<Map.Entry<Integer, String>> columns; // index, key
    /**
     * Set by both success and error responses, and it gates the polling reloads.
     */
    private boolean loaded = false;
    /**
     * Holds the single periodic reload, replaced on each startPolling.
     */
    private Subscription pollSubscription = null;

    public static UpDownBreakFragment newInstance(String type) {
        UpDownBreakFragment fragment = new UpDownBreakFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_EXCHANGE_AREA, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // exchangeArea must be read before initColumns, because the column set depends on it.
        if (getArguments() != null) {
            exchangeArea = getArguments().getString(EXTRA_EXCHANGE_AREA);
        }
        initColumns();

        table = new RefreshableScrollTable(inflater.getContext());

        return table;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any other argument value leaves listType 0 and sortKey and sortMode null.
        if (exchangeArea.equals("extra_type_top")) {
            listType = 1;
            sortKey = "limit_up_time";
            sortMode = "single";
        } else if (exchangeArea.equals("extra_type_down")) {
            listType = 2;
            sortKey = "limit_down_time";
            sortMode = "single";
        } else if (exchangeArea.equals("extra_type_break")) {
            listType = 3;
            sortKey = "once_limit_up_time";
            sortMode = "single";
        } else if (exchangeArea.equals("extra_type_last_top")) {
            // Uses the same list type as the limit-up list, but with mode "last" and a default
            // sort by percent.
            listType = 1;
            sortKey = "percent";
            sortMode = "last";
        }
        // Every list starts sorted descending on its default key.
        sortOrder = "desc";

        setupTable();
        // Runs after setupTable, because the response handlers use refreshLayout and table.
        loadStocks(sortMode, listType, false);
    }

    private void setupTable() {
        if (table != null) {
            table.setHeaderClickListener((index, v) -> {
                onHeaderClick(index, v);
            });
            table.setRowClickListener((index) -> {
                onRowClick(index);
            });

            // Load-more is off because each request returns the whole list.
            refreshLayout = table.getSmartRefreshLayout();
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) (refreshLoader) -> {
                onRefresh(refreshLoader);
            });
            setupDivider();
            // The adapter receives the sort column index derived from the default sortKey, so the
            // header arrow matches the initial order.
            adapter = new UpDownBreakAdapter(getActivity(), stocks, getSortColumnIndex(), sortOrder, exchangeArea);
            table.setTableAdapter(adapter);

        }
    }

    /**
     * Re-sorts the loaded rows locally without a new request.
     */
    private void onHeaderClick(int index, View v) {
        // Must run before setSortKeyByIndex, because it compares the click with the current sort
        // column. Swapped, every click would only toggle. For example, sorted by percent (column
        // 2) descending: clicking 2 gives ascending, and clicking 3 gives limit_up_time
        // descending.
        sendPageEvent(index);
        setSortKeyByIndex(index);
        // "desc" maps to -1 and anything else to 1, which the comparators multiply into their
        // result.
        sortStocks(sortKey, "desc".equals(sortOrder) ? -1 : 1);
        adapter.setSort(getSortColumnIndex(), sortOrder);

        table.notifyDataChanged();
    }

    private void onRowClick(int row) {
        // Ignores clicks past the adapter's row count.
        if (row >= adapter.getRowCount()) {
            return;
        }

        UpDownBreakStockBean stockBean = stocks.get(row);
        if (stockBean != null) {
            Stock stock = new Stock(stockBean.getName(), stockBean.getSymbol());
            Intent intent = IntentHelper.buildStockIntent(getContext(), stock);
            intent.putExtra("extra_come_from_type", RouteCodeUtil.getDefaultCode());
            startActivity(intent);
        }
    }

    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLoader) {
        loadStocks(sortMode, listType, false);
    }

    /**
     * Draws a 1-pixel divider between rows in the theme's toolbar line color.
     */
    private void setupDivider() {
        ShapeDrawable decoration = new ShapeDrawable(new RectShape());
        decoration.setIntrinsicHeight(1);
        decoration.getPaint().setColor(DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, getContext()));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(decoration);

        table.addItemDecoration(itemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        //用户可见或昨涨停页面时，定期更新
        if (userVisible | exchangeArea.equals("extra_type_last_top")) {
            startPolling();
        } else {
            // Any poll left running is stopped when neither condition holds.
            stopPolling();
        }
    }

    /**
     * The limit-down list has eight columns, the previous-day list five, and the limit-up and
     * break lists eight. Keys must match the cases in sortStocks to be sortable.
     */
    private void initColumns() {
        columns = new ArrayList<>();
        columns.add(new AbstractMap.SimpleEntry<Integer, String>(0, "symbol"));
        columns.add(new AbstractMap.SimpleEntry<Integer, String>(1, "current"));
        columns.add(new AbstractMap.SimpleEntry<Integer, String>(2, "percent"));
        if ("extra_type_down".equals(exchangeArea)) {
            //跌停
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(3, "limit_down_time"));
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(4, "last_limit_up_day"));
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(5, "seal_percent"));
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(6, "once_limit_down_count"));
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(7, "once_limit_down_time"));
        } else if ("extra_type_last_top".equals(exchangeArea)) {
            //昨涨停
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(3, "last_limit_up_day"));
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(4, "open_percent"));
        } else {
            //涨停 或者 炸板
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(3, "limit_up_time"));
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(4, "last_limit_up_day"));
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(5, "seal_percent"));
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(6, "once_limit_up_count"));
            columns.add(new AbstractMap.SimpleEntry<Integer, String>(7, "once_limit_up_time"));
        }
    }

    /**
     * Maps sortKey back to its table column. For example, "limit_up_time" in the limit-up list
     * gives 3. A key with no column, including null, falls back to 1.
     */
    private int getSortColumnIndex() {
        for (Map.Entry<Integer, String> col : columns) {
            if (col.getValue().equals(sortKey)) {
                return col.getKey();
            }
        }
        return 1;
    }

    /**
     * An index with no column leaves sortKey unchanged.
     */
    private void setSortKeyByIndex(int index) {
        for (Map.Entry<Integer, String> col : columns) {
            if (col.getKey() == index) {
                sortKey = col.getValue();
                return;
            }
        }
    }

    /**
     * Same column: desc becomes asc, and asc or any other value becomes desc. Another column
     * always starts at desc. Returns the new order.
     */
    public String sendPageEvent(int groupPosition) {
        if (getSortColumnIndex() == groupPosition) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = "desc";
            }
        } else {
            sortOrder = "desc";
        }
        return sortOrder;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only stored; polling starts or stops on the next onResume.
        userVisible = isVisibleToUser;
    }

    public void startPolling() {
        // Cancels any previous subscription first, so repeated resumes do not stack timers.
        stopPolling();
        if (StockTypeUtils.shouldAutoRefresh()) {
            // Runs on a background scheduler with no initial delay and a three-second period.
            // Ticks before the first response do nothing because loaded is still false.
            pollSubscription = ThreadUtils.BackgroundScheduler.schedulePeriodically((rx.functions.Action0) () -> {
                reloadIfLoaded();
            }, 0L, 3L, TimeUnit.SECONDS);
        }
    }

    private void reloadIfLoaded() {
        if (loaded) {
            loadStocks(sortMode, listType, true);
        }
    }

    public void stopPolling() {
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    /**
     * Both the first load and pulls go through here, as well as polls.
     */
    private void loadStocks(String mode, int listType, boolean userRequest) {
        ApiManager.getHttpClient().getUpDownBreakStocks(mode, listType, new ClientCallback<ArrayList<UpDownBreakStockBean>>(this) {
            @Override
            public void onResponse(ArrayList<UpDownBreakStockBean> upDownBreakListEntity) {
                refreshLayout.finishRefresh();
                // A null or empty list counts as failure: the empty view is shown and the previous
                // stocks stay in the list.
                boolean sthWrong = upDownBreakListEntity == null;
                sthWrong |= (upDownBreakListEntity != null && upDownBreakListEntity.size() <= 0);
                if (sthWrong) {
                    onLoadFailed();
                    return;
                }
                stocks.clear();
                stocks.addAll(upDownBreakListEntity);
                // Re-sorts with the user's current key and order, so a reload or poll keeps the
                // chosen sorting.
                sortStocks(sortKey, "desc".equals(sortOrder) ? -1 : 1);

                loaded = true;
                onStocksLoaded();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showErrorToast(e, true);
                // Set on error too, so polling keeps retrying after a failed first load.
                loaded = true;
                onLoadFailed();
            }
        });
    }

    private void onStocksLoaded() {
        refreshLayout.finishRefresh();
        table.notifyDataChanged();
        table.setEmptyVisible(false);
    }

    /**
     * Ends the refresh and shows the empty view. It does not clear the stocks.
     */
    private void onLoadFailed() {
        stopRefresh();
        table.setEmptyVisible(true);
    }

    private void stopRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * order is -1 for descending and 1 for ascending. "symbol", or any key not listed, leaves
     * index at -1, so nothing is sorted.
     */
    private void sortStocks(String key, int order) {
        int index = -1;
        try {
            // Switching on a null key throws inside the try, so it is logged and no sort happens.
            switch (key) {
                case "current":
                    index = 0;
                    break;
                case "percent":
                    index = 1;
                    break;
                case "limit_up_time":
                    index = 2;
                    break;
                case "last_limit_up_day":
                    index = 3;
                    break;
                case "seal_percent":
                    index = 4;
                    break;
                case "once_limit_up_count":
                    index = 5;
                    break;
                case "once_limit_up_time":
                    index = 6;
                    break;
                case "limit_down_time":
                    index = 7;
                    break;
                case "once_limit_down_count":
                    index = 8;
                    break;
                case "once_limit_down_time":
                    index = 9;
                    break;
                case "open_percent":
                    index = 10;
                    break;
            }

            // Collections.sort is stable, so rows with equal values keep their previous relative
            // order.
            switch (index) {
                case 0:
                    Collections.sort(stocks, (u, w) -> {
                        return compareCurrent(order, u, w);
                    });
                    break;
                case 1:
                    Collections.sort(stocks, (u, w) -> {
                        return comparePercent(order, u, w);
                    });
                    break;
                case 2:
                    Collections.sort(stocks, (u, w) -> {
                        return compareLimitUpTime(order, u, w);
                    });
                    break;
                case 3:
                    Collections.sort(stocks, (u, d) -> {
                        return compareLastLimitUpDay(order, u, d);
                    });
                    break;
                case 4:
                    Collections.sort(stocks, (u, w) -> {
                        return compareSealPercent(order, u, w);
                    });
                    break;
                case 5:
                    Collections.sort(stocks, ((u, w) -> {
                        return compareOnceLimitUpCount(order, u, w);
                    }));
                    break;
                case 6:
                    Collections.sort(stocks, ((u, w) -> {
                        return compareOnceLimitUpTime(order, u, w);
                    }));
                    break;
                case 7:
                    Collections.sort(stocks, ((u, w) -> {
                        return compareLimitDownTime(order, u, w);
                    }));
                    break;
                case 8:
                    Collections.sort(stocks, ((u, w) -> {
                        return compareOnceLimitDownCount(order, u, w);
                    }));
                    break;
                case 9:
                    Collections.sort(stocks, ((u, w) -> {
                        return compareOnceLimitDownTime(order, u, w);
                    }));
                    break;
                case 10:
                    Collections.sort(stocks, ((u, w) -> {
                        return compareOpenPercent(order, u, w);
                    }));
                    break;
            }

        } catch (Exception e) {
            Logger.INSTANCE.error(e);
        }
    }

    /**
     * A null price sorts after a non-null one in both directions, because the null check returns
     * before the order is applied. Otherwise, with order -1, prices 10 and 12 give -1 * -1 = 1, so
     * 12 comes first.
     */
    private static int compareCurrent(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        if (u.getCurrent() == null) {
            return 1;
        } else if (w.getCurrent() == null) {
            return -1;
        }
        return Double.compare(u.getCurrent(), w.getCurrent()) * order;
    }

    private static int comparePercent(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        if (u.getPercent() == null) {
            return 1;
        } else if (w.getPercent() == null) {
            return -1;
        }
        return Double.compare(u.getPercent(), w.getPercent()) * order;
    }

    /**
     * A null time counts as 0, so it sorts last when descending and first when ascending.
     */
    private static int compareLimitUpTime(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        return Long.valueOf(u.getLimit_up_time() == null ? 0 : u.getLimit_up_time()).compareTo(Long.valueOf(w.getLimit_up_time() == null ? 0 : w.getLimit_up_time())) * order;
    }

    /**
     * Empty or null day strings sort last in both directions.
     */
    private static int compareLastLimitUpDay(int order, UpDownBreakStockBean u, UpDownBreakStockBean d) {
        if (TextUtils.isEmpty(u.getLast_limit_up_day())) {
            return 1;
        } else if (TextUtils.isEmpty(d.getLast_limit_up_day())) {
            return -1;
        }
        // Parses the text before the first "天" as a number. For example, "3天" gives 3. A
        // non-numeric prefix throws NumberFormatException.
        return Double.compare(Double.valueOf(u.getLast_limit_up_day().split("天")[0]), Double.valueOf(d.getLast_limit_up_day().split("天")[0])) * order;
    }

    /**
     * A null seal percent sorts last in both directions.
     */
    private static int compareSealPercent(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        if (u.getSeal_percent() == null) {
            return 1;
        } else if (w.getSeal_percent() == null) {
            return -1;
        }
        return Double.compare(u.getSeal_percent(), w.getSeal_percent()) * order;
    }

    /**
     * A null count counts as 0 and is compared as an Integer.
     */
    private static int compareOnceLimitUpCount(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        return Integer.valueOf(u.getOnce_limit_up_count() == null ? 0 : u.getOnce_limit_up_count()).compareTo(Integer.valueOf(w.getOnce_limit_up_count() == null ? 0 : w.getOnce_limit_up_count())) * order;
    }

    /**
     * A null time counts as 0, so it sorts last when descending.
     */
    private static int compareOnceLimitUpTime(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        return Long.valueOf(u.getOnce_limit_up_time() == null ? 0 : u.getOnce_limit_up_time()).compareTo(Long.valueOf(w.getOnce_limit_up_time() == null ? 0 : w.getOnce_limit_up_time())) * order;
    }

    /**
     * A null time counts as 0, with the same ordering as the limit-up time.
     */
    private static int compareLimitDownTime(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        return Long.valueOf(u.getLimit_down_time() == null ? 0 : u.getLimit_down_time()).compareTo(Long.valueOf(w.getLimit_down_time() == null ? 0 : w.getLimit_down_time())) * order;
    }

    /**
     * A null count counts as 0 and is compared as an Integer.
     */
    private static int compareOnceLimitDownCount(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        return Integer.valueOf(u.getOnce_limit_down_count() == null ? 0 : u.getOnce_limit_down_count()).compareTo(Integer.valueOf(w.getOnce_limit_down_count() == null ? 0 : w.getOnce_limit_down_count())) * order;
    }

    /**
     * A null time counts as 0, so it sorts last when descending.
     */
    private static int compareOnceLimitDownTime(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        return Long.valueOf(u.getOnce_limit_down_time() == null ? 0 : u.getOnce_limit_down_time()).compareTo(Long.valueOf(w.getOnce_limit_down_time() == null ? 0 : w.getOnce_limit_down_time())) * order;
    }

    /**
     * A null open percent sorts last in both directions, and other values follow the sign of
     * order.
     */
    private static int compareOpenPercent(int order, UpDownBreakStockBean u, UpDownBreakStockBean w) {
        if (u.getOpen_percent() == null) {
            return 1;
        } else if (w.getOpen_percent() == null) {
            return -1;
        }
        return Double.compare(u.getOpen_percent(), w.getOpen_percent()) * order;
    }
}
