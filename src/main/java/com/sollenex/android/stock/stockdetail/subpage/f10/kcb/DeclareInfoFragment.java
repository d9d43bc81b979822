/*
 * Loads a STAR-market stock's listing application from the "declare" object of the response and
 * shows it as labelled rows, cut to the first BRIEF_ROWS rows in the brief form; an error shows
 * the failed state. The brief flag travels in the fragment's arguments, so load reads it back from
 * there.
 */
package com.sollenex.android.stock.stockdetail.subpage.f10.kcb;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.F10SectionFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * The listing application section of a STAR-market stock: its review state and dates. The brief
 * form (in the F10 tab) shows the first BRIEF_ROWS rows.
 */
public class DeclareInfoFragment extends F10SectionFragment {

    static final int BRIEF_ROWS = 3;

    /**
     * Pairs of response key and shown label.
     */
    private static final String[][] LABELS = {
            {"status", "审核状态"}, {"accept_date", "受理日期"}, {"update_date", "更新日期"},
            {"sponsor", "保荐机构"}, {"raise_amount", "拟募资金额"}};

    public static DeclareInfoFragment newInstance(StockQuote quote, boolean brief) {
        DeclareInfoFragment fragment = withQuote(new DeclareInfoFragment(), quote);
        fragment.getArguments().putBoolean("brief", brief);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "申报信息";
    }

    @Override
    protected void load() {
        // Read once into a final local so that the callback can use it.
        final boolean brief = getArguments().getBoolean("brief");
        ApiManager.getHttpClient().getKcbDeclareInfo(quote.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                JsonObject data = response.getAsJsonObject("data");
                List<String[]> rows = labelledRows(data == null ? null : data.getAsJsonObject("declare"), LABELS);
                // Only a list longer than BRIEF_ROWS is cut: five rows show the first three, and
                // two rows show both. subList is a view of the first rows, not a copy.
                showRows(brief && rows.size() > BRIEF_ROWS ? rows.subList(0, BRIEF_ROWS) : rows);
            }

            @Override
            public void onError(SNBFClientException exception) {
                showFailed();
            }
        });
    }
}
