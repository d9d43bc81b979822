/*
 * Shows a stock's additional-issue records as a four-column table. The factory stores the quote
 * and the easy flag in the arguments, and onCreateView reads them back. onViewCreated binds the
 * list and title views and starts the dividend request, and the response callback parses the
 * "data" object into F10DividendBean and fills the list from its addtionItemList. The title is
 * updated on every resume, which works because onViewCreated has already bound titleView by then.
 * When hosted in F10DividendActivity, that activity's loading indicator is shown before the
 * request and hidden in both callbacks.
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

public class AdditionsFragment extends BaseFragment {

    /**
     * Read from the "quote" argument; its symbol is the request key, and when it is null loadData
     * does nothing.
     */
    private StockQuote quote;

    private CommonInfoListView infoList;

    private TabTitleView titleView;

    //是否是精简版，精简版列表最多显示5条
    boolean easy = false;

    /**
     * Values go through the argument Bundle rather than straight into fields, so onCreateView can
     * read them back whenever the view is built.
     */
    public static AdditionsFragment newInstance(StockQuote quote, boolean easy) {

        AdditionsFragment fragment = new AdditionsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("quote", quote);
        arguments.putBoolean("easy", easy);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, quote stays null and easy stays false, so no request is ever sent.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            easy = getArguments().getBoolean("easy", false);
        }
        return inflater.inflate(R.layout.fragment_f10_addtions_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
        loadData();
    }

    private void bindViews(View view) {
        infoList = (CommonInfoListView) view.findViewById(R.id.addtions_list);
        titleView = (TabTitleView) view.findViewById(R.id.addtions_title);
    }

    private void loadData() {
        // Guard for a missing quote: no loading indicator is shown and no request is made.
        if (quote == null) {
            return;
        }

        if(getContext() instanceof F10DividendActivity){
            ((F10DividendActivity)getContext()).showLoading();
        }

        // AllotFragment calls the same dividend endpoint; this fragment only uses the addition
        // items of the parsed bean.
        ApiManager.getHttpClient().getF10Dividend(quote.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                // Errors are only logged; the list keeps whatever it showed before.
                exception.printStackTrace();
                if(AdditionsFragment.this.getContext() instanceof F10CompanyHoldActivity){
                    ((F10CompanyHoldActivity)AdditionsFragment.this.getContext()).hideLoading();
                }
                if(AdditionsFragment.this.getContext() instanceof F10DividendActivity){
                    ((F10DividendActivity)AdditionsFragment.this.getContext()).hideLoading();
                }
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                if(AdditionsFragment.this.getContext() instanceof F10CompanyHoldActivity){
                    ((F10CompanyHoldActivity)AdditionsFragment.this.getContext()).hideLoading();
                }
                if(AdditionsFragment.this.getContext() instanceof F10DividendActivity){
                    ((F10DividendActivity)AdditionsFragment.this.getContext()).hideLoading();
                }

                // A null body, a missing bean or an empty item list leaves the list untouched, so
                // an earlier table stays visible after a refresh.
                if (jsonObject != null) {
                    JsonObject object = jsonObject.getAsJsonObject("data");
                    F10DividendBean dataBean = GsonProvider.getGson().fromJson(object, F10DividendBean.class);

                    if (dataBean != null && dataBean.addtionItemList != null && dataBean.addtionItemList.size() > 0) {
                        infoList.setData(buildTable(dataBean.addtionItemList));
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    /**
     * In easy mode the title bar is removed from the layout (GONE); otherwise it shows the fixed
     * heading with no description and no click handler.
     */
    private void updateTitle() {
       if(!easy){
           titleView.setVisibility(View.VISIBLE);
           titleView.setTitle("增发", "", false, null);
       }else{
           titleView.setVisibility(View.GONE);
       }
    }

    /**
     * Row count is capped at 5 in easy mode and at 10 otherwise; e.g. 8 items give 5 rows in easy
     * mode and 8 in full mode, while 12 items give 10 rows in full mode.
     */
    private CharSequence[][] buildTable(List<F10DividendBean.AddtionItemBean> addtionItemList) {
        int length;
        if(easy){
            length = addtionItemList.size() > 5 ? 5 : addtionItemList.size();
        }else{
            length = addtionItemList.size() > 10 ? 10 : addtionItemList.size();
        }
        CharSequence[][] tableText = new CharSequence[length][];
        for (int lineLoop = 0; lineLoop < length; lineLoop++) {

            F10DividendBean.AddtionItemBean dataItem = addtionItemList.get(lineLoop);

            CharSequence[] lineText = new CharSequence[4];
            // Column order is listing date, issued volume, issue price, net raised amount; any
            // null field shows "--" instead of a value.
            for (int columnLoop = 0; columnLoop < 4; columnLoop++) {

                if (columnLoop == 0) {
                    // The value goes to Date(long), so it is taken as epoch milliseconds and shown
                    // as year-month-day.
                    lineText[columnLoop] = dataItem.listing_ad == null ? "--" : DateUtils.format(new Date(dataItem.listing_ad), "yyyy-MM-dd");
                } else if (columnLoop == 1) {
                    lineText[columnLoop] = dataItem.actual_issue_vol == null ? "--" : NumberFormatUtil.formatAmount(dataItem.actual_issue_vol);
                } else if (columnLoop == 2) {
                    // The price uses two fixed decimal places, while the volume and amount columns
                    // use the amount formatter.
                    lineText[columnLoop] = dataItem.actual_issue_price == null ? "--" : NumberFormatUtil.formatDecimal(dataItem.actual_issue_price, 2);
                } else if (columnLoop == 3) {
                    lineText[columnLoop] = dataItem.actual_rc_net_amt == null ? "--" : NumberFormatUtil.formatAmount(dataItem.actual_rc_net_amt);
                }
            }

            tableText[lineLoop] = lineText;
        }

        return tableText;
    }

    /**
     * Public hook for a host to reload; it issues the same request as the initial load.
     */
    public void refresh(){
        loadData();
    }
}
