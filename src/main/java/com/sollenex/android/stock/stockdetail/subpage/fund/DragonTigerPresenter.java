package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the days a stock made the winners list, newest first, one entry a day holding that day's
 * branches.
 */
public class DragonTigerPresenter extends FundListLoader<ArrayList<FundDragonTigerBean>> {

    /**
     * The positions whose branches are shown, as the rows' holder reads them; the newest day
     * starts open.
     */
    public final List<String> displayType = new ArrayList<>();

    public DragonTigerPresenter(ArrayList<CapitalFlowData> items, StockQuote quote, BaseQuickAdapter adapter) {
        super(items, quote, adapter, new TypeToken<ArrayList<ArrayList<FundDragonTigerBean>>>() {
        }.getType(), false);
        displayType.add("0");
    }

    @Override
    void request(String symbol, int page, HttpCallback<Object> callback) {
        ApiManager.getHttpClient().getFundDragonTigerList(symbol, page, PAGE_SIZE, callback);
    }

    @Override
    CapitalFlowData toItem(ArrayList<FundDragonTigerBean> day) {
        CapitalFlowData data = new CapitalFlowData();
        data.dragonTigerList = day;
        data.tradeDate = day.isEmpty() ? null : day.get(0).td_date;
        return data;
    }
}
