package com.sollenex.android.stock.fragment;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.StockQuote;

/**
 * The top ten shareholders section of the HS F10 tab: holder, shares held and their ratio.
 */
public class ShareholderListFragment extends F10SectionFragment {

    /**
     * The top ten shareholders, as against the top ten holders of floating shares.
     */
    static final int TYPE_TOP10 = 1;

    public static ShareholderListFragment newInstance(StockQuote quote) {
        return withQuote(new ShareholderListFragment(), quote);
    }

    @Override
    protected String getTitle() {
        return "十大股东";
    }

    @Override
    protected void load() {
        ApiManager.getHttpClient().getShareHolders(quote.symbol, TYPE_TOP10, null, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                JsonObject data = response.getAsJsonObject("data");
                showRows(rowsOf(data == null ? null : data.getAsJsonArray("items"), "holder_name", "held_num", "held_ratio"));
            }

            @Override
            public void onError(SNBFClientException exception) {
                showFailed();
            }
        });
    }
}
