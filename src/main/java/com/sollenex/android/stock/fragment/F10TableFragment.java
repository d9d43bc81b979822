/*
 * Shows one of two stock info tables for a symbol: company info (page 0) or dividends (page 1).
 * onViewCreated reads a bundled JSON config off the main thread, and loadConfig then returns to
 * the main thread to give the table view the config section for the current page. Only after that
 * succeeds does requestData fetch the page's data, reshape some fields in formatData, and feed the
 * table. The page number chooses both the config key and the request path through the two static
 * maps, so the table always gets its format before any data.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.view.F10UnitView;
import com.sollenex.temp.BaseFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import rx.functions.Action0;

public class F10TableFragment extends BaseFragment {

    /**
     * Maps a page number to the request path used by requestData. Only pages 0 and 1 are
     * registered, and jsonKeys uses the same page numbers.
     */
    private static Map<Integer, String> apiPaths = new HashMap<>();
    /**
     * Maps a page number to the top-level key in the bundled config. The string value under that
     * key is passed to the table view as its format.
     */
    private static Map<Integer, String> jsonKeys = new HashMap<>();

    static {
        apiPaths.put(0, "/stock/f10/compinfo");
        apiPaths.put(1, "/stock/f10/bonus");

        jsonKeys.put(0, "company_info_detail");
        jsonKeys.put(1, "bouns_fhps");

    }

    private String symbol;
    private int page;    // 0:公司信息  1:分红


    private F10UnitView tableView;

    /**
     * Packs the symbol and page number into the arguments that onCreate reads back, then launches
     * a single-fragment host activity with the given title. The section value becomes page, so it
     * should be 0 or 1.
     */
    public static void start(Context context, String symbol, int section, String title) {
        Bundle args = new Bundle();
        args.putString("arg_symbol", symbol);
        args.putInt("arg_page", section);
        args.putBoolean("arg_delay_request", false);
        Intent intent = SingleFragmentActivity.createIntent(context, F10TableFragment.class, args, title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present here. A missing page key reads as 0 and selects the company
        // info page.
        symbol = getArguments().getString("arg_symbol");
        page = getArguments().getInt("arg_page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_f10_table, container, false);
        tableView = (F10UnitView) view.findViewById(R.id.tableView);

        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The asset is read on the background scheduler. loadConfig then switches back to the main
        // thread before it touches tableView, which onCreateView has already assigned.
        ThreadUtils.BackgroundScheduler.schedule(new Action0() {
            @Override
            public void call() {
                loadConfig();
            }
        });
    }

    private void loadConfig() {
        // If the asset is empty or absent, the table stays blank and no request is sent.
        final String config = AssetUtils.readAsset("f10_subpage_config.json");
        ThreadUtils.MainThreadScheduler.schedule(new Action0() {
            @Override
            public void call() {
                if (!TextUtils.isEmpty(config)) {
                    try {
                        JSONObject jsonObject = new JSONObject(config);

                        // A failure while parsing the asset or looking up the page's key is caught
                        // below. It also skips requestData, so data is never requested without a
                        // format.
                        String formatJson = jsonObject.getString(jsonKeys.get(page));
                        tableView.setConfig(null, formatJson);

                        requestData();
                    } catch (Exception e) {
                        Logger.Logger.error(e);
                    }
                }
            }
        });
    }


    private void requestData() {
        final String api = apiPaths.get(page);
        ApiManager.peekInstance().getHttpClient().getF10Data(symbol, api, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject != null) {
                    // Page 0 unwraps the nested tqCompInfo object, formats it and falls through to
                    // setData with that object. Page 1 passes only the formatted list array and
                    // returns, so the object overload below is not called. Any other page sends
                    // the raw object unformatted.
                    if (page == 0) {
                        jsonObject = jsonObject.getAsJsonObject("tqCompInfo");
                        jsonObject = formatData(jsonObject);
                    } else if (page == 1) {
                        jsonObject = formatData(jsonObject);
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        tableView.setData(jsonArray);
                        return;
                    }

                    tableView.setData(jsonObject);
                }
            }

            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
            }
        });
    }

    private JsonObject formatData(JsonObject jsonObject) {
        if (page == 0) {
            // listdate is read as epoch milliseconds and rewritten as a yyyy-MM-dd string. A value
            // of 0, which is also the default when the field is absent, leaves the field as it
            // was.
            long listDate = JsonUtils.getLong(jsonObject, "listdate", 0L);
            if (listDate != 0) {
                String format = DateUtils.format(new Date(listDate), "yyyy-MM-dd");
                // JsonObject.add replaces an existing member. Formatting therefore changes the
                // response object in place, and that same object is returned.
                jsonObject.add("listdate", new JsonPrimitive(format));
            }
            String issprice = JsonUtils.getString(jsonObject, "issprice", "");
            if (!TextUtils.isEmpty(issprice)) {
                jsonObject.add("issprice", new JsonPrimitive(issprice + "元"));
            }
            // A zero or missing quantity stays numeric. Any other value becomes a string with a
            // share-count unit appended; for example, 3000 turns into "3000" followed by that
            // unit.
            long actIssQty = JsonUtils.getLong(jsonObject, "actissqty", 0L);
            if (actIssQty != 0) {
                jsonObject.add("actissqty", new JsonPrimitive(actIssQty + "万股"));
            }
        } else if (page == 1) {

            // rewrites the year and ex-right date of every dividend row for display
            JsonArray list = jsonObject.getAsJsonArray("list");
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    JsonElement elem = list.get(i);
                    // Each list element must be a JSON object, because getAsJsonObject throws
                    // otherwise. A missing bonusyear still gets the report suffix, appended to an
                    // empty string.
                    JsonObject objItem = elem.getAsJsonObject();
                    objItem.add("bonusyear", new JsonPrimitive(JsonUtils.getString(objItem, "bonusyear", "") + "年报"));
                    objItem.add("exrightdate", new JsonPrimitive(DateUtils.formatDateString(JsonUtils.getString(objItem, "exrightdate", ""))));
                }
            }
        }

        return jsonObject;
    }

}
