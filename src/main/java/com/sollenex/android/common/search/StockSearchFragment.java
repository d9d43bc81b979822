/*
 * Shows stock search results in a paged list and acts on a tapped stock in one of three ways. The
 * keyword comes from the fragment arguments. Pages of 20 are requested through the presenter built
 * by createPresenter4, and results come back through onStocksLoaded, which either replaces or
 * appends rows and decides whether another page may be loaded. A tap does one of three things: it
 * hands a symbol back when quickFollow is set, it opens stock detail when state is 0, or it
 * returns the stock as the activity result when state is 1. A local broadcast receiver keeps each
 * row's follow flag in step with follow changes made elsewhere.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.common.search.adapter.StockSearchAdapter;
import com.sollenex.android.common.search.contract.StockContract;
import com.sollenex.android.common.search.presenter.StockSearchPresenter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

public class StockSearchFragment extends BaseSearchFragment implements StockContract.StockListCallback {

    @BindView(R.id.layout_refresh) SmartRefreshLayout refreshLayout;
    @BindView(R.id.list) RecyclerView listView;

    private StockSearchAdapter adapter;
    private View rootView;
    /**
     * Next page number to request. It is reset to 1 by doSearch and increased only after a full
     * page of 20 rows has arrived.
     */
    private int pageIndex = 1;
    /**
     * When true, tapping a stock or receiving a "followed" broadcast finishes the host with that
     * stock's symbol. It is set from outside through setQuickFollow.
     */
    private boolean quickFollow = false;

    @Override
    public Presenter createPresenter() {
        // The presenter is built with the keyword as it stands at this moment.
        return createPresenter4();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a recreated view reuses the same list, adapter and rows
        // instead of inflating and binding again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_search_new, container, false);
        ButterKnife.bind(this, rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyword is read here, before initViews runs, so the adapter's highlight starts with
        // it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("extra_keyword");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sollenex.android.action.followStock");
        // The receiver is registered in onCreate and removed in onDestroy, so it lives as long as
        // the fragment instance and not just its view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(followReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(followReceiver);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh is off; only paging by load-more is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);  //是否启用上拉加载功能

        adapter = new StockSearchAdapter(getActivity());
        adapter.setKeywordHighlight(true, keyword);
        // Follow buttons and navigation to detail are shown only in state 0. In other states a tap
        // selects a stock instead.
        adapter.setShowFollow(state == 0);
        adapter.setNavigateToDetail(state == 0);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClicked(adapter, view, position));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> onLoadMore(refreshLayout)); //加载更多监听
        bindTouchListener(listView);
    }

    /**
     * The branches are checked in order, so quickFollow wins over state. A null item with
     * quickFollow set falls through to the state branches. State values other than 0 and 1 do
     * nothing.
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int position){
        Stock stock = (Stock) adapter.getItem(position);
        if (quickFollow && stock != null) {
            returnFollowedStock(stock.getSymbol());
        }
        else if (state == 0) {
            // Detail opens only when both symbol and name are non-empty; otherwise the tap is
            // ignored.
            if (stock != null && !TextUtils.isEmpty(stock.getSymbol()) && !TextUtils.isEmpty(stock.getName()))  {
                // The detail intent gets a new Stock that carries only the name and the symbol.
                Intent intent = IntentHelper.buildStockIntent(getContext(), new com.sollenex.temp.stock.Stock(stock.getName(), stock.getSymbol()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_trace_source", stock.getTraceSource());
                intent.putExtra("extra_come_from_type", RouteCodeUtil.getUnknownCode());
                startActivity(intent);

                if (listener != null) {
                    // The listener is told about the opened symbol only after the detail activity
                    // has been started.
                    listener.onSearchTabEvent(2, 2, stock.getSymbol());
                }
            }
        }
        else if (state == 1) {
            ((StockContract.StockView) presenter).onStockSelected(stock);
            // The chosen stock travels back to the caller as a parcelable extra with RESULT_OK,
            // and the host then finishes.
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_stock", stock);
            Intent resultIntent = new Intent();
            resultIntent.putExtras(bundle);
            if (getActivity() != null) {
                // The host intent's first-char flag is copied into the result, defaulting to
                // false.
                resultIntent.putExtra("extra_has_input_first_char", getActivity().getIntent().getBooleanExtra("extra_has_input_first_char", false));
            }
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        }
    }

    /**
     * pageIndex already points at the next page, because onStocksLoaded raises it after each full
     * page; true marks the request as a load-more.
     */
    private void onLoadMore(RefreshLayout refreshLoader) {
        ((StockContract.StockView) presenter).loadStocks(keyword, pageIndex, 20, true);
    }

    public StockContract.StockView createPresenter4() {
        return new StockSearchPresenter(this, keyword);
    }

    @Override
    public void doSearch(String keyword) {
        // A search that arrives before views, adapter and presenter exist is dropped without being
        // queued.
        if (listView == null || adapter == null || presenter == null) {
            return;
        }
        // A new search starts from the top at page 1 with load-more enabled again, so a list that
        // had run out of pages can page again.
        listView.scrollToPosition(0);
        this.keyword = keyword;
        pageIndex = 1;
        refreshLayout.setEnableLoadMore(true);
        adapter.setKeywordHighlight(true, this.keyword);
        ((StockContract.StockView) presenter).loadStocks(keyword, pageIndex, 20, false);
    }

    @Override
    public void onStocksLoaded(String query, ArrayList<Stock> stocks, boolean isLoadMore) {
        // Responses for a query other than the current keyword are stale and ignored, which keeps
        // an older slow reply from overwriting newer results. A null keyword accepts any reply.
        if (keyword != null && !keyword.equals(query)) {
            return;
        }

        // A first-page reply clears the old rows before anything is added.
        if (!isLoadMore) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();

            if (listener != null) {
                listener.onLoadStateChanged(true);
            }
        }

        // Only an empty first page shows the empty layout. An empty load-more page goes to the
        // else branch and simply ends paging.
        if ((stocks == null || stocks.size() == 0) && !isLoadMore) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            refreshLayout.finishLoadMore(0);
        }
        else {
            if(stocks != null) {
                adapter.addData(stocks);
            }

            if (refreshLayout.getVisibility() == View.GONE) {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            //如果当前页的结果少于要求页大小则表示已无更多数据
            if (stocks == null || stocks.size() < 20) {
                // Example: a page of 13 rows (fewer than 20) ends paging. A page of exactly 20
                // moves pageIndex from 1 to 2 and keeps load-more on. A null list on a load-more
                // also ends paging.
                refreshLayout.finishLoadMore(false);
                refreshLayout.setEnableLoadMore(false);
            } else {
                pageIndex++;
                refreshLayout.finishLoadMore(0);
                refreshLayout.setEnableLoadMore(true);
            }
        }
    }

    @Override
    public void onStocksFound(ArrayList<Stock> stocks) {
        // This path is ignored in state 0, where results come only through onStocksLoaded.
        if (state == 0) {
            return;
        }

        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        // These results are not paged, so load-more is turned off.
        refreshLayout.setEnableLoadMore(false);

        // In quickFollow mode the empty layout is shown whatever the results are.
        if (quickFollow || stocks == null || stocks.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.addData(stocks);
            listView.smoothScrollToPosition(0);
        }
    }

    public void setQuickFollow(boolean quickFollow) {
        this.quickFollow = quickFollow;
    }

    /**
     * Assumes the host is an AppBaseActivity. The host finishes with RESULT_OK, the symbol as an
     * extra and a fade transition.
     */
    private void returnFollowedStock(String stockId) {
        Intent intent = new Intent();
        intent.putExtra("extra_quick_follow_stock_code", stockId);
        AppBaseActivity activity = (AppBaseActivity) getActivity();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finishWithAnimation(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    /**
     * Handles follow changes broadcast on the followStock action. A broadcast without a symbol is
     * ignored.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String symbol = intent.getStringExtra("extra_symbol");
            boolean followed = intent.getBooleanExtra("extra_followed", false);

            if (symbol == null) {
                return;
            }

            // In quickFollow mode a follow finishes the host, but the row below is still updated.
            if (quickFollow && followed) {
                returnFollowedStock(symbol);
            }

            if (adapter == null) {
                return;
            }

            // Only the first row whose symbol matches is updated and redrawn; the loop stops
            // there.
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (symbol.equals(adapter.getData().get(i).getSymbol())) {
                    adapter.getData().get(i).setFollowed(followed);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    };
}
