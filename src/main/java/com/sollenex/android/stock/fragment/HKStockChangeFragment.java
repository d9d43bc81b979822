/*
 * Shows a Hong Kong stock's shareholding changes in a scrolling list, either as a five-row section
 * of a larger page or as a full list. The quote and showAll flag from the arguments decide which
 * header shows, and loadData fetches one page whose rows the adapter renders. Two different
 * layouts are both called titleLayout: the section header whose click opens the stock-change
 * activity, and the column header row that loadData shows or hides together with the empty view.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10StockChangeActivity;
import com.sollenex.android.stock.adapter.HKStockChangeListAdapter;
import com.sollenex.android.stock.model.HKF10StockChange;
import com.sollenex.android.stock.view.ScrollListView;
import com.sollenex.android.trade.view.StockChangeDialog;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 持股变动的页面
 */
public class HKStockChangeFragment extends BaseFragment {

    private ScrollListView listView;
    private HKStockChangeListAdapter adapter;

    private StockQuote quote;
    private boolean showAll;
    private RelativeLayout titleLayout;
    private View emptyView;
    /**
     * Fragments are recreated through this no-argument constructor, so the quote and flag go in
     * through newInstance's arguments instead.
     */
    public HKStockChangeFragment() {
        // Required empty public constructor
    }

    public static HKStockChangeFragment newInstance(StockQuote quote,boolean showAll) {
        HKStockChangeFragment fragment = new HKStockChangeFragment();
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
        return inflater.inflate(R.layout.fragment_f10_hk_stock_change, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        emptyView =findViewByIdSafe(R.id.empty_view_for_all);
        // This local shadows the field of the same name for the rest of the method, so the click
        // listener below attaches to this section header, not to the column header row.
        RelativeLayout titleLayout = (RelativeLayout) findViewByIdSafe(R.id.hk_stock_change_title_layout);
        // The section header and the plain tab title are exclusive: showAll hides the header and
        // shows the tab title, and the short section does the reverse.
        titleLayout.setVisibility(showAll ? View.GONE :View.VISIBLE);
        TextView tabTitle = (TextView) findViewByIdSafe(R.id.hk_stock_change_layout);
        tabTitle.setVisibility(showAll ? View.VISIBLE :View.GONE);

        // The field holds the column header row, which loadData hides when there is nothing to
        // list.
        this.titleLayout=(RelativeLayout) findViewByIdSafe(R.id.hk_stock_change_layout_titles);
        LinearLayout tipView = (LinearLayout) findViewByIdSafe(R.id.hk_stock_change_title_iv_tips);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockChangeDialog dialog =new StockChangeDialog(getContext());
                dialog.show();
            }
        });
        listView = (ScrollListView) findViewByIdSafe(R.id.hk_stock_change_list_view);
        listView.setDivider(null);
        adapter = new HKStockChangeListAdapter(getActivity());
        listView.setAdapter(adapter);
        loadData();


        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10StockChangeActivity.class);
                intent.putExtra("quote",quote);
                startActivity(intent);
            }
        });
    }

    public void loadData() {
        if (quote == null) {
            return;
        }
        // Requests page 1 with 20 entries, so full-list mode shows up to 20 rows while the short
        // section keeps 5 of them.
        ApiManager.getHttpClient().getHKF10StockChange(quote.symbol, 1, 20, 5, new ClientCallback<HKF10StockChange>(this) {
            // A failure changes no views, so the empty view and both headers keep their inflated
            // visibility.
            @Override
            public void onError(SNBFClientException exception) {
            }

            @Override
            public void onResponse(HKF10StockChange result) {
                if (result.getSkholderchg() != null && result.getSkholderchg().size() > 0) {
                    List<HKF10StockChange.SkholderchgBean> skholderchg = result.getSkholderchg();
                    // For example, 20 entries in section mode become the first 5; with showAll all
                    // 20 go to the adapter.
                    if(!showAll&&skholderchg.size()>5){
                        skholderchg = skholderchg.subList(0, 5);
                    }
                    // Data and header visibility change together: a non-empty list hides the empty
                    // view and shows the column header, and a null or empty list does the
                    // opposite.
                    adapter.setData(skholderchg);
                    emptyView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
