/*
 * Shows a paged, load-more list of Hong Kong dividend records in a recycler view inside a refresh
 * layout whose pull-to-refresh is disabled. onViewCreated binds the views and attaches the adapter
 * and a load-more listener that advances page before calling loadDividends, then loads the first
 * page. Each non-empty page is appended to the adapter's items. An empty page ends load-more and,
 * on page 1, swaps the column titles for the empty view. The page counter is shared by the
 * listener and the callbacks, and an error steps it back so the next attempt retries the same
 * page.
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
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.HkDividendAdapter;
import com.sollenex.android.stock.model.HKF10Dividend;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 分红融资
 */
public class HkDividendAddMoreFragment extends BaseFragment {

    private StockQuote quote;

    private boolean showAll;

    private RecyclerView recyclerView;

    private HkDividendAdapter adapter;

    private SmartRefreshLayout refreshLayout;

    private View emptyView;

    private LinearLayout titlesLayout;

    /**
     * 1-based number of the last requested page; the listener increments it before each load-more
     * request.
     */
    private int page = 1;

    public static HkDividendAddMoreFragment newInstance(StockQuote quote, boolean showAll) {
        HkDividendAddMoreFragment fragment = new HkDividendAddMoreFragment();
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

        return inflater.inflate(R.layout.fragment_f10_hk_dividend_add_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = (SmartRefreshLayout) findViewByIdSafe(R.id.smart_refresh_layout_hk_dividend);
        titlesLayout = (LinearLayout) findViewByIdSafe(R.id.hk_dividend_titles);
        recyclerView = (RecyclerView) refreshLayout.findViewById(R.id.hk_dividend_list_view_add_more);
        emptyView = refreshLayout.findViewById(R.id.empty_view_for_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // Only load-more is used; pull-to-refresh is turned off.
        refreshLayout.setEnableRefresh(false);
        adapter = new HkDividendAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // The increment comes before the request, so each load-more fetches the page after
                // the last one requested.
                page ++;
                loadDividends();
            }
        });

        loadDividends();
    }

    public void loadDividends() {
        // Re-enabled on every call, so a later call can load more again after the end was reached;
        // with a null quote it is enabled but nothing is fetched.
        refreshLayout.setEnableLoadMore(true);
        if (quote == null) {
            return;
        }
        // Requests 50 records per page.
        ApiManager.getHttpClient().fetchHkDividends(quote.symbol, page, 50, new ClientCallback<HKF10Dividend>(this) {
            @Override
            public void onResponse(HKF10Dividend result) {
                if (result.getBonus() != null && result.getBonus().size() > 0) {
                    // Appends to the adapter's current list and sets it back, so pages accumulate:
                    // after pages 1 and 2 of 50 records each, the adapter holds 100 items.
                    List<HKF10Dividend.BonusBean> items = adapter.getItems();
                    items.addAll(result.getBonus());
                    adapter.setItems(items);
                    refreshLayout.finishLoadMore();
                    emptyView.setVisibility(View.GONE);
                    titlesLayout.setVisibility(View.VISIBLE);
                } else {
                    // An empty page means there is no more data, so load-more is switched off.
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                    // Only an empty first page counts as no data; an empty later page keeps the
                    // earlier rows and titles visible.
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        titlesLayout.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        titlesLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Rolling back keeps page at the last loaded page; for example, a failed page 3
                // resets it to 2, so the next load-more asks for page 3 again. Page 1 is never
                // rolled below 1.
                if (page > 1) {
                    page--;
                }
                refreshLayout.finishLoadMore();
            }
        });
    }
}
