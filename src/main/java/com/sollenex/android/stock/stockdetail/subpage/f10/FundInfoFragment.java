/*
 * Shows a fund's basic profile in the detail tab. It derives the fund code from the quote symbol
 * before inflation, binds nine text views in loadData and requests the fund detail both when data
 * is prepared and, while none is cached, each time the page is selected. A successful response is
 * parsed into a FundDetail, cached in fundDetail and written to the views. Later selections reuse
 * the cache. Every selection sends a tracking event.
 */
package com.sollenex.android.stock.stockdetail.subpage.f10;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.model.fund.FundDetail;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.stockdetail.StockDetailPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.temp.stock.StockQuote;

/**
 * 基金-基本资料页面
 */

public class FundInfoFragment extends StockDetailPage {

    /**
     * The symbol lowercased with every "f" removed, for example "F000001" becomes "000001".
     */
    String fundCode;
    FundDetail fundDetail;
    TextView nameView, codeView, typeView, upTimeView, amountView, starView, managerView, companyView, bankView;

    /**
     * Sent as the "type" property of the page-enter event.
     */
    final String fundType = "fund";
    private NestedScrollView scrollView;


    public static FundInfoFragment newInstance(StockQuote quote, TabPageController.TabTitle title) {

        FundInfoFragment fragment = new FundInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putString("title", title.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void beforeInflate() {
        super.beforeInflate();
        if (stockQuote != null) {
            fundCode = stockQuote.symbol.toLowerCase().replace("f", "");
        }
    }

    @Override
    public void loadContent() {
        // scrollView is set in loadData, so this needs loadData to have run first.
        scrollView.scrollTo(0,0);
    }

    @Override
    public void prepareData() {
        requestFundDetail();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fund_simple_info;
    }


    @Override
    public void loadData() {

        scrollView = (NestedScrollView) findViewByIdSafe(R.id.nested_scroll_view);
        nameView = (TextView) findViewByIdSafe(R.id.fund_name);
        codeView = (TextView) findViewByIdSafe(R.id.fund_code);
        typeView = (TextView) findViewByIdSafe(R.id.fund_type);
        upTimeView = (TextView) findViewByIdSafe(R.id.fund_up_time);
        amountView = (TextView) findViewByIdSafe(R.id.fund_amount);
        starView = (TextView) findViewByIdSafe(R.id.fund_star);
        managerView = (TextView) findViewByIdSafe(R.id.fund_manager);
        companyView = (TextView) findViewByIdSafe(R.id.fund_company);
        bankView = (TextView) findViewByIdSafe(R.id.fund_bank);

    }


    @Override
    public void onPageSelected() {

        // Refetches only while nothing is cached; after one success every later selection rebinds
        // the cached detail.
        if (fundDetail == null) {
            requestFundDetail(); // 请求数据

        } else {
            // 绑定基金详情
            bindFundDetail();
        }

        TrackEvent f10DataPageEnter = new TrackEvent(1600, 105);
        // Restores the "F" prefix that beforeInflate stripped from the code.
        f10DataPageEnter.addProperty("symbol", "F" + fundCode);
        f10DataPageEnter.addProperty("type", fundType);
        EventTracker.track(f10DataPageEnter);
    }


    @Override
    public void onPageUnselected() {
    }


    public void requestFundDetail() {

        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchFundDetail(fundCode, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject resp) {

                // Only a present result_code of 0 is treated as success; any other response is
                // ignored and leaves the cache null.
                if (resp.has("result_code") && resp.get("result_code").getAsInt() == 0) {

                    FundDetail detail = GsonProvider.get().fromJson(resp.get("data").getAsJsonObject(), FundDetail.class);
                    fundDetail = detail;
                    bindFundDetail();
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                // Failures are only logged, so the views keep their previous text.
                Logger.d(e.getLocalizedMessage());
            }

        });
    }


    void bindFundDetail() {

        // Also guards calls made before any response has arrived.
        if (fundDetail == null) return;

        nameView.setText(fundDetail.fd_name);
        // The code is shown with an "F" prefix, matching the tracked symbol.
        codeView.setText("F" + fundDetail.fd_code);
        typeView.setText(fundDetail.type_desc);
        upTimeView.setText(fundDetail.found_date);
        amountView.setText(fundDetail.totshare);
        starView.setText(fundDetail.rating_desc);
        managerView.setText(fundDetail.manager_name);
        companyView.setText(fundDetail.keeper_name);
        bankView.setText(fundDetail.trup_name);
    }
}
