/*
 * Shows a fund's name, a text of the latest growth per line and a FundChartView, and loads 30 days
 * of growth from the server when the view is created and again on each refresh. The answer's data
 * parses into Growth, and toLines turns it into chart lines. showGrowth then puts the lines into
 * the ChartAdapter and the income text before refreshing the chart. The quote comes from the
 * arguments unless setQuote set one first, and the fragment passes itself as the AliveCheck to
 * each ClientCallback.
 */
package com.sollenex.android.stock.fund;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.fund.Growth;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fund.FundChart.ChartLine;
import com.sollenex.android.stock.fund.FundChart.FundChartView;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart slot of a fund's detail screen: the fund's net value growth over the last month from
 * the server, drawn against its comparison lines, with the latest growth of each line above.
 */
public class FundFragment extends Fragment implements AliveCheck {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_QUOTE = "arg_quote";
    private static final String ARG_EMBEDDED = "arg_embedded";
    /** Days of growth the chart shows. */
    static final int RANGE = 30;

    private StockQuote quote;
    /** Inside the stock detail screen, which shows the fund's name itself. */
    private boolean embedded;
    /**
     * Set by setRefreshing(true) and cleared when an answer or an error arrives.
     */
    private boolean refreshing;
    private TextView nameView;
    private TextView incomeView;
    private FundChartView chartView;
    private ChartAdapter chartAdapter;

    public static FundFragment newInstance(StockQuote quote, boolean embedded) {
        FundFragment fragment = new FundFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUOTE, quote);
        args.putBoolean(ARG_EMBEDDED, embedded);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A quote set through setQuote before onCreate is kept over the argument.
            if (quote == null) {
                quote = getArguments().getParcelable(ARG_QUOTE);
            }
            embedded = getArguments().getBoolean(ARG_EMBEDDED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fund_fragment, container, false);
        nameView = (TextView) view.findViewById(R.id.screens_fund_name);
        nameView.setVisibility(embedded ? View.GONE : View.VISIBLE);
        incomeView = (TextView) view.findViewById(R.id.screens_fund_income);
        // The chart view and its adapter are new on every view creation, so lines from an earlier
        // view are not carried over.
        chartView = new FundChartView(getContext());
        chartAdapter = new ChartAdapter(getContext());
        chartView.setAdapter(chartAdapter);
        ((FrameLayout) view.findViewById(R.id.screens_fund_chart)).addView(chartView);
        showQuote();
        loadGrowth();
        return view;
    }

    public void setQuote(StockQuote quote) {
        this.quote = quote;
        showQuote();
    }

    /** Refreshing reloads the growth; the flag clears when the answer comes. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Before onCreateView there is no chart to fill, so only the flag is set; creating the
        // view starts its own load.
        if (refreshing && chartView != null) {
            loadGrowth();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void showQuote() {
        if (nameView != null && quote != null) {
            nameView.setText(quote.name + " " + quote.symbol);
        }
    }

    /** The fund code is the symbol without its "F" prefix, as the fund pages use it. */
    static String fundCode(StockQuote quote) {
        // Lowercases the symbol and removes every "f" in it: "F000001" becomes "000001", and a
        // null quote or symbol gives "".
        return quote == null || quote.symbol == null ? "" : quote.symbol.toLowerCase().replace("f", "");
    }

    private void loadGrowth() {
        ApiManager.getHttpClient().fetchFundGrowth(fundCode(quote), RANGE, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                refreshing = false;
                Growth growth = null;
                // Only result_code 0 with an object as data counts; anything else shows the same
                // as a failed request.
                if (response.has("result_code") && response.get("result_code").getAsInt() == 0 && response.get("data").isJsonObject()) {
                    growth = GsonProvider.getGson().fromJson(response.get("data"), Growth.class);
                }
                showGrowth(growth);
            }

            @Override
            public void onError(SNBFClientException error) {
                refreshing = false;
                showGrowth(null);
            }
        });
    }

    /** Builds one chart line per growth line (three at most), one value a row; a missing value is 0. */
    static List<ChartLine> toLines(Growth growth, int firstColor, int otherColor) {
        List<ChartLine> lines = new ArrayList<>();
        // Without rows or line definitions there are no lines, which showGrowth shows as empty.
        if (growth == null || growth.fundNavGrowth == null || growth.growthLines == null) {
            return lines;
        }
        // At most three lines are built, the first in firstColor and the rest in otherColor.
        for (int k = 0; k < Math.min(3, growth.growthLines.length); k++) {
            ChartLine line = new ChartLine();
            line.name = growth.growthLines[k].lineName;
            line.color = k == 0 ? firstColor : otherColor;
            // Each line walks every row, so all lines have as many values as there are rows and
            // share x positions. Date, nav and percentage are copied into every line, but the
            // shown code reads only the first line's.
            for (JsonObject row : growth.fundNavGrowth) {
                JsonElement value = row.get(growth.growthLines[k].lineKey);
                // A missing or JSON-null value becomes 0, so the line keeps its length.
                line.values.add(value == null || value.isJsonNull() ? 0 : value.getAsDouble());
                if (row.has("date")) {
                    line.dates.add(row.get("date").getAsString());
                }
                if (row.has("nav")) {
                    line.navs.add(row.get("nav").getAsString());
                }
                if (row.has("percentage")) {
                    // The server percent is divided by 100, so 1.5 is stored as 0.015.
                    line.percentages.add(row.get("percentage").getAsDouble() / 100);
                }
            }
            lines.add(line);
        }
        return lines;
    }

    private void showGrowth(Growth growth) {
        // Returns when the view was never created, since there is nothing to fill.
        if (chartView == null) {
            return;
        }
        List<ChartLine> lines = toLines(growth, getResources().getColor(R.color.screens_line_fund),
                getResources().getColor(R.color.screens_line_other));
        chartAdapter.setLines(lines);
        // Whether the chart is empty is decided by the first line alone.
        if (lines.isEmpty() || lines.get(0).values.isEmpty()) {
            chartAdapter.setDateRange("", "");
            incomeView.setText(R.string.screens_empty);
        } else {
            List<String> dates = lines.get(0).dates;
            // The range is the first and last date of the first line, or empty when the rows had
            // no dates.
            chartAdapter.setDateRange(dates.isEmpty() ? "" : dates.get(0), dates.isEmpty() ? "" : dates.get(dates.size() - 1));
            StringBuilder income = new StringBuilder();
            for (ChartLine line : lines) {
                // Uses each line's last value times 100, so 0.0345 reads "+3.45%". Lines are
                // joined by three spaces, and zero or negative values get no plus sign.
                double last = line.values.get(line.values.size() - 1) * 100;
                income.append(income.length() == 0 ? "" : "   ").append(line.name).append(' ')
                        .append(last > 0 ? "+" : "").append(String.format("%.2f%%", last));
            }
            incomeView.setText(income);
        }
        chartView.refresh();
    }

    @Override
    public boolean isAlive() {
        // Alive while attached to an activity that is not finishing.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * The lines and the date range a {@link FundChartView} draws.
     */
    public static class ChartAdapter {
        private final Context context;
        private List<ChartLine> lines = new ArrayList<>();
        private String startDate = "";
        private String endDate = "";

        public ChartAdapter(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        /** null clears the lines. */
        public void setLines(List<ChartLine> lines) {
            // Stores the given list itself, so changes made to it later show on the next draw.
            this.lines = lines == null ? new ArrayList<ChartLine>() : lines;
        }

        public List<ChartLine> getLines() {
            return lines;
        }

        public void setDateRange(String startDate, String endDate) {
            this.startDate = startDate == null ? "" : startDate;
            this.endDate = endDate == null ? "" : endDate;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
