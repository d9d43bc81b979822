/*
 * Fetches a stock's main shareholders for its market and turns each holder into a row of three
 * texts (name, shares held, holding ratio), which goes to showRows; an error goes to showFailed
 * instead. The quote given to newInstance supplies the symbol and the type. The type chooses both
 * the market sent with the request and the holder model that parses the answer.
 */
package com.sollenex.android.stock.fragment.shareholder;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.F10SectionFragment;
import com.sollenex.android.stock.model.HKF10ShareHolder;
import com.sollenex.android.stock.model.USF10ShareHolder;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The main shareholders section of the HK and US F10 tabs: holder, shares held and their ratio.
 */
public class ShareholderFragment extends F10SectionFragment {

    public static ShareholderFragment newInstance(StockQuote quote) {
        return withQuote(new ShareholderFragment(), quote);
    }

    @Override
    protected String getTitle() {
        return "主要股东";
    }

    @Override
    protected void load() {
        // The market argument comes from the quote type, so the same type decides both the request
        // and the parsing in rows.
        ApiManager.getHttpClient().getF10ShareHolders(quote.symbol, StockTypeUtils.getMarket(quote.type), new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                JsonObject data = response.getAsJsonObject("data");
                // A response without a data object still shows, as an empty row list, rather than
                // failing.
                showRows(data == null ? new ArrayList<String[]>() : rows(data));
            }

            @Override
            public void onError(SNBFClientException exception) {
                showFailed();
            }
        });
    }

    private List<String[]> rows(JsonObject data) {
        List<String[]> rows = new ArrayList<>();
        // HK quotes parse as HKF10ShareHolder and every other type as USF10ShareHolder; the two
        // models name their fields differently but fill the same three cells in the same order.
        if (StockTypeUtils.isHK(quote.type)) {
            HKF10ShareHolder holders = GsonProvider.getGson().fromJson(data, HKF10ShareHolder.class);
            // A missing holder list leaves the rows empty instead of throwing.
            if (holders.holderItemist != null) {
                for (HKF10ShareHolder.HolderItem item : holders.holderItemist) {
                    rows.add(new String[]{item.shhnameOgdis, number(item.numrts), percent(item.pctishg)});
                }
            }
        } else {
            USF10ShareHolder holders = GsonProvider.getGson().fromJson(data, USF10ShareHolder.class);
            if (holders.holderItemist != null) {
                for (USF10ShareHolder.HolderItem item : holders.holderItemist) {
                    rows.add(new String[]{item.reporter_name, number(item.share_held_num), percent(item.total_held_ratio_dsclsr_value)});
                }
            }
        }
        return rows;
    }

    /**
     * A null value shows as "--", so one missing number does not drop the holder's row.
     */
    private static String number(Double value) {
        return value == null ? "--" : NumberFormatUtil.formatShareCount(value);
    }

    private static String percent(Double value) {
        return value == null ? "--" : NumberFormatUtil.formatPercent(value, 2);
    }
}
