/*
 * Shows a stock's rights-issue records as a four-column table, in easy mode (at most 5 rows, no
 * title) or full mode (at most 10 rows, with title). Arguments are read in onCreateView.
 * onViewCreated binds the views and requests the dividend data, and the response is parsed into
 * F10DividendBean, whose allotItemList fills the list. The loading indicator is only shown and
 * hidden when the host is F10DividendActivity.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyHoldActivity;
import com.sollenex.android.stock.F10DividendActivity;
import com.sollenex.android.stock.model.F10DividendBean;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AllotFragment extends BaseFragment {

    /**
     * Set from the "quote" argument; a null quote makes loadData a no-op.
     */
    private StockQuote quote;

    private CommonInfoListView infoList;

    private TabTitleView titleView;

    //是否是精简版，精简版列表最多显示5条
    boolean easy = false;

    public static AllotFragment newInstance(StockQuote quote, boolean easy) {

        AllotFragment fragment = new AllotFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        arguments.putBoolean("easy", easy);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the fragment keeps a null quote and easy false, and never loads.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            easy = getArguments().getBoolean("easy", false);
        }
        return inflater.inflate(R.layout.fragment_f10_allots_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
        loadData();
    }

    private void bindViews(View view) {
        infoList = (CommonInfoListView) view.findViewById(R.id.allots_list);
        titleView = (TabTitleView) view.findViewById(R.id.allots_title);
    }

    /**
     * The title depends on easy, which onCreateView has set by the time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    private void updateTitle() {
        if(!easy){
            titleView.setVisibility(View.VISIBLE);
            titleView.setTitle("配股", "", false, null);
        }else{
            titleView.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // Skipping here also skips showing the loading indicator, so nothing is left waiting to be
        // hidden.
        if (quote == null) {
            return;
        }
        if (getContext() instanceof F10DividendActivity) {
            ((F10DividendActivity) getContext()).showLoading();
        }

        ApiManager.getHttpClient().getF10Dividend(quote.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                // On failure the error is printed and the indicator hidden; the list content is
                // not changed.
                exception.printStackTrace();
                if (AllotFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) AllotFragment.this.getContext()).hideLoading();
                }
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                if (AllotFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) AllotFragment.this.getContext()).hideLoading();
                }
                // The list is only replaced when at least one allotment item arrives; otherwise
                // the previous rows remain.
                if (jsonObject != null) {
                    JsonObject object = jsonObject.getAsJsonObject("data");
                    F10DividendBean dataBean = GsonProvider.getGson().fromJson(object, F10DividendBean.class);

                    if (dataBean != null && dataBean.allotItemList != null && dataBean.allotItemList.size() > 0) {
                        infoList.setData(buildTable(dataBean.allotItemList));
                    }
                }
            }
        });
    }

    /**
     * Caps rows at 5 in easy mode and 10 otherwise; e.g. 7 items give 5 rows in easy mode and 7 in
     * full mode.
     */
    private CharSequence[][] buildTable(List<F10DividendBean.AllotItemBean> allotItemList) {

        int length;
        if(easy){
            length = allotItemList.size() > 5 ? 5 : allotItemList.size();
        }else{
            length = allotItemList.size() > 10 ? 10 : allotItemList.size();
        }
        CharSequence[][] tableText = new CharSequence[length][];
        for (int lineLoop = 0; lineLoop < length; lineLoop++) {

            F10DividendBean.AllotItemBean dataItem = allotItemList.get(lineLoop);

            CharSequence[] lineText = new CharSequence[4];
            // Columns are the specification date, allotted number, price per share with two
            // decimals, and total raised amount, each shown as "--" when null.
            for (int columnLoop = 0; columnLoop < 4; columnLoop++) {

                if (columnLoop == 0) {
                    // The long value is read as epoch milliseconds by Date and formatted as
                    // year-month-day.
                    lineText[columnLoop] = dataItem.allot_specification_ad == null ? "--" : DateUtils.format(new Date(dataItem.allot_specification_ad), "yyyy-MM-dd");
                } else if (columnLoop == 1) {
                    lineText[columnLoop] = dataItem.actual_allot_num == null ? "--" : NumberFormatUtil.formatAmount(dataItem.actual_allot_num);
                } else if (columnLoop == 2) {
                    lineText[columnLoop] = dataItem.allot_price_ps == null ? "--" : NumberFormatUtil.formatDecimal(dataItem.allot_price_ps, 2);
                } else if (columnLoop == 3) {
                    lineText[columnLoop] = dataItem.actua_rc_total_amt == null ? "--" : NumberFormatUtil.formatAmount(dataItem.actua_rc_total_amt);
                }
            }

            tableText[lineLoop] = lineText;
        }

        return tableText;
    }

    /**
     * Called by a host to fetch and redraw the table again.
     */
    public void refresh(){
        loadData();
    }
}
