/*
 * Fetches one list of company reports and shows each as a plain text row of date, name and symbol,
 * with an empty view when there are none. Both the answer and the error path go through
 * showReports, which rebuilds the rows from scratch.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.classes.AppBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The report calendar: the day each company announces its report, the nearest first.
 */
public class CompanyReportCalendarActivity extends AppBaseActivity {

    private ArrayAdapter<String> adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qc_list);
        setTitle("财报日历");
        emptyView = findViewById(R.id.qc_list_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.qc_list)).setAdapter(adapter);
        ApiManager.getHttpClient().getCompanyReport("notice", "CN", "", 0, "report_date", "asc", 1, 50,
                new ClientCallback<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject data) {
                        showReports(data);
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtils.showError(error);
                        // Passing null after the toast empties the list and shows the empty view.
                        showReports(null);
                    }
                });
    }

    private void showReports(JsonObject data) {
        // report_date is taken as milliseconds since the epoch and printed as a day in the
        // device's time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Cleared first so the rows come only from this answer.
        adapter.clear();
        // A missing or non-array "list" leaves the adapter empty rather than failing.
        if (data != null && data.has("list") && data.get("list").isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray("list")) {
                JsonObject report = element.getAsJsonObject();
                // Each row reads the date, two spaces, the name, two spaces, the symbol, in the
                // order the list arrives.
                adapter.add(format.format(new Date(JsonUtils.getLong(report, "report_date"))) + "  "
                        + JsonUtils.getString(report, "name") + "  " + JsonUtils.getString(report, "symbol"));
            }
        }
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
