/*
 * Shows a list of funds fetched from the /search/sale_hot endpoint as a ListView with one title
 * row followed by one row per fund. onCreateView builds the list and SaleAdapter once and calls
 * sendPageEvent. The request callback fills saleList and notifies the adapter. saleList is the
 * state both sides share: its element 0 is added only to occupy the header position, and every
 * later element is a fund row. Tapping a fund row opens that fund's info page through UrlRouter,
 * keyed by the fund code.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.fund.SaleData;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.MultiRankListFragment;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FundSaleListFragment extends BaseFragment {

    public FundSaleListFragment() {
    }

    /**
     * Renders saleList by position. Position 0 always becomes the column header and every other
     * position becomes a fund row, so getCount includes the header entry.
     */
    public class SaleAdapter extends BaseAdapter {

        public SaleAdapter() {
        }

        @Override
        public int getCount() {
            return saleList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The element at position 0 is never read; only the fixed captions for the name, value
            // and daily change columns are set.
            if (position == 0) {
                View itemTitleView = LayoutInflater.from(FundSaleListFragment.this.getContext()).inflate(R.layout.stock_rank_list_title, parent, false);
                ((TextView)itemTitleView.findViewById(R.id.title_colum_one)).setText("名称");
                ((TextView)itemTitleView.findViewById(R.id.title_colum_two)).setText("净值");
                ((TextView)itemTitleView.findViewById(R.id.title_colum_three)).setText("日涨幅");

                return itemTitleView;
            } else {
                // Each call inflates a new row and wraps it, so every row carries its own divider
                // that is toggled further down.
                View itemView =
                    wrapWithDivider(LayoutInflater.from(FundSaleListFragment.this.getContext()).inflate(R.layout.stock_rank_list_item, parent, false));

                final SaleData sale = saleList.get(position);
                ((TextView)itemView.findViewById(R.id.stock_name)).setText(sale.fdName);
                ((TextView)itemView.findViewById(R.id.stock_code)).setText(sale.fdCode);
                // Defaults to 0 and keeps that value if reading navGrtd throws. The value drives
                // both the text colour and the formatted change.
                double navgrtd = 0;
                try{
                    navgrtd = sale.navGrtd;
                }catch (Exception e){
                    Logger.error(e);
                }

                TextView column_two_view;
                column_two_view = (TextView)itemView.findViewById(R.id.column_two);
                // The unit value text is shown as received; NumberFormatUtil.isEmpty decides when
                // '--' is shown instead.
                if(!NumberFormatUtil.isEmpty(sale.unitNav)){
                    column_two_view.setText(sale.unitNav);
                }else{
                    column_two_view.setText("--");
                }

                TextView column_three_view;
                column_three_view = ((TextView)itemView.findViewById(R.id.column_three));
                // The colour is set from navgrtd before the NaN check, so a NaN row gets whatever
                // colour the helper returns for NaN while its text becomes '--'.
                column_three_view.setTextColor(colorHelper.getColor(navgrtd));
                if(Double.isNaN(navgrtd)){
                    column_three_view.setText("--");
                }else{
                    column_three_view.setText(NumberFormatUtil.formatDecimal(navgrtd, 2));
                }

                // The URL is built at click time from the captured row's fdCode and opened with
                // this fragment's context.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://fund.example/info/"+sale.fdCode + "?channel=1300100159";
                        UrlRouter.open(url, FundSaleListFragment.this.getContext());
                    }
                });

                // Only the last position shows the divider band under its row. For example, a
                // header plus 20 funds gives size 21, so only position 20 shows it. The null check
                // skips rows without the divider id.
                if (itemView.findViewById(R.id.stock_rank_group_divider) != null) {
                    itemView.findViewById(R.id.stock_rank_group_divider).setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
                }
                return itemView;
            }
        }

        // Wraps the row with a hidden group divider below it
        private View wrapWithDivider(View convertView) {
            // The wrapper becomes the row's root in the ListView, so it takes
            // AbsListView.LayoutParams: full width, and height sized to the wrapped row.
            LinearLayout itemWrapper  = new LinearLayout(convertView.getContext());
            itemWrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            itemWrapper.setOrientation(LinearLayout.VERTICAL);
            itemWrapper.addView(convertView);

            // The divider is a 10dp band in the theme background colour with a 1px line in the
            // toolbar line colour at its top. Both colours are resolved from the row context's
            // theme.
            LinearLayout groupDivider = new LinearLayout(convertView.getContext());
            groupDivider.setOrientation(LinearLayout.VERTICAL);
            groupDivider.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(10.0F)));
            groupDivider.setBackgroundColor(ResourceUtils.resolveThemeColor(R.attr.attr_background_color, convertView.getContext().getTheme()));
            groupDivider.setId(R.id.stock_rank_group_divider);
            View groupDividerLine = new View(convertView.getContext());
            groupDividerLine.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            groupDividerLine.setBackgroundColor(ResourceUtils.resolveThemeColor(R.attr.attr_toolbar_line_color, convertView.getContext().getTheme()));
            groupDivider.addView(groupDividerLine);

            groupDivider.setVisibility(View.GONE);
            itemWrapper.addView(groupDivider);

            return itemWrapper;
        }
    }

    /**
     * Maps a change value to its rise or fall text colour for column three.
     */
    StockColorHelper colorHelper = StockColorHelper.getInstance();

    ListView listView;

    SaleAdapter saleAdapter;

    /**
     * Overwritten by the response's current_page when that field is present. It decides whether a
     * reply replaces the list (page 1) or appends to it.
     */
    int currentPage = 1;

    /**
     * Shared between the request callback, which fills it, and SaleAdapter, which reads it by
     * position.
     */
    List<SaleData> saleList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While the fragment instance lives, listView is kept. A later onCreateView returns the
        // same list, and the request is sent only on first creation.
        if (listView == null) {
            listView = new ListView(this.getContext());
            listView.setDividerHeight(1);
            saleAdapter = new SaleAdapter();
            listView.setAdapter(saleAdapter);
            sendPageEvent(currentPage);
        }
        return listView;
    }

    /**
     * Sends a GET to /search/sale_hot with an empty JSON body. The hosting activity is cast to
     * AppBaseActivity for the call, so the host must be one.
     */
    void sendPageEvent(int pageNum) {
        MultiRankListFragment.request("/search/sale_hot", "get", new JsonObject(), new MultiRankListFragment.RankCallback() {
            @Override
            public void onSuccess(JsonElement response) {
                if (response.isJsonObject()) {
                    JsonObject jsonObject = response.getAsJsonObject();
                    // Only a JSON object whose result_code is 0 is applied. Any other reply, and
                    // onFailure, leave saleList and the list unchanged.
                    if (jsonObject.has("result_code") && jsonObject.get("result_code").getAsInt() == 0) {
                        JsonObject data = jsonObject.get("data").getAsJsonObject();
                        if(data.has("current_page")){
                            currentPage = data.get("current_page").getAsInt();
                        }
                        List<SaleData> list = GsonProvider.getGson().fromJson(data.get("items"), new TypeToken<ArrayList<SaleData>>() {
                        }.getType());

                        // Page 1 resets the list and puts the header entry back at index 0, which
                        // keeps the adapter's rule that position 0 is the header. For example,
                        // page 1 with 20 items gives size 21. Other pages append after the
                        // existing rows.
                        if(currentPage == 1){
                            saleList.clear();

                            SaleData mSaleData = new SaleData();
                            mSaleData.fType = "title";
                            saleList.add(mSaleData);
                        }

                        saleList.addAll(list);
                        saleAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        }, (AppBaseActivity) FundSaleListFragment.this.getActivity()
        );
    }
}
