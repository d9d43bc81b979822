/*
 * Shows one stock's main financial indicators in an F10KCBFinanceInfoView. Once the view is
 * inflated, the layout config is read from an asset on a background thread. Its kcb.main_indicator
 * section is handed to the view on the main thread, and only after that is the indicator request
 * sent for the stock's symbol. The data.financial object in the response is mapped to
 * KCBF10FinanceInfo, turned into display strings and passed back to the view as a JsonObject. A
 * host can attach a SmartRefreshLayout; attaching it triggers a refetch, and the layout is
 * finished whenever a request returns.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.KCBF10FinanceInfo;
import com.sollenex.android.stock.model.KCBF10FinanceInfoForUI;
import com.sollenex.android.stock.view.F10KCBFinanceInfoView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 科创板：F10主要指标界面
 */
public class F10KcbFinanceFragment extends BaseFragment {

    /**
     * Target view: it receives the indicator config first and the formatted data afterwards.
     */
    private F10KCBFinanceInfoView tvF10FinanceInfo;
    /**
     * Pull-to-refresh layout supplied by the host; it stays null until setRefreshLayout is called,
     * and until then finishRefreshing does nothing.
     */
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Stock read from the arguments in onCreate; a null stock or an empty symbol makes
     * fetchFinancialData return without sending a request.
     */
    private StockQuote stockQuote;

    /**
     * Stores the stock under "arg_param_stock", the same key onCreate reads, so the stock is
     * restored whenever the fragment is rebuilt from its arguments.
     */
    public static F10KcbFinanceFragment newInstance(StockQuote stockQuote) {
        F10KcbFinanceFragment fragment = new F10KcbFinanceFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_param_stock", stockQuote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("arg_param_stock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f10_kcb_finance_info, container, false);
        initView(view);
        return view;
    }

    /**
     * Loading starts only after the view field is assigned, because parseConfig writes into that
     * view.
     */
    private void initView(View rootView) {
        tvF10FinanceInfo = rootView.findViewById(R.id.f10_kcb_finance_info_wrapper);
        // Reading the asset file is kept off the main thread.
        ThreadUtils.BackgroundScheduler.schedule(this::loadData);
    }

    private void loadData() {
        loadConfig();
    }

    private void loadConfig() {
        String configJson = AssetUtils.readAssetText("f10/f10_kcb_finance_info_config.json");
        // Parsing is posted back to the main thread because it updates the view.
        ThreadUtils.MainThreadScheduler.schedule(() -> parseConfig(configJson));
    }

    /**
     * A null or empty config does nothing at all. Any parse error, such as a missing "kcb" or
     * "main_indicator" key, is logged and also skips fetchFinancialData, so on this path data is
     * only requested after the view has its config.
     */
    private void parseConfig(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getString coerces the value to text, so "kcb" can be parsed again below whether
                // it is stored as a nested object or as a JSON string.
                String kcb = jsonObject.getString("kcb");
                JSONObject cnJsonObject = new JSONObject(kcb);
                String mainIndicator = cnJsonObject.getString("main_indicator");
                tvF10FinanceInfo.setIndicatorConfig(mainIndicator);
                fetchFinancialData();
            } catch (Exception e) {
                Logger.INSTANCE.logError(e);
            }
        }
    }

    private void fetchFinancialData() {
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        ApiManager.peekInstance();
        // Requests the indicator data for this stock symbol; both callbacks end the refresh before
        // doing anything else.
        ApiManager.getHttpClient().getKcbFinanceIndicator(stockQuote.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException e) {
                // A failed request still finishes the pull-to-refresh, so the spinner does not
                // stay up.
                finishRefreshing();
                Logger.INSTANCE.logError(e);
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                try {
                    finishRefreshing();
                    JsonObject financialsJson = jsonObject.getAsJsonObject("data").getAsJsonObject("financial");
                    if (financialsJson != null) {
                        // An empty financial object ("{}") is skipped, so the view keeps whatever
                        // it already shows.
                        if (!TextUtils.equals(financialsJson.toString(), "{}")) {
                            Type type = new TypeToken<KCBF10FinanceInfo>(){}.getType();
                            KCBF10FinanceInfo financialData = GsonProvider.INSTANCE.getGson().fromJson(financialsJson.toString(), type);
                            JsonObject uiBeanJson = toUiJson(financialData);
                            tvF10FinanceInfo.setF10MainIndicatorData(uiBeanJson);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.getStackTrace();
                }
            }
        });
    }

    /**
     * Turns every model field into display text. A null field becomes "--" and a null date becomes
     * "". Amounts use formatAmount, growth rates and ROE use formatPercent with 2 places, and
     * per-share values use formatDecimal with 2 places. The UI bean is serialized with the shared
     * Gson and parsed back into a JsonObject, so the view receives the keys that Gson writes for
     * that bean. Null input gives null.
     */
    private JsonObject toUiJson(KCBF10FinanceInfo data) {
        if (data == null) {
            return null;
        }
        KCBF10FinanceInfoForUI uiBean = new KCBF10FinanceInfoForUI();
        // A null report date and an empty one both end up as "".
        uiBean.setReportDate(data.getReportDate() == null ? "" : TextUtils.isEmpty(data.getReportDate()) ? "" : data.getReportDate());
        uiBean.setTotalRevenue(data.getTotalRevenue() == null ? "--" : NumberFormatUtil.formatAmount(data.getTotalRevenue()));
        uiBean.setOperatingIncomeYoy(data.getOperatingIncomeYoy() == null ? "--" : NumberFormatUtil.formatPercent(data.getOperatingIncomeYoy(), 2));
        uiBean.setNetProfitAtsopc(data.getNetProfitAtsopc() == null ? "--" : NumberFormatUtil.formatAmount(data.getNetProfitAtsopc()));
        uiBean.setNetProfitAtsopcYoy(data.getNetProfitAtsopcYoy() == null ? "--" : NumberFormatUtil.formatPercent(data.getNetProfitAtsopcYoy(), 2));

        uiBean.setBasicEps(data.getBasicEps() == null ? "--" : NumberFormatUtil.formatDecimal(data.getBasicEps(), 2));
        uiBean.setNpPerShare(data.getNpPerShare() == null ? "--" : NumberFormatUtil.formatDecimal(data.getNpPerShare(), 2));
        uiBean.setOperateCashFlowPs(data.getOperateCashFlowPs() == null ? "--" : NumberFormatUtil.formatDecimal(data.getOperateCashFlowPs(), 2));
        uiBean.setAvgRoe(data.getAvgRoe() == null ? "--" : NumberFormatUtil.formatPercent(data.getAvgRoe(), 2));

        String jsonStr = GsonProvider.INSTANCE.getGson().toJson(uiBean);
        return new Gson().fromJson(jsonStr, JsonObject.class);
    }

    /**
     * 用于接收刷新布局，并重新拉取数据
     */
    public void setRefreshLayout(SmartRefreshLayout smartRefreshLayout){
        // Refetches at once, but the config is not reloaded here; the view uses the config it
        // already holds from the first load.
        this.smartRefreshLayout = smartRefreshLayout;
        fetchFinancialData();
    }

    private void finishRefreshing() {
        // Nothing is finished when the host has not attached a refresh layout.
        if (smartRefreshLayout != null){
            smartRefreshLayout.finishRefresh();
        }
    }
}
