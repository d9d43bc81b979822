/*
 * Shows a radar chart that compares one stock's five financial metrics with its industry's
 * maximum, minimum and average. The stock given to newInstance travels through the argument bundle
 * to onCreate. onCreateView binds the views, sets a placeholder title and requests the comparison
 * data at once. A successful response is parsed into a bean, which sets the title and fills the
 * radar. An error, or a null or empty data object, shows the empty view instead. Tapping the title
 * opens a full comparison screen and records a tracking event.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.helper.LoadingHelper;
import com.sollenex.android.stock.model.F10IndustryCompareBean;
import com.sollenex.android.stock.model.RadarBean;
import com.sollenex.android.stock.view.RadarView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class F10IndustryCompareFragment extends BaseFragment {
    private TabTitleView titleView;
    private RadarView radarView;
    private View emptyView;
    private StockQuote stockQuote;
    private F10IndustryCompareBean compareBean;
    private LoadingHelper loadingHelper;

    public static F10IndustryCompareFragment newInstance(StockQuote stock) {
        F10IndustryCompareFragment fragment = new F10IndustryCompareFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back, or stockQuote stays null and no data is
        // ever requested.
        args.putParcelable("arg_param_stock", stock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is built without newInstance there are no arguments, so stockQuote
        // stays null and loadCompareData returns early.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("arg_param_stock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f10_industry_compare, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.f10_industry_compare_title);
        radarView = view.findViewById(R.id.f10_industry_compare_radar);
        emptyView = view.findViewById(R.id.empty_view_for_all);

        setTitleInfo("行业对比", "");
        // The request starts only after the three views are found, because both callbacks toggle
        // emptyView and radarView through showEmptyView.
        loadCompareData();
    }
    private void loadCompareData() {
        // Without a symbol no request is made, and the visibility of the radar and the empty view
        // is left unchanged.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        String type = StockTypeUtils.toQueryType(stockQuote.type);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchIndustryCompare(stockQuote.symbol, type, "single", new ClientCallback<JsonObject>(this){
            @Override
            public void onError(SNBFClientException exception) {
                Logger.INSTANCE.logException(exception);
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
                showEmptyView(true);
            }

            @Override
            public void onResponse(JsonObject result) {
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
                JsonObject data = result.getAsJsonObject("data");
                // An empty JSON object serializes as "{}", so this catches both a missing data
                // field and an empty one.
                if (data == null || TextUtils.equals("{}", data.toString())) {
                    showEmptyView(true);
                    return;
                }
                // The radar is shown before the bean is checked; bindRadarData can still switch
                // back to the empty view if max, min or avg is missing.
                showEmptyView(false);
                Type tokenType = new TypeToken<F10IndustryCompareBean>() {}.getType();
                compareBean = GsonProvider.INSTANCE.getGson().fromJson(data.toString(), tokenType);
                // The title string resource is a format pattern filled with the industry name, and
                // the report name fills the date slot.
                setTitleInfo(String.format(getString(R.string.f10_industry_compare_title), compareBean.getIndName()), compareBean.getReportName());
                bindRadarData(compareBean);
            }
        });
    }

    private void showEmptyView(boolean isShow) {
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        radarView.setVisibility(isShow ?  View.GONE : View.VISIBLE);
    }


    private void setTitleInfo(String name, String date) {
        // The click listener reads stockQuote when it is clicked, so it opens the full screen for
        // the stock that is current at that moment.
        titleView.setTitle(name, date, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_type", "type_new_industry_compare");
                bundle.putParcelable("extra_stock", stockQuote);
                getContext().startActivity(SingleFragmentActivity.createIntent(getContext(), IndustryComparisonFragment.class, bundle));
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.addProperty("bar_name", "行业对比");
                EventTracker.track(trackEvent);
            }
        });
    }

    private void bindRadarData(F10IndustryCompareBean compareBean) {
        // All three industry series are required for the chart's scale and average line, so a
        // missing one hides the radar.
        if (compareBean == null || compareBean.getMax() ==  null  ||  compareBean.getMin() == null || compareBean.getAvg() == null) {
            showEmptyView(true);
            return;
        }
        List<Double> topList = compareBean.getMax().getDataList();
        List<Double> bottomList = compareBean.getMin().getDataList();
        List<Double> industryList = compareBean.getAvg().getDataList();

        List<Double> stockList;
        if (compareBean != null && compareBean.getItems()!= null && compareBean.getItems().size() > 0) {
            // Only the first item is used as the stock's own series.
            stockList = compareBean.getItems().get(0).getDataList();
        } else {
            // No stock data: fill the five radar axes with zeros
            stockList = new ArrayList<>();
            for ( int i = 0; i < 5; i++) {
                stockList.add(0.0);
            }
        }
        // stockQuote is non-null here, because loadCompareData sends a request only when it is
        // set. The stock label comes first and the industry average second.
        List<String> labels = Arrays.asList(stockQuote.name, "行业平均");
        List<String> items = Arrays.asList(new String[]{"每股收益", "净资产收益率", "营业收入", "净利润", "每股净资产"});
        // Type 0 selects dollar units and any other type selects yuan. The order follows the five
        // item names, with return on equity as the only percentage.
        List<String> units = stockQuote != null && stockQuote.type == 0 ? Arrays.asList("美元", "%", "美元", "美元", "美元") :  Arrays.asList("元", "%", "元", "元", "元");
        // The argument order matters: the min list is the bottom bound, the max list the top, then
        // the industry average and the stock's values.
        RadarBean data = new RadarBean(labels,items, units, bottomList, topList, industryList, stockList);
        radarView.setRadarData(data);
    }

    /**
     * refresh repeats the same request, with the same early return when there is no stock symbol.
     */
    public void refresh() {
        loadCompareData();
    }
}
