/*
 * Sends two independent requests for the same symbol, type 0 and type 1, each bound to its own
 * F10ShareHolderView and flag string. load parses the response's "data" object into
 * HSF10ShareHolderModel and passes it to that view. The replies may arrive in either order,
 * because each callback touches only its own view.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;
import com.sollenex.android.stock.view.F10ShareHolderView;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

/**
 * All top holders of an A-share ("quote"): the holders of all its shares and of its circulating
 * shares, each list in full.
 */
public class F10ShareHolderDetailActivity extends AppBaseActivity {

    public static void start(Context context, StockQuote quote) {
        Intent intent = new Intent(context, F10ShareHolderDetailActivity.class);
        intent.putExtra("quote", quote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_share_holder_detail);
        setTitle(R.string.share_holder_title);
        // Without a quote neither request is sent and both views keep their initial state.
        StockQuote quote = getIntent().getParcelableExtra("quote");
        if (quote == null) {
            return;
        }
        // Type 0 pairs with the top-10 view and "type_top10", and type 1 with the circulating view
        // and "type_circula". The flag is passed on to setData unchanged.
        load(quote.symbol, 0, (F10ShareHolderView) findViewById(R.id.share_holder_detail_top10), "type_top10");
        load(quote.symbol, 1, (F10ShareHolderView) findViewById(R.id.share_holder_detail_circula), "type_circula");
    }

    /**
     * view and flag are final so the anonymous callback can capture them; each call gets its own
     * pair.
     */
    private void load(String symbol, int type, final F10ShareHolderView view, final String flag) {
        ApiManager.getHttpClient().getShareHolders(symbol, type, null, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                JsonObject data = response == null ? null : response.getAsJsonObject("data");
                HSF10ShareHolderModel model = data == null ? null
                        : GsonProvider.getGson().fromJson(data, HSF10ShareHolderModel.class);
                // setData is called even when model is null, for a missing response or "data"
                // object, so the view itself decides how an absent list looks.
                view.setData(model, flag, false);
            }

            @Override
            public void onError(SNBFClientException e) {
                // An error only shows a toast; the view is not told.
                ToastUtils.showError(e);
            }
        });
    }
}
