/*
 * Shows a short-selling proportion table for one symbol, in "deal" mode when type is 0 and
 * "position" mode otherwise. onViewCreated reads the arguments, builds the column header, wires
 * SmartRefreshLayout's refresh and load-more to this fragment and starts with refresh(). Both
 * gestures go through loadData, which asks for the cumulative row count page * pageSize counted
 * from a queryTime fixed at the last refresh. It then replaces the adapter contents with the whole
 * reply. page advances after each non-empty reply, and finishLoading closes whichever indicator
 * the request opened.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.ShortSellingProportionAdapter;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.temp.BaseFragment;

import org.jetbrains.annotations.NotNull;

public class ShortSellingProportionFragment extends BaseFragment {

    private SNBPullToRefreshListView listView;
    private int backgroundColor;
    private String symbol;
    private int type;
    private ShortSellingProportionAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private String[] titles;
    /**
     * Number of pages the next request covers. After a successful refresh it is 2, so the next
     * load-more asks for 40 rows.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Fixed at each refresh, so later load-more requests count rows back from the same point in
     * time.
     */
    private long queryTime;
    private String dataMode = "";

    public ShortSellingProportionFragment() {
    }

    /**
     * Stores type and symbol under "extra_type" and "extra_symbol"; onViewCreated reads them back,
     * with type defaulting to 0.
     */
    public static ShortSellingProportionFragment newInstance(int type, String symbol) {
        ShortSellingProportionFragment fragment = new ShortSellingProportionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        bundle.putString("extra_symbol", symbol);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_proportion, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        symbol = getArguments().getString("extra_symbol");

        type = getArguments().getInt("extra_type", 0);

        // An empty or missing symbol closes the host activity and returns before any view is
        // wired.
        if (TextUtils.isEmpty(symbol)) {
            getActivity().finish();
            return;
        }

        // Only 0 selects "deal"; any other type selects "position". The same type also picks the
        // header titles and is passed to the adapter.
        if (type == 0) {
            dataMode = "deal";
        } else {
            dataMode = "position";
        }

        if (AppEngine.getInstance().isNightMode()) {
            backgroundColor = ResourceUtils.getColor(R.color.bg_night);
        } else {
            backgroundColor = ResourceUtils.getColor(R.color.bg);
        }

        refreshLayout = (SmartRefreshLayout) findViewByIdSafe(R.id.smart_refresh_layout);

        listView = (SNBPullToRefreshListView) findViewByIdSafe(R.id.proportion_list_view);

        listView.setBackgroundColor(backgroundColor);

        // The empty-data view appears while the adapter has no rows.
        listView.getRefreshableView().setEmptyView(View.inflate(getActivity(), R.layout.empty_data_view, null));

        View headerView = createHeaderView();

        listView.getRefreshableView().addHeaderView(headerView);

        adapter = new ShortSellingProportionAdapter(getContext(), type);

        listView.setAdapter(adapter);
        // The list's own pull is turned off, so refresh and load-more gestures come only from
        // SmartRefreshLayout.
        listView.setPullToRefreshEnabled(false);

        refreshLayout.setEnableLoadMore(true);

        // Auto load-more stays off until refresh() turns it on.
        refreshLayout.setEnableAutoLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLoader) {
                refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLoader) {
                loadData(false);
            }
        });

        refresh();

    }

    @NonNull
    private View createHeaderView() {
        View headerView = View.inflate(getActivity(), R.layout.proportion_header, null);
        headerView.setEnabled(false);
        LinearLayout linearLayout = headerView.findViewById(R.id.ll_parent);
        TextView textColumnFour = (TextView)headerView.findViewById(R.id.tv_column_four);
        TextView textColumnFive = (TextView)headerView.findViewById(R.id.tv_column_five);
        // Position mode hides column five and gives column four weight 2 so it takes that space.
        if (type == 0) {
            titles = getResources().getStringArray(R.array.short_selling_clinch_proportion);
        } else {
            titles = getResources().getStringArray(R.array.short_selling_position_proportion);
            LinearLayout.LayoutParams textColumnFourParams = (LinearLayout.LayoutParams)textColumnFour.getLayoutParams();
            textColumnFourParams.weight = 2;
            textColumnFour.setLayoutParams(textColumnFourParams);
            textColumnFive.setVisibility(View.GONE);
        }

        // Counts every child, not only TextViews: a TextView at index i gets titles[i], and one
        // whose index is past the end of titles is hidden.
        if (linearLayout.getChildCount() > 0) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View childView = linearLayout.getChildAt(i);
                if (childView instanceof TextView) {
                    if (i < titles.length) {
                        ((TextView) childView).setText(titles[i]);
                    } else {
                        childView.setVisibility(View.GONE);
                    }

                }
            }
        }

        return headerView;
    }

    private void refresh() {
        // Turns auto load-more on, fixes the query time and restarts at page 1 before requesting.
        refreshLayout.setEnableAutoLoadMore(true);
        queryTime = System.currentTimeMillis();
        page = 1;
        loadData(true);
    }

    // 每次按累计条数从同一时间点重新请求
    private void loadData(boolean isRefresh) {
        // The count is sent negated as the cumulative total, for example -40 when page is 2.
        ApiManager.getHttpClient().getShortSellingProportion(symbol, dataMode, queryTime, -(page * pageSize), new ClientCallback<ShortSellingBean>(this) {
            @Override
            public void onResponse(ShortSellingBean result) {
                finishLoading(isRefresh);
                if (result != null && result.getItems() != null && result.getItems().size() > 0) {
                    // The reply covers every row from the first one, so it replaces the adapter
                    // contents instead of being appended.
                    adapter.setItems(result.getItems());
                    // Fewer rows than requested means the end was reached. For example, page 2
                    // expects 40, and 35 returned passes false to refreshLayout.setEnableLoadMore.
                    if (result.getItems().size() < page * pageSize) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    page++;
                } else {
                    // An empty reply on refresh clears the list; on load-more it leaves the
                    // current rows. Both cases turn load-more off.
                    if (isRefresh && result != null && result.getItems() != null) {
                        adapter.setItems(result.getItems());
                    }
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // On failure page and the load-more setting are unchanged, so the same range can
                // be requested again.
                finishLoading(isRefresh);
            }
        });
    }

    /**
     * Refresh goes through finishRefresh() and load-more through finishLoadMore(). Both the
     * success and error paths call this.
     */
    private void finishLoading(boolean isRefresh) {
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }
}
