/*
 * Shows the full, paged list of a Hong Kong stock's shareholding changes, appending each new page
 * below the last as the user pulls up. pageIndex is the shared state: the load-more listener
 * advances it before calling loadData, a failed request steps it back, and an empty page ends
 * paging. Pull-to-refresh is turned off, so pages only grow the list and are never reloaded from
 * the start.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.HKStockChangeRecyclerAdapter;
import com.sollenex.android.stock.model.HKF10StockChange;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 持股变动的查看更多的页面
 */
public class HKStockChangeMoreFragment extends BaseFragment {

    private StockQuote quote;
    private RecyclerView recyclerView;
    private HKStockChangeRecyclerAdapter adapter;
    private RelativeLayout titleLayout;
    private boolean showAll;
    private View emptyView;
    /**
     * The first request asks for page 1. Each pull-up increments it, and a failed one steps it
     * back.
     */
    private int pageIndex = 1;
    private SmartRefreshLayout refreshLayout;

    public HKStockChangeMoreFragment() {
        // Required empty public constructor
    }

    public static HKStockChangeMoreFragment newInstance(StockQuote quote,boolean showAll) {
        HKStockChangeMoreFragment fragment = new HKStockChangeMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putBoolean("isAll", showAll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            showAll = getArguments().getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_hk_stock_change_add_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = (SmartRefreshLayout) findViewByIdSafe(R.id.smart_refresh_layout_hk_stock_change);
        // The list and empty view are looked up inside the refresh layout that wraps them.
        recyclerView = (RecyclerView) refreshLayout.findViewById(R.id.hk_stock_change_list_view);
        titleLayout = (RelativeLayout) findViewByIdSafe(R.id.hk_stock_change_layout_titles);
        emptyView =refreshLayout.findViewById(R.id.empty_view_for_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Only load-more is enabled; with refresh off there is no path that resets pageIndex or
        // clears the adapter.
        refreshLayout.setEnableRefresh(false);
        adapter = new HKStockChangeRecyclerAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // 上拉时加载下一页
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Incrementing before loadData makes the request ask for the next page, for
                // example page 2 on the first pull-up.
                pageIndex++;
                loadData();
            }
        });
        loadData();
    }

    public void loadData() {
        // Load-more is switched back on at the start of every call, before the quote check, so it
        // is on even when no request is made.
        refreshLayout.setEnableLoadMore(true);
        if (quote == null) {
            return;
        }
        // Asks for up to 50 entries of page pageIndex.
        ApiManager.getHttpClient().getHKF10StockChange(quote.symbol, pageIndex, 50, 5,
                new ClientCallback<HKF10StockChange>(this) {
                    @Override
                    public void onError(SNBFClientException exception) {
                        // A failed pull-up steps pageIndex back, so the next pull-up asks for the
                        // same page again. The rows shown stay.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Ends the load-more indicator so the layout can take another pull-up for
                        // the same page.
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onResponse(HKF10StockChange result) {
                        if (result.getSkholderchg() != null && result.getSkholderchg().size() > 0) {
                            // New entries go after those the adapter already holds, so page 2's
                            // rows follow page 1's in order.
                            List<HKF10StockChange.SkholderchgBean> skholderchg = adapter.getData();
                            skholderchg.addAll(result.getSkholderchg());
                            adapter.setData(skholderchg);
                            emptyView.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                            refreshLayout.finishLoadMore();
                        } else {
                            // A null or empty page means there is nothing more: the indicator ends
                            // and further pull-ups are disabled.
                            refreshLayout.finishLoadMore();
                            refreshLayout.setEnableLoadMore(false);
                            // On page 1 an empty answer means the stock has no records, so the
                            // empty view replaces the column header. On a later page the rows
                            // already shown stay: pages 1 and 2 with data, then an empty page 3,
                            // keep the list and header visible.
                            if(pageIndex==1){
                                emptyView.setVisibility(View.VISIBLE);
                                titleLayout.setVisibility(View.GONE);
                            }else{
                                emptyView.setVisibility(View.GONE);
                                titleLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }
}
