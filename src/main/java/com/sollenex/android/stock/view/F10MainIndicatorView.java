package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The main indicators of a stock: the report date, then one row per configured indicator with its
 * name and value. The config is a JSON array of {"key", "name"}; the data holds the values by key.
 */
public class F10MainIndicatorView extends LinearLayout {

    private final List<String[]> indicators = new ArrayList<>();

    public F10MainIndicatorView(Context context) {
        this(context, null);
    }

    public F10MainIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setIndicatorConfig(String config) throws JSONException {
        indicators.clear();
        JSONArray items = new JSONArray(config);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            indicators.add(new String[]{item.getString("key"), item.getString("name")});
        }
    }

    /**
     * Rows for the configured indicators in their order; a missing value shows "--".
     */
    public void setF10MainIndicatorData(JsonObject data) {
        removeAllViews();
        if (data == null) {
            return;
        }
        String date = text(data, "reportDate");
        String currency = text(data, "currency");
        if (!TextUtils.isEmpty(date) || !TextUtils.isEmpty(currency)) {
            addView(row("报告期 " + date, currency));
        }
        for (String[] indicator : indicators) {
            String value = text(data, indicator[0]);
            addView(row(indicator[1], TextUtils.isEmpty(value) ? "--" : value));
        }
    }

    private static String text(JsonObject data, String key) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private View row(String name, String value) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.f10_main_indicator_row, this, false);
        ((TextView) row.findViewById(R.id.name)).setText(name);
        ((TextView) row.findViewById(R.id.value)).setText(value);
        return row;
    }
}
