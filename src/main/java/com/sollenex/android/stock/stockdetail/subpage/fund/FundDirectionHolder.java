/*
 * Fills the capital-flow section of a stock detail page. The constructor looks up the charts and
 * sum texts once, shows the analysis view only for stock types with capital analysis, and wires
 * the history "more" button to the flow list for the quote. update then routes each part of a
 * CapitalFlowData to its view: the distribution to the distribution and analysis views, the flow
 * points to the line chart, and the history to the bar chart and the four sum texts. The quote
 * given to the constructor is shared by all of these steps.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.StockCapitalFlowListActivity;
import com.sollenex.android.stock.model.CapitalDistribution;
import com.sollenex.android.stock.model.CapitalHistory;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.android.stock.ui.CapitalDataProvider;
import com.sollenex.android.stock.view.CapitalAnalysisView;
import com.sollenex.android.stock.view.CapitalDistributionContainerView;
import com.sollenex.android.stock.view.CapitalFlowLineChart;
import com.sollenex.android.stock.view.CapitalHistoryBarChart;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FundDirectionHolder extends BaseViewHolder {
    private Context context;
    private StockQuote quote;
    private boolean suspended;
    /**
     * Singleton colour helper, fetched once and used to colour the four history sums.
     */
    private StockColorHelper themeManager = StockColorHelper.getInstance();
    private final CapitalDistributionContainerView distributionView;
    private final CapitalAnalysisView analysisView;
    private CapitalFlowLineChart flowLineChart;
    private TextView sum20Text;
    private TextView sum10Text;
    private TextView sum5Text;
    private TextView sum3Text;
    private CapitalHistoryBarChart historyChart;

    public FundDirectionHolder(Context context, View itemView, StockQuote source) {
        super(itemView);
        this.context = context;
        this.quote = source;

        analysisView = (CapitalAnalysisView) itemView.findViewById(R.id.capital_analysis);
        // Only stock types for which hasCapitalAnalysis is true show the analysis view. It is
        // filled with the default distribution here so it has content before the first update.
        // updateDistribution checks the same condition before replacing that content.
        if (StockTypeUtils.hasCapitalAnalysis(quote.type)) {
            analysisView.setVisibility(View.VISIBLE);
            analysisView.setData(CapitalDataProvider.getDefaultDistribution());
        } else {
            analysisView.setVisibility(View.GONE);
        }

        distributionView = (CapitalDistributionContainerView) itemView.findViewById(R.id.capital_distribution);
        // Puts the distribution view into its no-data state for this quote until update supplies a
        // distribution.
        distributionView.updateWithoutDistribution(quote);
        flowLineChart = (CapitalFlowLineChart) itemView.findViewById(R.id.stock_detail_tab_fund_capital_flow_linechart);
        TabTitleView tabTitleView = (TabTitleView) itemView.findViewById(R.id.capital_flow_title);
        tabTitleView.setTitle("资金流向趋势", "单位：万元", "", false, null);
        //历史统计
        itemView.findViewById(R.id.stock_detail_fund_capital_history_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockCapitalFlowListActivity.start(context, quote);

                //参数: "symbol", 股票code
                TrackEvent trackEvent = new TrackEvent(1600, 83);
                trackEvent.addProperty("symbol", quote.symbol);
                EventTracker.track(trackEvent);
            }
        });
        sum20Text = (TextView) itemView.findViewById(R.id.stock_detail_fund_capital_history_sum20);
        sum10Text = (TextView) itemView.findViewById(R.id.stock_detail_fund_capital_history_sum10);
        sum5Text = (TextView) itemView.findViewById(R.id.stock_detail_fund_capital_history_sum5);
        sum3Text = (TextView) itemView.findViewById(R.id.stock_detail_fund_capital_history_sum3);
        historyChart = (CapitalHistoryBarChart) itemView.findViewById(R.id.stock_detail_fund_capital_history_chart);
    }

    /**
     * data must not be null, since its fields are read directly. Each part is handled on its own.
     * A null distribution leaves the distribution and analysis views as they were. A null flow
     * list is passed to the line chart as null. A null history clears the bar chart but leaves the
     * four sum texts with their previous values.
     */
    public void update(CapitalFlowData data) {
        suspended = quote.status == StockStatus.SUSPEND.value()
                || quote.status == StockStatus.DELIST.value();

        if (data.capitalDistribution != null) {
            distributionView.updateData(quote, data.capitalDistribution);
            updateDistribution(data.capitalDistribution);
        }

        if (data.flowLineItems == null) {
            updateFlowLines(null);
        } else {
            updateFlowLines(data.flowLineItems);
        }

        if (data.capitalHistory == null) {
            updateHistoryChart(null, historyChart);
        } else {
            updateHistoryChart(data.capitalHistory, historyChart);
            updateHistory(data.capitalHistory);
        }
    }

    private void updateDistribution(CapitalDistribution dist) {
        if (StockTypeUtils.hasCapitalAnalysis(quote.type)) {
            analysisView.setData(dist);
        }
    }

    /**
     * Each sum uses -1 as its no-data marker and shows "--". Any other value, 0 included, goes
     * through formatAmount. Example: sum20 = -1 and sum3 = 0 give "--" and a formatted zero, both
     * in the neutral colour.
     */
    private void updateHistory(CapitalHistory history) {
        if (history == null) {
            return;
        }

        if (history.getSum20() == -1) {
            sum20Text.setText("--");
        } else {
            sum20Text.setText(NumberFormatUtil.formatAmount(history.getSum20()));
        }

        if (history.getSum10() == -1) {
            sum10Text.setText("--");
        } else {
            sum10Text.setText(NumberFormatUtil.formatAmount(history.getSum10()));
        }

        if (history.getSum5() == -1) {
            sum5Text.setText("--");
        } else {
            sum5Text.setText(NumberFormatUtil.formatAmount(history.getSum5()));
        }

        if (history.getSum3() == -1) {
            sum3Text.setText("--");
        } else {
            sum3Text.setText(NumberFormatUtil.formatAmount(history.getSum3()));
        }

        // Real non-zero sums get their gain or loss colour. For 0 or -1 the text gets the neutral
        // colour so no colour from an earlier update remains.
        if (history.getSum20() != 0 && history.getSum20() != -1) {
            sum20Text.setTextColor(themeManager.getColor(history.getSum20()));
        } else {
            sum20Text.setTextColor(themeManager.getColor(0));
        }
        if (history.getSum10() != 0 && history.getSum10() != -1) {
            sum10Text.setTextColor(themeManager.getColor(history.getSum10()));
        } else {
            sum10Text.setTextColor(themeManager.getColor(0));
        }
        if (history.getSum5() != 0 && history.getSum5() != -1) {
            sum5Text.setTextColor(themeManager.getColor(history.getSum5()));
        } else {
            sum5Text.setTextColor(themeManager.getColor(0));
        }
        if (history.getSum3() != 0 && history.getSum3() != -1) {
            sum3Text.setTextColor(themeManager.getColor(history.getSum3()));
        } else {
            sum3Text.setTextColor(themeManager.getColor(0));
        }
    }

    /**
     * Rebuilds the bars from scratch on every call. Each item becomes one entry, in list order,
     * labelled with its timestamp as month-day in the device's default time zone and with the
     * amount cast to float. A non-null history with null or empty items sets an empty list, while
     * a null history sets null.
     */
    private void updateHistoryChart(CapitalHistory history, CapitalHistoryBarChart historyChart) {
        List<CapitalHistoryBarChart.BarEntry> entries = new ArrayList<CapitalHistoryBarChart.BarEntry>();
        if (history == null) {
            historyChart.setData(null);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            List<CapitalHistory.CapitalHistoryItem> itmes = history.getItmes();
            if (itmes != null && itmes.size() > 0) {
                for (int index = 0; index < itmes.size(); index++) {
                    String xVal = sdf.format(new Date(itmes.get(index).getTimestamp()));
                    entries.add(new CapitalHistoryBarChart.BarEntry(xVal, (float) itmes.get(index).getAmout()));
                }
            }
            historyChart.setData(entries);
        }

        // Bar sizes are recalculated from the screen width on every call, using the application
        // context rather than the holder's. The usable width is the screen minus 16 dp on each
        // side, split into 34.25 bar widths, and each gap is 0.75 of a bar. Example: a 1080 px
        // screen at density 3 loses 96 px, leaving 984 px, so bars are about 28.7 px wide and gaps
        // about 21.5 px.
        Context context = AppEngine.getInstance().getContext();
        float totalWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 16.0F) * 2.0F;
        float emptySpaceRatio = 0.75f;
        double barAndSpaceTotalNum = 34.25;
        float barWidth = (float) (totalWidth / barAndSpaceTotalNum);
        float spaceWidth = (float) (barWidth * emptySpaceRatio);
        historyChart.setBarSpace(spaceWidth);
        historyChart.setBarWidth(barWidth);
        // postInvalidate queues a redraw on the UI thread instead of drawing at once.
        historyChart.postInvalidate();
    }


    /**
     * The chart is given the quote before the points and only then refreshed, so it redraws with
     * both in place. A null list is passed through unchanged.
     */
    private void updateFlowLines(List<CapitalFlowLineChart.FlowPoint> points) {
        flowLineChart.setStock(quote);
        flowLineChart.setData(points);
        flowLineChart.refresh();
    }
}
