/*
 * Fetches the quote's shareholding changes over HTTP, turns the response's data.items into date,
 * holder and change rows through the inherited rowsOf, and passes them to showRows. A failed
 * request calls showFailed instead. The isAll flag stored by newInstance decides, when the
 * response arrives, whether the row list is cut.
 */
package com.sollenex.android.stock.fragment;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.StockQuote;

/**
 * The shareholding changes section of the US F10 tab: date, holder and change. showAll lists every
 * change, else the latest MAX_ROWS.
 */
public class StockChangeFragment extends F10SectionFragment {

    static final int MAX_ROWS = 5;

    public static StockChangeFragment newInstance(StockQuote quote, boolean showAll) {
        StockChangeFragment fragment = withQuote(new StockChangeFragment(), quote);
        fragment.getArguments().putBoolean("isAll", showAll);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "股东变动";
    }

    @Override
    protected void load() {
        loadData();
    }

    public void loadData() {
        // loadData is public, so it can be called before the view exists or with no quote set; it
        // then returns without sending a request.
        if (quote == null || getView() == null) {
            return;
        }
        final boolean showAll = getArguments().getBoolean("isAll");
        ApiManager.getHttpClient().getShareHolderChange(quote.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                JsonObject data = response.getAsJsonObject("data");
                java.util.List<String[]> rows = rowsOf(data == null ? null : data.getAsJsonArray("items"), "date", "holder_name", "change");
                // The list is cut only when it is longer than MAX_ROWS, because subList(0, 5)
                // would throw on fewer rows. For example, 8 rows give rows 0 to 4 in response
                // order, and 3 rows are shown as they are.
                showRows(showAll || rows.size() <= MAX_ROWS ? rows : rows.subList(0, MAX_ROWS));
            }

            @Override
            public void onError(SNBFClientException exception) {
                showFailed();
            }
        });
    }
}
