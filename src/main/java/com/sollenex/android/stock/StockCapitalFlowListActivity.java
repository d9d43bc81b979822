/*
 * Sets up the list and its DayAdapter before reading the quote, then asks for DAYS days of capital
 * history. showDays copies the items into the days list that the adapter reads and updates the
 * empty view. A failure takes the same path with null, so it ends as an empty list. Each row shows
 * the date and four amounts, and every amount's colour comes from its own sign through the shared
 * colour helper.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.CapitalHistory;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock's money flow day by day (newest first): the day, its net inflow and the large, medium
 * and small orders' nets, from the capital history of the last 60 days.
 */
public class StockCapitalFlowListActivity extends AppBaseActivity {

    /**
     * The key that start writes and onCreate reads.
     */
    static final String EXTRA_QUOTE = "quote";
    /**
     * The number of days requested; the reply decides how many items actually arrive.
     */
    static final int DAYS = 60;

    /**
     * The adapter's backing list, owned by the activity and replaced as a whole in showDays.
     */
    private final List<CapitalHistory.CapitalHistoryItem> days = new ArrayList<>();
    private DayAdapter adapter;
    private View emptyView;

    public static void start(Context context, StockQuote quote) {
        Intent intent = new Intent(context, StockCapitalFlowListActivity.class);
        intent.putExtra(EXTRA_QUOTE, quote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_capital_flow_list);
        StockQuote quote = getIntent().getParcelableExtra(EXTRA_QUOTE);
        ListView listView = (ListView) findViewById(R.id.capital_flow_list);
        emptyView = findViewById(R.id.capital_flow_empty);
        adapter = new DayAdapter();
        listView.setAdapter(adapter);
        // Checked after the adapter is attached. A missing quote closes the screen before any
        // request.
        if (quote == null) {
            finish();
            return;
        }
        // Falls back to the symbol when the name is null: symbol "ABC" with no name gives
        // "ABC-资金流向".
        setTitle((quote.name == null ? quote.symbol : quote.name) + "-资金流向");
        ApiManager.getHttpClient().getCapitalHistory(quote.symbol, DAYS, new ClientCallback<CapitalHistory>(this) {
            @Override
            public void onResponse(CapitalHistory history) {
                showDays(history);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // An error is shown exactly like an empty history.
                showDays(null);
            }
        });
    }

    void showDays(CapitalHistory history) {
        // Clearing first means a null or item-less history leaves the list empty instead of
        // keeping stale days.
        days.clear();
        if (history != null && history.getItmes() != null) {
            days.addAll(history.getItmes());
        }
        // The adapter reads days directly and holds no copy, so it must be told the list changed.
        adapter.notifyDataSetChanged();
        // The empty view follows the final size of days.
        emptyView.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A non-static inner class so it can read the activity's days list.
     */
    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is none to reuse. Every bind below resets all
            // five text views.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_capital_flow_day, parent, false);
            }
            CapitalHistory.CapitalHistoryItem day = days.get(position);
            // Fetched for each row; the same helper colours all four amounts.
            StockColorHelper colors = StockColorHelper.getInstance();
            ((TextView) convertView.findViewById(R.id.capital_day_date)).setText(DateUtils.formatTimestamp(day.getTimestamp(), "yyyy-MM-dd"));
            // Four amounts per row: net, then large, medium and small orders.
            setAmount((TextView) convertView.findViewById(R.id.capital_day_net), day.getAmout(), colors);
            setAmount((TextView) convertView.findViewById(R.id.capital_day_large), day.getLarge(), colors);
            setAmount((TextView) convertView.findViewById(R.id.capital_day_medium), day.getMedium(), colors);
            setAmount((TextView) convertView.findViewById(R.id.capital_day_small), day.getSmall(), colors);
            return convertView;
        }

        /**
         * Sets both text and colour, so a reused row never keeps the previous day's values.
         */
        private void setAmount(TextView view, double amount, StockColorHelper colors) {
            view.setText(NumberFormatUtil.formatAmount(amount));
            // The colour depends only on the amount passed in, for example a negative net colours
            // just that cell.
            view.setTextColor(colors.getColor(amount));
        }
    }
}
