/*
 * Loads the two industry comparison datasets for a stock's detail pages and hands them to the
 * IndustryCompareCallback given at construction. loadIndustryCompare builds one FinancialIndicator
 * per peer item, plus an industry average, from a typed F10IndustryCompareBean.
 * loadIndustryFinancials lets Gson map the JSON list and average directly onto FinancialIndicator.
 * Both requests run through ClientCallback, which is built by casting the same callback to
 * AliveCheck. Errors only show a toast and never reach the callback, so the view keeps whatever it
 * last showed.
 */
package com.sollenex.android.stock.presenter;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.FinancialIndicator;
import com.sollenex.android.stock.contract.IndustryCompareContract.IndustryCompareCallback;
import com.sollenex.android.stock.contract.IndustryCompareContract.IndustryCompareView;
import com.sollenex.android.stock.model.F10IndustryCompareBean;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 行业比较
 */

public class F10IndustryComparePresenter implements IndustryCompareView {

    /**
     * Receives every result. It must also implement AliveCheck, because both requests cast it to
     * that type and a different object would throw ClassCastException.
     */
    private IndustryCompareCallback callback = null;

    public F10IndustryComparePresenter(IndustryCompareCallback callback) {
        this.callback = callback;
    }

    /**
     * start and stop hold no state, so the load methods can be called without calling start first.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void loadIndustryFinancials(String symbol, String industry) {
        requestIndustryFinancials(symbol,industry);
    }

    @Override
    public void loadIndustryCompare(StockQuote quote) {
        requestIndustryCompare(quote);
    }

    /**
     * Delivers results in one of three shapes: no usable data gives (null, null, null), an average
     * with no items gives (null, avg, null), and otherwise (list, avg, bean).
     */
    private void requestIndustryCompare(StockQuote quote){

        // The numeric quote type is turned into the string form the HTTP client expects, while the
        // fixed "all" argument is passed unchanged.
        String stockType = StockTypeUtils.getTypeString(quote.type);

        ApiManager.peekInstance().getHttpClient().getIndustryCompare(quote.symbol, stockType,
                "all", new ClientCallback<JsonObject>((AliveCheck) callback) {

                    @Override
                    public void onError(SNBFClientException exception) {
                        // The callback is not told about the failure, so any loading state in the
                        // view is left as it was.
                        ToastUtils.showError(exception,true);
                    }

                    @Override
                    public void onSuccess(JsonObject object) {

                        JsonObject dataObject=object.getAsJsonObject("data");
                        // A missing "data" member makes getAsJsonObject return null, and an empty
                        // object serializes to "{}". Both cases mean there is nothing to compare,
                        // so they go to the all-null branch.
                        if(null!=dataObject && !TextUtils.equals("{}",dataObject.toString())) {

                            // An anonymous TypeToken subclass keeps the generic type information
                            // that Gson needs to build the bean.
                            Type type = new TypeToken<F10IndustryCompareBean>(){}.getType();

                            F10IndustryCompareBean industryCompareBean = GsonProvider.getGson().fromJson(dataObject.toString(), type);

                            // The average row is copied field by field because the bean's field
                            // names differ from FinancialIndicator's, for example npPerShare goes
                            // to naps and totalRevenue goes to mainBusiIncome.
                            F10IndustryCompareBean.DataBean dataBean = industryCompareBean.getAvg();
                            FinancialIndicator avgIndicator = new FinancialIndicator();
                            avgIndicator.setBasicEps(dataBean.getBasicEps());
                            avgIndicator.setNaps(dataBean.getNpPerShare());
                            avgIndicator.setOperatingCashPerShare(dataBean.getOperateCashFlowPs());
                            avgIndicator.setNetProfit(dataBean.getNetProfitAtsopc());
                            avgIndicator.setMainBusiIncome(dataBean.getTotalRevenue());
                            avgIndicator.setTotalAssets(dataBean.getTotalAssets());
                            avgIndicator.setWeightedRoe(dataBean.getAvgRoe());
                            avgIndicator.setSaleGrossProfitRto(dataBean.getGrossSellingRate());
                            avgIndicator.setPeTTM(dataBean.getPettm());
                            avgIndicator.setTotalShare(dataBean.getTotalShares());

                            // When there are no peer items the view still gets the average, but
                            // the list and the bean are null rather than empty.
                            if(null==industryCompareBean || industryCompareBean.getItems()==null || industryCompareBean.getItems().size()<=0){
                                callback.onIndustryCompareLoaded(null,avgIndicator,null);
                                return;
                            }

                            List<F10IndustryCompareBean.ItemBean> items = industryCompareBean.getItems();
                            List<FinancialIndicator> financialList = new ArrayList<>();

                            // Items are converted in response order, so position i in
                            // financialList matches items.get(i).
                            for(int i=0;i<items.size();i++){

                                F10IndustryCompareBean.ItemBean itemBean = items.get(i);
                                FinancialIndicator indicator = new FinancialIndicator();
                                indicator.setBasicEps(itemBean.getBasicEps());
                                indicator.setNaps(itemBean.getNpPerShare());
                                indicator.setOperatingCashPerShare(itemBean.getOperateCashFlowPs());
                                indicator.setNetProfit(itemBean.getNetProfitAtsopc());
                                indicator.setMainBusiIncome(itemBean.getTotalRevenue());
                                indicator.setTotalAssets(itemBean.getTotalAssets());
                                // TextUtils.isEmpty already covers null, so this turns a null or
                                // empty name into "", for example null becomes "" and "ABC" stays
                                // "ABC". Symbol is handled the same way below.
                                indicator.setName( ((null!=itemBean.getName() && !TextUtils.isEmpty(itemBean.getName()))? itemBean.getName():""));
                                indicator.setWeightedRoe(itemBean.getAvgRoe());
                                indicator.setSaleGrossProfitRto(itemBean.getGrossSellingRate());
                                indicator.setPeTTM(itemBean.getPettm());
                                indicator.setSymbol(((null!=itemBean.getSymbol() && !TextUtils.isEmpty(itemBean.getSymbol()))? itemBean.getSymbol():""));
                                indicator.setTotalShare(itemBean.getTotalShares());
                                financialList.add(indicator);
                            }

                            callback.onIndustryCompareLoaded(financialList,avgIndicator,industryCompareBean);

                        }else {
                            callback.onIndustryCompareLoaded(null,null,null);
                        }

                    }
                });
    }

    /**
     * blockId receives the industry argument of loadIndustryFinancials unchanged.
     */
    private void requestIndustryFinancials(String symbol,String blockId){

        ApiManager.peekInstance().getHttpClient().getIndustryFinancials(symbol,blockId,
                new ClientCallback<JsonObject>((AliveCheck) callback){

                    @Override
                    public void onError(SNBFClientException exception) {
                        ToastUtils.showError(exception,true);
                    }

                    @Override
                    public void onSuccess(JsonObject object) {

                        // The response must contain tqFinFinmainindexOfIndustry with list, indname
                        // and avg. If any of these is absent, get returns null and the chained
                        // call throws.
                        JsonObject finJson = object.get("tqFinFinmainindexOfIndustry").getAsJsonObject();
                        JsonArray financialArray = finJson.get("list").getAsJsonArray();
                        String industryName=finJson.get("indname").getAsString();
                        JsonObject avgObject = finJson.get("avg").getAsJsonObject();

                        // Unlike the compare request, the JSON keys must match
                        // FinancialIndicator's own field names, because no field-by-field mapping
                        // is done here.
                        List<FinancialIndicator> financialList = GsonProvider.getGson().fromJson(financialArray,
                                new TypeToken<List<FinancialIndicator>>() {}.getType());
                        FinancialIndicator avgIndicator = GsonProvider.getGson().fromJson(avgObject, FinancialIndicator.class);

                        callback.onIndustryFinancialsLoaded(financialList,avgIndicator,industryName);

                    }
                });

    }
}
