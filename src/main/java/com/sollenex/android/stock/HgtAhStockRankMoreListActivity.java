/*
 * Shows a paged, pull-to-refresh ranking of AH stock quotes fetched by "premium", in descending
 * order while orderType is 97 and ascending otherwise. onCreate builds the adapter and
 * PagedListLoader in initCustomTitle, then starts loading. The loader calls onRefresh or
 * onLoadMore, which set page and go through requestPage, and hands the result back to
 * onDataLoaded. Tapping a row opens a stock list at that row. Tapping the sortable header column
 * switches orderType and reloads from page 1, so page and orderType are the state shared by all
 * these paths.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.base.util.DrawableUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.stock.adapter.HgtAhStockRankListAdapter;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class HgtAhStockRankMoreListActivity extends AppBaseActivity
        implements PagedListLoader.ListDataCallback<AHStockQuote> {

    /**
     * The 1-based page number sent with each request: onRefresh resets it to 1, onLoadMore
     * increments it, and onDataLoaded steps it back after a failure, never below 1.
     */
    private int page = 1;
    private PagedListLoader<AHStockQuote> refreshHelper = null;
    private HgtAhStockRankListAdapter adapter = null;
    /**
     * Current rank type: it picks the header labels, the sort arrow, the route category code and
     * the request order ("desc" only while it equals 97).
     */
    private int orderType = 97;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_rank_ah_list_view);
        setTitle(R.string.rank_hgt_ah);
        this.initCustomTitle();
        // refreshHelper is only created inside initCustomTitle, so that call must come first or
        // this line would throw a NullPointerException.
        refreshHelper.startLoading();
    }

    private void initCustomTitle() {
        adapter = new HgtAhStockRankListAdapter(this);
        SNBPullToRefreshListView refreshListView = findViewById(R.id.sw_list);
        refreshHelper = new PagedListLoader<>(refreshListView, this);
        refreshHelper.setAdapter(adapter);
        refreshHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header view added below, so the header count is
                // subtracted to get the adapter index; with one header, a tap at position 1 opens
                // item 0.
                position -= refreshHelper.getListView().getHeaderViewsCount();
                // Passes every item currently loaded in the adapter, converted to stocks, together
                // with the tapped index.
                Intent intent = IntentHelper.buildStockListIntent(HgtAhStockRankMoreListActivity.this, StockUtils.stocksFromAhQuotes(adapter.getItems()),
                        position);
                // The category code is derived from the current orderType, so it follows any sort
                // change made through the header.
                intent.putExtra("extra_come_from_type", RouteCodeUtil.getCategoryCode(orderType));
                HgtAhStockRankMoreListActivity.this.startActivity(intent);

            }
        });

        // Inflated against the list so that layout params resolve, but not attached (false);
        // addHeaderView attaches it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.ah_stock_rank_more_list_header, refreshHelper.getListView(), false);
        refreshHelper.addHeaderView(headerView);
        RankColumnFactory.RankColumnInfo info = RankColumnFactory.buildColumnInfo(orderType, null, this);
        ((TextView) headerView.findViewById(R.id.column_title_one)).setText(info.headline);
        ((TextView) headerView.findViewById(R.id.column_title_two)).setText(info.subheadline);
        ((TextView) headerView.findViewById(R.id.column_title_three)).setText(info.footer);

        TextView changePercentTextView = (TextView) headerView.findViewById(R.id.column_title_four);
        changePercentTextView.setText(info.extraLabel);
        // Only sortable rank types get an arrow and a click listener; otherwise the fourth column
        // is a plain label.
        if (StockRank.supportUpdateOrder(orderType)) {
            updateSortArrow(changePercentTextView, orderType);
            changePercentTextView.setOnClickListener(sortClickListener);
        }
    }

    /**
     * Rise-rank types show a down arrow and all others an up arrow, drawn to the right of the
     * text.
     */
    private void updateSortArrow(TextView textView, int orderType) {
        int drawable = R.drawable.arrow_up_sort_new;
        if (StockRank.isRiseRankType(orderType)) {
            drawable = R.drawable.arrow_down_sort_new;
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableUtils.getDrawable(getResources(), drawable), null);

    }

    /**
     * Initialised when the activity is constructed, before onCreate, so it already exists when
     * initCustomTitle attaches it.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int nextOrderType = StockRank.nextOrderType(orderType);
            // Replacing orderType before reloading makes the arrow, the request order and the
            // route code all use the new type.
            orderType = nextOrderType;
            updateSortArrow((TextView) v, orderType);
            // Resetting the loader to page 1 and refreshing makes it call onRefresh, which reloads
            // the first page in the new order.
            refreshHelper.setPage(1);
            refreshHelper.refresh(false);


            // Logs the sort tap, with the screen title as the board name.
            TrackEvent event = new TrackEvent(2800, 16);
            event.addProperty("board_name", HgtAhStockRankMoreListActivity.this.getTitle().toString());
            EventTracker.track(event);
        }
    };

    @Override
    public void onDataLoaded(ArrayList<AHStockQuote> goodData, Throwable e, boolean isRefresh) {

        // A null list means the request failed: the error is shown, an empty list stands in, and
        // the page++ from onLoadMore is undone. For example, if loading page 3 fails, page goes
        // back to 2, so the next load-more asks for page 3 again.
        if (goodData == null) {
            ToastUtils.showError(e);
            goodData = new ArrayList<>();
            if (--page < 1) {
                page = 1;
            }
        }
        // finishLoadMore is called only after a load-more that returned rows; refreshes and empty
        // or failed pages skip it.
        if (!isRefresh && goodData.size() > 0) {
            refreshHelper.finishLoadMore();
        }
    }

    @Override
    public HttpRequest<ArrayList<AHStockQuote>> onRefresh(HttpCallback<ArrayList<AHStockQuote>> callback) {
        page = 1;
        return requestPage(callback);
    }

    @Override
    public HttpRequest<ArrayList<AHStockQuote>> onLoadMore(HttpCallback<ArrayList<AHStockQuote>> callback) {
        page++;
        return requestPage(callback);
    }

    private HttpRequest<ArrayList<AHStockQuote>> requestPage(HttpCallback<ArrayList<AHStockQuote>> callback) {
        String order = orderType == 97 ? "desc" : "asc";
        ApiManager.peekInstance();
        // Requests 20 rows per page for the current page number.
        return ApiManager.getHttpClient().getAhStockRank("premium", order, page, 20, callback);
    }

    @Override
    protected void initAppRouter() {
        // In night mode the night theme replaces the superclass routing setup.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
