/*
 * Lists a fund's NAV history page by page. onCreate reads the fund code, sets up the list and asks
 * for page 1, and each scroll that reaches the bottom asks for the page after currentPage. Each
 * answer advances currentPage and totalPages from the server, appends its items to the list the
 * adapter reads, and redraws. The loading flag keeps a second request from starting while one is
 * out. Errors show a toast and leave the counters alone, so the next scroll to the end asks again.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.model.fund.NavHistoryItem;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A fund's whole NAV history (extra "code": the fund code), one page at a time: the next page
 * loads when the list is scrolled to its end, until the last page.
 */
public class FundNavHistoryActivity extends AppBaseActivity {

    private final List<NavHistoryItem> items = new ArrayList<>();
    private final StockColorHelper colorHelper = StockColorHelper.getInstance();
    private String fundCode;
    /**
     * Stays 0 until the first page has answered; each request asks for currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Starts at 1 so the first request passes the check in loadNextPage.
     */
    private int totalPages = 1;
    private boolean loading;
    private NavAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fund_nav_history_activity);
        setTitle(R.string.chain_fund_nav_history);
        fundCode = getIntent().getStringExtra("code");
        ListView listView = (ListView) findViewById(R.id.nav_history_list);
        adapter = new NavAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires on every scroll callback while the last row is visible; the guards in
                // loadNextPage stop this from stacking requests. total > 0 skips the empty list,
                // whose first load onCreate starts.
                if (total > 0 && first + visible >= total) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
    }

    void loadNextPage() {
        // With no code there is nothing to ask for, and once currentPage reaches totalPages the
        // list is complete.
        if (loading || fundCode == null || currentPage >= totalPages) {
            return;
        }
        loading = true;
        ApiManager.peekInstance().getHttpClient().getFundNavHistory(fundCode, currentPage + 1, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject json) {
                loading = false;
                // A bad result_code clears loading but keeps the counters, so a later scroll asks
                // for the same page again.
                if (!json.has("result_code") || json.get("result_code").getAsInt() != 0) {
                    return;
                }
                JsonObject data = json.get("data").getAsJsonObject();
                // Without current_page the page counts as the one asked for, and without
                // total_pages it counts as the last. For example, current_page 2 with total_pages
                // 5 lets three more pages load.
                currentPage = data.has("current_page") ? data.get("current_page").getAsInt() : currentPage + 1;
                totalPages = data.has("total_pages") ? data.get("total_pages").getAsInt() : currentPage;
                List<NavHistoryItem> page = GsonProvider.INSTANCE.getGson().fromJson(data.get("items"),
                        new TypeToken<ArrayList<NavHistoryItem>>() {
                        }.getType());
                if (page != null) {
                    // Each page is appended and nothing is replaced, so items grows across pages.
                    items.addAll(page);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                loading = false;
                ToastUtils.showError(e);
            }
        });
    }

    private class NavAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NavHistoryItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.fund_history_item, parent, false);
            NavHistoryItem item = getItem(position);
            ((TextView) row.findViewById(R.id.date)).setText(item.date);
            ((TextView) row.findViewById(R.id.nav)).setText(item.nav);
            TextView gain = (TextView) row.findViewById(R.id.gain);
            try {
                // percentage arrives as text; unparsable or null text shows "--" instead of
                // failing the row. For example, "1.234" reads "+1.23%" and "-0.5" reads "-0.50%".
                double percentage = Double.parseDouble(item.percentage);
                gain.setText((percentage > 0 ? "+" : "") + String.format("%.2f", percentage) + "%");
                gain.setTextColor(colorHelper.getChangeColor(percentage));
            } catch (NumberFormatException | NullPointerException e) {
                gain.setText("--");
            }
            return row;
        }
    }
}
