package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One F10 section: a title row and a table whose rows come from a config and the F10 response.
 * The config (JSON text) names the title, the fields ({"name", "key"}) and optionally max_rows.
 * The data key picks the section out of the response; with no key the whole data is the section.
 * An object section shows one "name | value" row per field; an array section shows the field
 * names as a header and one row per item (at most max_rows). A click on the title reports it.
 */
public class F10UnitView extends LinearLayout {

    public interface F10UnitTitleClickListener {
        void onTitleClick(String title);
    }

    private static final String EMPTY_VALUE = "--";

    private TextView titleView;
    private CommonInfoListView tableView;
    private String dataKey;
    private String title;
    private final List<String> names = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    private int maxRows = Integer.MAX_VALUE;
    private F10UnitTitleClickListener titleClickListener;

    public F10UnitView(Context context) {
        this(context, null);
    }

    public F10UnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Builds the title row and the table once; later calls keep what is there. */
    public void init() {
        if (tableView != null) {
            return;
        }
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(ResourceUtils.getColor(R.color.shared_info_text));
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setVisibility(GONE);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null && !TextUtils.isEmpty(title)) {
                    titleClickListener.onTitleClick(title);
                }
            }
        });
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tableView = new CommonInfoListView(getContext());
        tableView.setSeparateLine(true);
        addView(tableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnF10UnitTitleClickListener(F10UnitTitleClickListener listener) {
        titleClickListener = listener;
    }

    /**
     * @param key    the response's member this unit shows, or null for the whole data
     * @param config the unit's config as JSON text
     * @throws JSONException when the config isn't a JSON object or a field lacks name or key
     */
    public void setConfig(String key, String config) throws JSONException {
        init();
        JSONObject json = new JSONObject(config);
        JSONArray fields = json.getJSONArray("fields");
        List<String> newNames = new ArrayList<>();
        List<String> newKeys = new ArrayList<>();
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            newNames.add(field.getString("name"));
            newKeys.add(field.getString("key"));
        }
        dataKey = key;
        title = json.optString("title", "");
        maxRows = json.optInt("max_rows", Integer.MAX_VALUE);
        names.clear();
        names.addAll(newNames);
        keys.clear();
        keys.addAll(newKeys);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public String getTitle() {
        return title;
    }

    /** Shows the configured section of the response; a missing section empties the table. */
    public void setData(JsonObject data) {
        JsonElement section = data;
        if (data != null && dataKey != null) {
            section = data.get(dataKey);
        }
        show(section);
    }

    /** Shows a list of items, one row each. */
    public void setData(JsonArray data) {
        show(data);
    }

    private void show(JsonElement section) {
        init();
        if (section != null && section.isJsonArray()) {
            JsonArray items = section.getAsJsonArray();
            int count = Math.min(items.size(), maxRows);
            CharSequence[][] rows = new CharSequence[count][];
            for (int i = 0; i < count; i++) {
                JsonElement item = items.get(i);
                JsonObject object = item.isJsonObject() ? item.getAsJsonObject() : null;
                CharSequence[] row = new CharSequence[keys.size()];
                for (int j = 0; j < keys.size(); j++) {
                    row[j] = valueOf(object, keys.get(j));
                }
                rows[i] = row;
            }
            tableView.setTitles(names.toArray(new CharSequence[0]));
            tableView.setData(rows);
        } else if (section != null && section.isJsonObject()) {
            JsonObject object = section.getAsJsonObject();
            CharSequence[][] rows = new CharSequence[keys.size()][];
            for (int i = 0; i < keys.size(); i++) {
                rows[i] = new CharSequence[]{names.get(i), valueOf(object, keys.get(i))};
            }
            tableView.setTitles(null);
            tableView.setData(rows);
        } else {
            tableView.setTitles(null);
            tableView.setData(null);
        }
    }

    /** The member's text, "--" where it is missing, null or empty. */
    static String valueOf(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return EMPTY_VALUE;
        }
        JsonElement value = object.get(key);
        String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
        return TextUtils.isEmpty(text) ? EMPTY_VALUE : text;
    }
}
