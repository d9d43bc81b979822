/*
 * Asks for the F10 holders of the quote's symbol and market, parses the response's "data" object
 * into HKF10ShareHolder with Gson, and hands the holder items to showHolders. showHolders turns
 * each item into a row of text cells for CommonInfoListView. It is protected so a subclass can
 * read other fields and use other column titles while keeping the same request path. start is the
 * entry that puts the quote under "quote".
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.HKF10ShareHolder;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * All main holders of a Hong Kong stock ("quote"): the holder, the shares held and the ratio.
 */
public class F10HKShareHolderDetailActivity extends AppBaseActivity {

    /**
     * Looked up in onCreate before the request starts, so it exists when showHolders runs from the
     * response callback. It is protected so an overriding showHolders can fill it.
     */
    protected CommonInfoListView listView;

    public static void start(Context context, StockQuote quote) {
        Intent intent = new Intent(context, F10HKShareHolderDetailActivity.class);
        intent.putExtra("quote", quote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_share_holder_list);
        setTitle(R.string.share_holder_title);
        listView = (CommonInfoListView) findViewById(R.id.share_holder_detail_list);
        StockQuote quote = getIntent().getParcelableExtra("quote");
        // Without a quote no request is made and the list stays empty.
        if (quote == null) {
            return;
        }
        // The market string comes from the quote's type, so a subclass that inherits this onCreate
        // sends its own market through the same call.
        ApiManager.getHttpClient().getF10ShareHolders(quote.symbol, StockTypeUtils.getMarket(quote.type),
                new ClientCallback<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Each missing piece ends the callback quietly. A null response, an absent
                        // "data" object or a null item list leaves the list untouched, so it keeps
                        // whatever it already showed.
                        JsonObject data = response == null ? null : response.getAsJsonObject("data");
                        HKF10ShareHolder holders = data == null ? null
                                : GsonProvider.getGson().fromJson(data, HKF10ShareHolder.class);
                        if (holders != null && holders.holderItemist != null) {
                            showHolders(holders.holderItemist);
                        }
                    }

                    @Override
                    public void onError(SNBFClientException e) {
                        // An error only shows a toast; the list keeps its current rows.
                        ToastUtils.showError(e);
                    }
                });
    }

    protected void showHolders(List<HKF10ShareHolder.HolderItem> items) {
        // One row per item, in the order received. Each absent field becomes "--", so every row
        // has all three cells. Example: an item with a name, numrts null and pctishg set gives the
        // name, "--", and pctishg passed through formatPercent with 2 digits.
        CharSequence[][] rows = new CharSequence[items.size()][];
        for (int i = 0; i < items.size(); i++) {
            HKF10ShareHolder.HolderItem item = items.get(i);
            rows[i] = new CharSequence[]{TextUtils.isEmpty(item.shhnameOgdis) ? "--" : item.shhnameOgdis,
                    item.numrts == null ? "--" : NumberFormatUtil.formatNumber(item.numrts),
                    item.pctishg == null ? "--" : NumberFormatUtil.formatPercent(item.pctishg, 2)};
        }
        // Column titles come from f10_share_holder_hk_titles and pair with the three cells by
        // position.
        listView.setTitlesAndData(getResources().getStringArray(R.array.f10_share_holder_hk_titles), rows);
    }
}
