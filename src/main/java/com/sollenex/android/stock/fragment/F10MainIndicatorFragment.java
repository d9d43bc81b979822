/*
 * Shows the main indicators of an A-share, Hong Kong or US stock, as classified by StockTypeUtils,
 * in an F10MainIndicatorView. After inflation, the config asset is read on a background thread and
 * that market's main_indicator section is passed to the view on the main thread. The indicator
 * request is then sent with the stock's symbol and market name. The first entry of data.items in
 * the response is mapped to F10MainIndicatorBean, converted into market-specific display strings
 * by toUiJson and handed to the view as a JsonObject. refresh repeats only the request, and an
 * optional LoadingHelper is finished whenever a request returns.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.helper.LoadingHelper;
import com.sollenex.android.stock.model.F10MainIndicatorBean;
import com.sollenex.android.stock.model.F10MainIndicatorUIBean;
import com.sollenex.android.stock.view.F10MainIndicatorView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * F10主要指标界面
 */
public class F10MainIndicatorFragment extends BaseFragment {

    /**
     * Target view: it gets the market's config first, then the formatted indicator data.
     */
    private F10MainIndicatorView indicatorView;
    /**
     * Read from the arguments in onCreate. Its type chooses the market branch in the config, the
     * response parsing and the formatting, and its symbol is the request key.
     */
    private StockQuote stockQuote;
    /**
     * When non-null, it is finished on both the success and the error path of each request.
     */
    private LoadingHelper loadingHelper;

    /**
     * Stores the stock under "arg_param_stock", the key that onCreate reads back.
     */
    public static F10MainIndicatorFragment newInstance(StockQuote stockQuote) {
        F10MainIndicatorFragment fragment = new F10MainIndicatorFragment();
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
        View view = inflater.inflate(R.layout.fragment_f10_main_indicator, container, false);
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        // The view must be assigned before the config task is scheduled, because that task writes
        // the config into it.
        indicatorView = rootView.findViewById(R.id.f10_main_indicator_wrapper);
        ThreadUtils.BackgroundScheduler.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                loadConfig();
            }
        });
    }

    private void loadConfig() {
        // Read on the background thread; it is final so the main-thread Action0 below can capture
        // it.
        final String configJson = AssetUtils.readAssetText("f10/f10_main_indicator_config.json");
        ThreadUtils.MainThreadScheduler.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                // With an empty config nothing is set and no request is made.
                if (!TextUtils.isEmpty(configJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(configJson);

                        // The "cn", "hk" and "us" sections are chosen by stock type. A stock of
                        // any other type gets no config, but the request below still runs for it.
                        if (StockTypeUtils.isCn(stockQuote.type)) {
                            // A股
                            String cn = jsonObject.getString("cn");
                            // The market section is read as text and parsed again; its
                            // main_indicator value goes to the view unchanged.
                            JSONObject cnJsonObject = new JSONObject(cn);
                            String mainIndicator = cnJsonObject.getString("main_indicator");
                            indicatorView.setIndicatorConfig(mainIndicator);
                        } else if (StockTypeUtils.isHk(stockQuote.type)) {
                            // 港股
                            String hk = jsonObject.getString("hk");
                            JSONObject hkJsonObject = new JSONObject(hk);
                            String mainIndicator = hkJsonObject.getString("main_indicator");
                            indicatorView.setIndicatorConfig(mainIndicator);
                        } else if (StockTypeUtils.isUs(stockQuote.type)) {
                            // 美股
                            String us = jsonObject.getString("us");
                            JSONObject usJsonObject = new JSONObject(us);
                            String mainIndicator = usJsonObject.getString("main_indicator");
                            indicatorView.setIndicatorConfig(mainIndicator);
                        }
                        // The fetch sits inside the try after the config step, so a missing key
                        // logs the error and skips the request.
                        fetchIndicatorData();
                    } catch (Exception e) {
                        Logger.INSTANCE.logError(e);
                    }
                }
            }
        });
    }

    private void fetchIndicatorData() {
        // Without a stock or a symbol there is nothing to ask for. The same guard also protects
        // refresh.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        // The market name derived from the stock type is sent as the second request parameter,
        // next to the symbol.
        String indicator_type = StockTypeUtils.getMarketName(stockQuote.type);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getMainIndicator(stockQuote.symbol, indicator_type, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException e) {
                Logger.INSTANCE.logError(e);
                if (loadingHelper != null) {
                    loadingHelper.finishLoading();
                }
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                // Loading is finished before parsing, so it ends even when the response turns out
                // unusable.
                if (loadingHelper != null) {
                    loadingHelper.finishLoading();
                }
                try {
                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                    JsonObject quoteJson = null;
                    // All three market branches take the first element of data.items and ignore
                    // any later ones. A missing or empty array, or a type outside the three
                    // markets, leaves quoteJson null, and nothing is shown.
                    if (StockTypeUtils.isCn(stockQuote.type)) {
                        JsonArray itemsJsonArray = dataJson.getAsJsonArray("items");
                        if (itemsJsonArray != null && itemsJsonArray.size() > 0) {
                            quoteJson = itemsJsonArray.get(0).getAsJsonObject();
                        }
                    } else if (StockTypeUtils.isHk(stockQuote.type)) {
                        JsonArray itemsJsonArray = dataJson.getAsJsonArray("items");
                        if (itemsJsonArray != null && itemsJsonArray.size() > 0) {
                            quoteJson = itemsJsonArray.get(0).getAsJsonObject();
                        }
                    } else if (StockTypeUtils.isUs(stockQuote.type)) {
                        JsonArray itemsJsonArray = dataJson.getAsJsonArray("items");
                        if (itemsJsonArray != null && itemsJsonArray.size() > 0) {
                            quoteJson = itemsJsonArray.get(0).getAsJsonObject();
                        }
                    }


                    if (quoteJson != null) {
                        // An empty first item ("{}") is skipped and the view keeps its current
                        // content.
                        if (!TextUtils.equals(quoteJson.toString(), "{}")) {
                            Type type = new TypeToken<F10MainIndicatorBean>(){}.getType();
                            // Parsed with the shared Gson; only JsonSyntaxException is caught
                            // around this block.
                            F10MainIndicatorBean indicatorData = GsonProvider.INSTANCE.getGson().fromJson(quoteJson.toString(), type);
                            JsonObject uiBeanJson = toUiJson(indicatorData);
                            indicatorView.setF10MainIndicatorData(uiBeanJson);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.getStackTrace();
                }
            }
        });
    }

    /**
     * Builds the display bean, filling only the fields of the stock's market. A null number
     * becomes "--" and a null currency becomes "". Valuation and per-share figures use
     * formatDecimal with 2 places, ratios use formatPercent with 2 places, money uses formatAmount
     * and share counts use formatShareCount. For a type outside the three markets, a bean with no
     * fields set is serialized. Null input returns null.
     */
    private JsonObject toUiJson(F10MainIndicatorBean data) {
        if (data == null) {
            return null;
        }
        F10MainIndicatorUIBean uiBean = new F10MainIndicatorUIBean();
        if (StockTypeUtils.isCn(stockQuote.type)) {
            uiBean.setReportDate(data.reportDate == null ? "" : TextUtils.isEmpty(data.reportDate) ? "" : data.reportDate);
            // A negative PE shows the loss label "亏损" instead of a number. For example, -8.5 gives
            // "亏损", 0 still goes through formatDecimal, and null gives "--".
            uiBean.setPeTTM(data.peTTM == null ? "--" : data.peTTM < 0 ? "亏损" : NumberFormatUtil.formatDecimal(data.peTTM, 2));
            uiBean.setPb(data.pb == null ? "--" : NumberFormatUtil.formatDecimal(data.pb, 2));

            uiBean.setBasicEps(data.basicEps == null ? "--" : NumberFormatUtil.formatDecimal(data.basicEps, 2));
            uiBean.setNpPerShare(data.npPerShare == null ? "--" : NumberFormatUtil.formatDecimal(data.npPerShare, 2));
            uiBean.setDividend(data.dividend == null ? "--" : NumberFormatUtil.formatDecimal(data.dividend, 2));
            // Dividend yield is the only field passed through formatYield rather than
            // formatPercent.
            uiBean.setDividendYield(data.dividendYield == null ? "--" : NumberFormatUtil.formatYield(data.dividendYield, 2));

            uiBean.setTotalRevenue(data.totalRevenue == null ? "--" : NumberFormatUtil.formatAmount(data.totalRevenue));
            uiBean.setOperatingIncomeYoy(data.operatingIncomeYoy == null ? "--" : NumberFormatUtil.formatPercent(data.operatingIncomeYoy, 2));
            uiBean.setNetProfitAtsopc(data.netProfitAtsopc == null ? "--" : NumberFormatUtil.formatAmount(data.netProfitAtsopc));
            uiBean.setNetProfitAtsopcYoy(data.netProfitAtsopcYoy == null ? "--" : NumberFormatUtil.formatPercent(data.netProfitAtsopcYoy, 2));
            uiBean.setGrossSellingRate(data.grossSellingRate == null ? "--" : NumberFormatUtil.formatPercent(data.grossSellingRate, 2));
            uiBean.setNetSellingRate(data.netSellingRate == null ? "--" : NumberFormatUtil.formatPercent(data.netSellingRate, 2));
            uiBean.setAvgRoe(data.avgRoe == null ? "--" : NumberFormatUtil.formatPercent(data.avgRoe, 2));
            uiBean.setAssetLiabRatio(data.assetLiabRatio == null ? "--" : NumberFormatUtil.formatPercent(data.assetLiabRatio, 2));

            // longValue drops any fraction before formatting, so 1234567.8 shares are formatted as
            // 1234567.
            uiBean.setTotalShares(data.totalShares == null ? "--" : NumberFormatUtil.formatShareCount(data.totalShares.longValue()));
            uiBean.setMarketCapital(data.marketCapital == null ? "--" : NumberFormatUtil.formatAmount(data.marketCapital));
            uiBean.setFloatShares(data.floatShares == null ? "--" : NumberFormatUtil.formatShareCount(data.floatShares.longValue()));
            uiBean.setFloatMarketCapital(data.floatMarketCapital == null ? "--" : NumberFormatUtil.formatAmount(data.floatMarketCapital));
            uiBean.setCurrency(data.currency == null ? "" : data.currency);
        } else if (StockTypeUtils.isHk(stockQuote.type)) {
            uiBean.setReportDate(data.reportDate == null ? "" : TextUtils.isEmpty(data.reportDate) ? "" : data.reportDate);
            uiBean.setPePyr(data.pePyr == null ? "--" : data.pePyr < 0 ? "亏损" : NumberFormatUtil.formatDecimal(data.pePyr, 2));
            uiBean.setPb(data.pb == null ? "--" : NumberFormatUtil.formatDecimal(data.pb, 2));

            uiBean.setBepsAnrpt(data.bepsAnrpt == null ? "--" : NumberFormatUtil.formatDecimal(data.bepsAnrpt, 2));
            uiBean.setNavps(data.navps == null ? "--" : NumberFormatUtil.formatDecimal(data.navps, 2));
            uiBean.setTto(data.tto == null ? "--" : NumberFormatUtil.formatAmount(data.tto));

            uiBean.setOperatingIncomeYoy(data.operatingIncomeYoy == null ? "--" : NumberFormatUtil.formatPercent(data.operatingIncomeYoy, 2));
            uiBean.setPlocyr(data.plocyr == null ? "--" : NumberFormatUtil.formatAmount(data.plocyr));

            uiBean.setNetProfitAtsopcYoy(data.netProfitAtsopcYoy == null ? "--" : NumberFormatUtil.formatPercent(data.netProfitAtsopcYoy, 2));

            uiBean.setTotalShares(data.totalShares == null ? "--" : NumberFormatUtil.formatShareCount(data.totalShares.longValue()));
            uiBean.setMarketCapital(data.marketCapital == null ? "--" : NumberFormatUtil.formatAmount(data.marketCapital));
            uiBean.setFloatShares(data.floatShares == null ? "--" : NumberFormatUtil.formatShareCount(data.floatShares.longValue()));
            uiBean.setFloatMarketCapital(data.floatMarketCapital == null ? "--" : NumberFormatUtil.formatAmount(data.floatMarketCapital));
            uiBean.setCurrency(data.currency == null ? "" : data.currency);
        } else if (StockTypeUtils.isUs(stockQuote.type)) {
            uiBean.setReportDate(data.reportDate == null ? "" : TextUtils.isEmpty(data.reportDate) ? "" : data.reportDate);
            uiBean.setPeTTM(data.peTTM == null ? "--" : data.peTTM < 0 ? "亏损" : NumberFormatUtil.formatDecimal(data.peTTM, 2));
            uiBean.setPb(data.pb == null ? "--" : NumberFormatUtil.formatDecimal(data.pb, 2));

            uiBean.setEpsDlt(data.eps_dlt == null ? "--" : NumberFormatUtil.formatDecimal(data.eps_dlt, 2));
            uiBean.setNavUsPs(data.nav_ps == null ? "--" : NumberFormatUtil.formatDecimal(data.nav_ps, 2));

            uiBean.setTotalRevenue(data.totalRevenue == null ? "--" : NumberFormatUtil.formatAmount(data.totalRevenue));
            uiBean.setOperatingIncomeYoy(data.operatingIncomeYoy == null ? "--" : NumberFormatUtil.formatPercent(data.operatingIncomeYoy, 2));
            uiBean.setNetProfitAtsopc(data.netProfitAtsopc == null ? "--" : NumberFormatUtil.formatAmount(data.netProfitAtsopc));
            uiBean.setNetProfitAtsopcYoy(data.netProfitAtsopcYoy == null ? "--" : NumberFormatUtil.formatPercent(data.netProfitAtsopcYoy, 2));
            uiBean.setGrossSellingRate(data.grossSellingRate == null ? "--" : NumberFormatUtil.formatPercent(data.grossSellingRate, 2));
            uiBean.setNetSalesRate(data.netSalesRate == null ? "--" : NumberFormatUtil.formatPercent(data.netSalesRate, 2));
            uiBean.setRoeAvg(data.roe_avg == null ? "--" : NumberFormatUtil.formatPercent(data.roe_avg, 2));
            uiBean.setAssetLiabRatio(data.assetLiabRatio == null ? "--" : NumberFormatUtil.formatPercent(data.assetLiabRatio, 2));

            uiBean.setTotalShares(data.totalShares == null ? "--" : NumberFormatUtil.formatShareCount(data.totalShares.longValue()));
            uiBean.setMarketCapital(data.marketCapital == null ? "--" : NumberFormatUtil.formatAmount(data.marketCapital));
            uiBean.setCurrency(data.currency == null ? "" : data.currency);
        }

        // Serialized with the shared Gson and parsed back with a plain Gson into a JsonObject, so
        // the view receives the keys the shared Gson writes for the UI bean.
        String jsonStr = GsonProvider.INSTANCE.getGson().toJson(uiBean);
        return new Gson().fromJson(jsonStr, JsonObject.class);
    }

    /**
     * Sends the request again without reloading the config, which the view keeps from the first
     * load.
     */
    public void refresh() {
        fetchIndicatorData();
    }
}
