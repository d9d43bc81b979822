/*
 * Loads the company summary of a STAR-market stock for the F10 page and shows it as labelled rows,
 * or the failed state on error. The request uses the quote's symbol and the market derived from
 * the quote's type, and the rows come from the "company" object under "data".
 */
package com.sollenex.android.stock.stockdetail.subpage.f10.kcb;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.F10SectionFragment;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

/**
 * The company summary section of a STAR-market stock: name, region, industry, controller and
 * business.
 */
public class CompanyConclusionFragment extends F10SectionFragment {

    /**
     * Pairs of response key and shown label, in display order.
     */
    private static final String[][] LABELS = {
            {"org_name_cn", "公司名称"}, {"provincial_name", "所属地域"}, {"classi_name", "所属行业"},
            {"actual_controller", "实际控制人"}, {"main_operation_business", "主营业务"}};

    public static CompanyConclusionFragment newInstance(StockQuote quote) {
        return withQuote(new CompanyConclusionFragment(), quote);
    }

    @Override
    protected String getTitle() {
        return "公司概况";
    }

    @Override
    protected void load() {
        ApiManager.getHttpClient().getCompanyInfo(quote.symbol, StockTypeUtils.getMarket(quote.type), new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                JsonObject data = response.getAsJsonObject("data");
                // A response without "data" passes null as the object, so labelledRows decides
                // what is shown then.
                showRows(labelledRows(data == null ? null : data.getAsJsonObject("company"), LABELS));
            }

            @Override
            public void onError(SNBFClientException exception) {
                showFailed();
            }
        });
    }
}
