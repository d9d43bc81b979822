/*
 * Lists all of a US stock's dividend records with paged load-more in a RecyclerView. The first
 * page loads when the view is created, and each load-more gesture increments pageIndex before
 * calling loadDividends again. Each page of 50 items is appended to the adapter's existing items.
 * An empty page turns load-more off and decides between the empty view and the column titles, and
 * a failed request rolls pageIndex back so the same page can be retried.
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
import com.sollenex.android.stock.adapter.USF10DividendAdapter;
import com.sollenex.android.stock.model.USF10Dividend;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UsDividendMoreFragment extends BaseFragment {

    private StockQuote quote;
    private boolean showAll;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based number of the last requested page. It is incremented before each load-more and
     * rolled back when a request fails.
     */
    private int pageIndex = 1;
    private RecyclerView recyclerView;
    private USF10DividendAdapter adapter;
    private View emptyView;
    private LinearLayout titlesLayout;

    public static UsDividendMoreFragment newInstance(StockQuote quote, boolean showAll) {
        UsDividendMoreFragment fragment = new UsDividendMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote",quote);
        bundle.putBoolean("isAll",showAll);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getArguments()!= null){
            quote = getArguments().getParcelable("quote");
            showAll = getArguments().getBoolean("isAll");

        }

        return inflater.inflate(R.layout.fragment_f10_us_dividend_add_more,container,false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = findViewByIdSafe(R.id.smart_refresh_layout_us_dividend);
        titlesLayout = findViewByIdSafe(R.id.us_dividend_titles);
        recyclerView = refreshLayout.findViewById(R.id.us_dividend_list_view_add_more);
        emptyView = refreshLayout.findViewById(R.id.empty_view_for_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        // Pull-to-refresh is off, so the list only grows through load-more.
        refreshLayout.setEnableRefresh(false);
        adapter = new USF10DividendAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                pageIndex++;
                loadDividends();
            }

        });

        loadDividends();
    }


    public void loadDividends() {
        // Load-more is re-enabled on every call, including one that returns early for a missing
        // quote, so an earlier end-of-data state does not carry over.
        refreshLayout.setEnableLoadMore(true);
        if (quote == null) {
            return;
        }

        // Fetches 50 items for the current pageIndex.
        ApiManager.getHttpClient().getUSF10Dividend(quote.symbol, pageIndex, 50, new ClientCallback<USF10Dividend>(this) {
            @Override
            public void onResponse(USF10Dividend data) {
                if (data.getItems() != null && data.getItems().size() > 0) {
                    // Appends the new items to the adapter's current items and passes the combined
                    // list back, so earlier pages stay on screen.
                    List<USF10Dividend.ItemsBean> items = adapter.getItems();
                    items.addAll(data.getItems());
                    adapter.setItems(items);
                    refreshLayout.finishLoadMore();
                    emptyView.setVisibility(View.GONE);
                    titlesLayout.setVisibility(View.VISIBLE);
                } else {
                    // An empty page ends paging: the loading indicator stops and load-more is
                    // disabled.
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                    if (pageIndex == 1) {
                        //刚进来就是空数据
                        emptyView.setVisibility(View.VISIBLE);
                        titlesLayout.setVisibility(View.GONE);
                    } else {
                        //已经有数据，只是没有更多数据了
                        emptyView.setVisibility(View.GONE);
                        titlesLayout.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void onError(SNBFClientException exception) {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; a failed page 3 leaves pageIndex at 2. A failure on page 1 leaves
                // the empty view and the titles as they were.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.finishLoadMore();
            }

        });

    }

}
