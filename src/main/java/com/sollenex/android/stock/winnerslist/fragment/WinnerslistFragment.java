/*
 * Shows one winners-list table, loading rows through ApiManager's HTTP client for the fragment
 * type given in the arguments and the current filterId. The list in each response is copied into
 * symbolList, which the adapter reads by reference, then sorted in place by the adapter's sort
 * state and redrawn; the same response goes to the host activity's updateSummary. Header taps
 * change the sort state and re-sort, row taps open the detail screen, and pull-to-refresh reloads.
 * Views are bound in onCreateView, while table setup and the first load wait for
 * onActivityCreated, which also sets the ready flag that updateList waits on.
 */
package com.sollenex.android.stock.winnerslist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.winnerslist.WinnerslistActivity;
import com.sollenex.android.stock.winnerslist.adapter.WinnerslistAdapter;
import com.sollenex.android.stock.winnerslist.bean.WinnerListResponse;
import com.sollenex.android.stock.winnerslist.bean.WinnerListSymbolData;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WinnerslistFragment extends BaseFragment{

    /**
     * The type is kept in the arguments so onActivityCreated can read it back and send it with
     * every load.
     */
    public static WinnerslistFragment newInstance(int type) {
        WinnerslistFragment fragment = new WinnerslistFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_fragment", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Unbinder unbinder;

    private WinnerslistAdapter adapter;
    private WinnerslistActivity activity;
    /**
     * Set in onActivityCreated; until then updateList keeps retrying.
     */
    private boolean ready = false;

    @BindView(R.id.scroll_table)
    RefreshableScrollTable scrollTable;

    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;

    private List<WinnerListSymbolData> symbolList = new ArrayList<>();
    /**
     * Stays 0 until setFilterId is called; each load sends the latest value.
     */
    private long filterId = 0;
    private int fragmentType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_winners_list, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (WinnerslistActivity) getActivity();
        // getArguments() must be non-null here, which holds when the fragment is made through
        // newInstance.
        fragmentType = getArguments().getInt("type_fragment");
        ready = true;
        setTitleRes(R.string.winners_list_title);

        // Load-more is turned off; loadData takes no page argument, so only pull-to-refresh is
        // enabled.
        scrollTable.getSmartRefreshLayout().setEnableLoadMore(false);

        // The adapter receives symbolList itself, so the in-place clear, addAll and sort in this
        // class are what it draws.
        adapter = new WinnerslistAdapter(getContext(), symbolList);
        scrollTable.setTableAdapter(adapter);
        bindTableListeners();

        loadData(fragmentType, filterId);

    }

    private void bindTableListeners() {
        scrollTable.setHeaderClickListener((column, v) -> onHeaderClicked(column, v));
        scrollTable.setRowClickListener(row -> onRowClicked(row));
        scrollTable.getSmartRefreshLayout().setOnRefreshListener((OnRefreshListener) refreshLayout -> onRefresh(refreshLayout));
    }


    private void onHeaderClicked(int column, View v) {
        adapter.sortByColumn(column);
        applySort();
    }

    /**
     * Maps the adapter's (sortColumn, sortOrder) to a sort type: column indexes 0 to 3 follow
     * headTitles, a positive order picks the _UP type and any other order the _DOWN type.
     * setSortType is static, so the choice is class-wide, and Collections.sort orders by the
     * elements' compareTo. A sortColumn outside 0 to 3, such as -1 after a tap on header column 0,
     * sets no type, so the previous type stays in effect.
     */
    private void applySort() {
        int sortOrder = adapter.sortOrder;
        int sortColumn = adapter.sortColumn;
        if (sortOrder > 0) {
            if (sortColumn == 0) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CHANGE_UP);
            } else if (sortColumn == 1) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.NET_BUY_UP);
            } else if (sortColumn == 2) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CONTRACT_VALUE_UP);
            } else if (sortColumn == 3) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.MARKET_VALUE_UP);
            }
        } else {
            if (sortColumn == 0) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CHANGE_DOWN);
            } else if (sortColumn == 1) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.NET_BUY_DOWN);
            } else if (sortColumn == 2) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CONTRACT_VALUE_DOWN);
            } else if (sortColumn == 3) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.MARKET_VALUE_DOWN);
            }
        }
        // Sorting in place reorders the list the adapter holds, and notifyDataChanged then redraws
        // it.
        Collections.sort(symbolList);
        scrollTable.notifyDataChanged();
    }


    private void onRowClicked(int row) {
        adapter.openDetail(row);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadData(fragmentType, filterId);
    }

    /**
     * Replaces the rows, stops any running refresh, shows the empty view for a null or empty list,
     * and re-applies the current sort so new data keeps the column the user picked.
     */
    public void updateList(final List<WinnerListSymbolData> winners) {
        if (ready) {
            scrollTable.getSmartRefreshLayout().finishRefresh();
            symbolList.clear();
            // A null list is treated as empty.
            if (winners != null) {
                symbolList.addAll(winners);
            }

            if(winners == null || winners.size() == 0) {
                rlEmpty.setVisibility(View.VISIBLE);
            } else {
                rlEmpty.setVisibility(View.GONE);
            }

            applySort();
        } else {
            // views are not set up yet, try again shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateList(winners);
                }
            }, 100);
        }
    }

    /**
     * Called before onActivityCreated, its response is dropped by the activity check in loadData,
     * but the stored id is still used by the first load there.
     */
    public void setFilterId(long filterId) {
        this.filterId = filterId;
        loadData(fragmentType, filterId);
    }

    private void loadData(int type, long filterId) {
        // The callback applies each response as it arrives, with no check against a newer request.
        ApiManager.getHttpClient().loadWinnerList(type, filterId, new HttpCallback<WinnerListResponse>() {
            @Override
            public void onResponse(WinnerListResponse winnerListResponse) {
                // A null response changes nothing.
                if(winnerListResponse != null) {

                    // activity is only set in onActivityCreated, so earlier responses are
                    // discarded. After onDestroyView the bound views are null, so late ones stop too.
                    if(activity == null || scrollTable == null) {
                        return;
                    }


                    updateList(winnerListResponse.getList());
                    activity.updateSummary(winnerListResponse);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Returns early when onDestroyView has already unbound the views and the bound
                // fields are null.
                if(scrollTable == null || scrollTable.getSmartRefreshLayout() == null || rlEmpty == null) {
                    return;
                }

                scrollTable.getSmartRefreshLayout().finishRefresh();

                // On failure the previous rows stay, and the empty view appears only when nothing
                // has been loaded.
                if(symbolList.size() == 0) {
                    rlEmpty.setVisibility(View.VISIBLE);
                } else {
                    rlEmpty.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the @BindView fields to null, which the callbacks in loadData check for.
        unbinder.unbind();
    }
}
