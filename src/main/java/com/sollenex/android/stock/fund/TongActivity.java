/*
 * Displays share-holding data for one stock in a RecyclerView: the first entry of holdings is
 * drawn as a header and the rest as holding rows. onCreate reads the quote and title from the
 * intent, builds TongAdapter and wires load-more to a ShareHoldRefresher. initCustomTitle creates
 * that refresher with the same holdings list, stockQuote and adapter, gives the list to the
 * adapter and requests a refresh when the list is empty. View holders receive stockQuote, and the
 * header holder also receives the refresher.
 */
package com.sollenex.android.stock.fund;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.CommonLinearLayoutManager;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.android.stock.stockdetail.subpage.fund.ShareHoldRefresher;
import com.sollenex.android.stock.stockdetail.subpage.fund.TongHolder;
import com.sollenex.android.stock.view.StatusLoadMoreView;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class TongActivity extends AppBaseActivity {

    public TongActivity() {
        // The ids 8 and 9 must match the literal cases in convertItem, which bind by these
        // numbers.
        headerItemType = 8;
        itemType = 9;
        holdings = new ArrayList<>();
    }

    public class TongAdapter extends com.chad.library.adapter.base.BaseQuickAdapter {

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object o) {
            convertItem(baseViewHolder, (CapitalFlowData) o);
        }


        public TongAdapter(Context context) {
            super(null);
            this.context = context;
            setMultiTypeDelegate(new com.chad.library.adapter.base.util.MultiTypeDelegate() {

                @Override
                protected int getItemType(Object o) {
                    final CapitalFlowData data = (CapitalFlowData) o;
                    return resolveItemType(data);
                }

                // The first item of the list is shown as the header
                protected int resolveItemType(CapitalFlowData data) {
                    // The type depends on where the item sits in holdings, not on its content.
                    // Index 0 gives the header type, so the header follows whatever entry comes
                    // first.
                    if (holdings.indexOf(data) == 0) {
                        return TongActivity.this.headerItemType;
                    }
                    return itemType;

                }
            });

            // Maps type 8 to the header layout and type 9 to the row layout.
            getMultiTypeDelegate().registerItemType(headerItemType, R.layout.item_fund_share_holding_header).registerItemType(itemType, R.layout.item_fund_share_holding);
        }


        Context context;

        @Override
        protected com.chad.library.adapter.base.BaseViewHolder createBaseViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = getItemView(viewType, viewGroup);
            // viewType is compared with a layout id here. The row layout gets a Holder; every
            // other id, the header layout included, gets a HeaderHolder that also receives the
            // refresher.
            switch (viewType){
                case R.layout.item_fund_share_holding:
                    return new TongHolder.Holder(context, itemView, stockQuote);
                default:
                    return new TongHolder.HeaderHolder(context, itemView, stockQuote, presenter);
            }

        }

        protected void convertItem(final com.chad.library.adapter.base.BaseViewHolder holder, final CapitalFlowData capitalFlowData) {
            // Binding switches on the type id. The header binds the whole holdings list, while a
            // row binds only its own item's shareHolding. Null items are skipped.
            switch (holder.getItemViewType()) {
                case 8:
                    if (holder instanceof TongHolder.HeaderHolder && capitalFlowData != null) {
                        TongHolder.HeaderHolder headerHolder = (TongHolder.HeaderHolder) holder;
                        headerHolder.bind(holdings);
                    }
                    break;

                case 9:
                    if (holder instanceof TongHolder.Holder) {
                        if (capitalFlowData != null) {
                            TongHolder.Holder normalHolder = (TongHolder.Holder) holder;
                            normalHolder.bind(capitalFlowData.shareHolding);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override protected void initAppRouter() {
        // The theme is picked from the app-wide night mode flag.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stock_detail_page_list_fragment);

        // Both extras are optional. Without them stockQuote stays null, and that null is what the
        // refresher and the holders receive.
        if (getIntent() != null && getIntent().getExtras() != null) {
            stockQuote = getIntent().getExtras().getParcelable("quote");
            setTitle(getIntent().getExtras().getString("title"));
        }

        RecyclerView nestedListView = (RecyclerView) findViewById(R.id.nested_list_view);
        nestedListView.setLayoutManager(new CommonLinearLayoutManager(this));
        adapter = new TongAdapter(this);
        adapter.setLoadMoreView(new StatusLoadMoreView());
        adapter.setEmptyView(R.layout.empty_view, nestedListView);
        adapter.setHeaderAndEmpty(true);
        // The listener reads presenter only when load-more fires, after initCustomTitle has
        // assigned it below.
        adapter.setOnLoadMoreListener(new com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener() {
            public void onLoadMoreRequested() {
                presenter.loadMore();
            }
        }, nestedListView);
        nestedListView.setAdapter(adapter);
        initCustomTitle();
    }

    private void initCustomTitle() {
        // Created only once. It is given the same holdings list that setNewData then hands to the
        // adapter.
        if (presenter == null) {
            presenter = new ShareHoldRefresher(holdings, stockQuote, adapter);
        }
        adapter.setNewData(holdings);
        // A fetch starts only when no data is held, as on first creation with the empty list from
        // the constructor.
        if (holdings.size() == 0) {
            presenter.refresh();
        }
    }
    ShareHoldRefresher presenter;
    ArrayList<CapitalFlowData> holdings;
    TongAdapter adapter;
    private StockQuote stockQuote;
    private final int itemType;
    private final int headerItemType;
}
