/*
 * Shows the concepts a stock belongs to, each with its name and coloured percent change, and opens
 * a concept's stock list on tap. start packs the stock, the concept codes and a concept class into
 * the intent; onCreate asks for the percents of those codes in the stock's market and fills the
 * adapter, whose rows are JSON objects read for "name", "percent" and "symbol".
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * The concepts of a stock with their changes; a row opens the concept's stocks.
 */
public class ConceptListActivity extends AppBaseActivity {

    private ArrayAdapter<JsonObject> adapter;

    /**
     * The extras set here are the ones onCreate reads back; "extra_class" is only passed on to the
     * concept list on tap.
     */
    public static void start(Context context, StockQuote stockQuote, ArrayList<String> conceptCodes, String conceptClass) {
        Intent intent = new Intent(context, ConceptListActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        intent.putStringArrayListExtra("extra_codes", conceptCodes);
        intent.putExtra("extra_class", conceptClass);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concept_list);
        final StockQuote stock = getIntent().getParcelableExtra("extra_stock");
        setTitle(getString(R.string.concept_list_title, stock.name));
        adapter = new ArrayAdapter<JsonObject>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills text1 with the object's toString, which is then overwritten with the
                // name.
                View view = super.getView(position, convertView, parent);
                JsonObject item = getItem(position);
                // The value picks both the text, to two decimals, and the colour that
                // StockColorHelper gives for it.
                double percent = item.get("percent").getAsDouble();
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.get("name").getAsString());
                TextView percentView = (TextView) view.findViewById(android.R.id.text2);
                percentView.setText(NumberFormatUtil.formatPercent(percent, 2));
                percentView.setTextColor(StockColorHelper.getInstance().getColor(percent));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.concept_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsonObject item = adapter.getItem(position);
                Intent intent = new Intent(ConceptListActivity.this, F10NewIndustryListActivity.class);
                intent.putExtra("extra_ind_code", item.get("symbol").getAsString());
                intent.putExtra("extra_ind_name", item.get("name").getAsString());
                // The concept class isn't used here; it is passed through unchanged from the
                // starting intent.
                intent.putExtra("extra_ind_class", getIntent().getStringExtra("extra_class"));
                startActivity(intent);
            }
        });
        ArrayList<String> codes = getIntent().getStringArrayListExtra("extra_codes");
        // Asks for all codes in one request, with the market taken from the stock's type.
        ApiManager.getHttpClient().fetchQuotePercents(NumberFormatUtil.join(codes, ","), StockTypeUtils.toMarketParam(stock.type),
                new ClientCallback<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject result) {
                        // Cleared first so the rows match this answer; each add refreshes the
                        // list.
                        adapter.clear();
                        // Items are kept as raw JSON objects in the order of data.items.
                        for (JsonElement item : result.getAsJsonObject("data").getAsJsonArray("items")) {
                            adapter.add(item.getAsJsonObject());
                        }
                    }

                    @Override
                    public void onError(SNBFClientException exception) {
                        // A failure leaves the list empty and shows the error.
                        adapter.clear();
                        ToastUtils.showError(exception);
                    }
                });
    }
}
