/*
 * Shows the "repurchase" rank list for the CN market as expandable groups split by symbol prefix.
 * When the view is created, a QuoteRankListAdapter is wired into the inner ExpandableListView of
 * the pull-to-refresh list. If that adapter has no groups, one request is made with "name" and
 * "asc" as its sort arguments. On success, showRanks splits the entries, adds one group per
 * non-empty part with columns from buildRankParams, and expands every group; onRefresh does
 * nothing.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.widget.Refreshable;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.RankColumnFactory;
import com.sollenex.android.stock.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class BuyBackRankFragment extends BaseFragment implements Refreshable {

    public static BuyBackRankFragment newInstance() {
        return new BuyBackRankFragment();
    }

    private QuoteRankListAdapter adapter = null;
    private PullToRefreshExpandableListView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init ListView
        listView = (PullToRefreshExpandableListView) getView().findViewById(R.id.stock_list);
        listView.setVerticalScrollBarEnabled(false);

        adapter = new QuoteRankListAdapter(getContext());
        ExpandableListView internalListView = listView.getRefreshableView();
        // Passing null hides the default expand/collapse arrow drawn beside each group header.
        internalListView.setGroupIndicator(null);
        internalListView.setAdapter(adapter);
        // Returning false leaves the click unhandled, so ExpandableListView applies its default
        // toggle of the tapped group.
        internalListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        if (adapter == null || adapter.getGroupCount() == 0) {
            loadBuyBackData();
        }
    }

    @Override
    public void onRefresh() {

    }

    private void loadBuyBackData() {
        ApiManager.getHttpClient().requestRank("repurchase", Market.CN.toString(), null, "name", "asc", 1, 100, new HttpCallback<ArrayList<OldPortFolio>>() {
            @Override
            public void onSuccess(ArrayList<OldPortFolio> result) {
                // A null result leaves the list empty and shows no message; only onFailure shows a
                // toast.
                if (result != null) {
                    showRanks(result);
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtils.showToast(e);
            }
        });
    }

    private void showRanks(ArrayList<OldPortFolio> result) {
        ArrayList<OldPortFolio> hushi = new ArrayList<>();
        ArrayList<OldPortFolio> shenshi = new ArrayList<>();
        // Symbols starting with "SZ" go to shenshi and every other symbol goes to hushi, so
        // "SZ000001" lands in shenshi and "SH600000" in hushi.
        for (OldPortFolio data : result) {
            if (data.getSymbol().startsWith("SZ")) {
                shenshi.add(data);
            } else {
                hushi.add(data);
            }
        }

        // The shenshi group is added before the hushi group, so it is group 0 whenever both exist;
        // an empty part adds no group at all.
        if (shenshi.size() > 0) {
            adapter.addRankGroup(StockRank.convertToStockRank(shenshi, 44), buildRankParams(), ResourceUtils.getString(R.string.buy_back_shen_min));
        }

        if (hushi.size() > 0) {
            adapter.addRankGroup(StockRank.convertToStockRank(hushi, 44), buildRankParams(), ResourceUtils.getString(R.string.buy_back_hu_min));
        }

        // Every group is expanded so its rows show without a tap.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.getRefreshableView().expandGroup(i);
        }
    }

    /**
     * The string resource must split on commas into at least three parts, or reading index 2
     * throws ArrayIndexOutOfBoundsException; sortType 44 matches the 44 passed to
     * convertToStockRank in showRanks.
     */
    public static RankColumnFactory.RankColumnInfo buildRankParams() {
        String[] headLines = ResourceUtils.getString(R.string.column_title_bond_buy_back).split(",");
        RankColumnFactory.RankColumnInfo columnInfo = new RankColumnFactory.RankColumnInfo();
        columnInfo.sortType = 44;
        columnInfo.headline = headLines[0];
        columnInfo.subheadline = headLines[1];
        columnInfo.footer = headLines[2];
        return columnInfo;
    }
}
