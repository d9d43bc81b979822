/*
 * Displays the market rise/fall distribution: a bar chart of 11 buckets, count labels for several
 * status categories, and three rank entries (up, down, break). onCreateView inflates the layout
 * once, binds views, colors the labels, computes bar spacing, draws an all-zero placeholder chart
 * and posts PeriodicRefresher. PeriodicRefresher re-posts itself every 3000 ms until onDestroy.
 * Each refresh sends loadDistribution and loadStockRank("top", 0). The distribution reply is split
 * by item type into labels and chart bars, and the rank reply fills the entries by stock status.
 * refreshState, paused and activityCreated decide when a refresh actually runs.
 */
package com.sollenex.android.stock.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.ChangeStatisticsActivity;
import com.sollenex.android.stock.LimitUpAndDownStatisticsActivity;
import com.sollenex.android.stock.model.RiseFallDistribution;
import com.sollenex.android.stock.model.UpDownBreakStockBean;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.chart.data.BarData;
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.BarItem;
import com.sollenex.chart.formatter.AxisValueFormatter;
import com.sollenex.chart.view.SimpleBarChart;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 描述:涨跌分布详情Fragment
 */

public class RiseFallDistributionFragment extends BaseFragment {

    private View rootView;
    private TextView timeText;
    private TextView tagText;
    private SimpleBarChart distributionChart;
    //status
    private TextView upNameText;
    private TextView downNameText;
    private TextView hardenNameText;

    private TextView nonHardenNameText;
    private TextView flatNameText;
    private TextView dropStopNameText;
    private TextView friedPlateNameText;
    private TextView suspensionNameText;

    private TextView upNumberText;
    private TextView downNumberText;
    private TextView hardenNumberText;
    private TextView nonHardenNumberText;
    private TextView flatNumberText;
    private TextView dropStopNumberText;
    private TextView friedPlateNumberText;
    private TextView suspensionNumberText;

    private RelativeLayout upEntry;
    private TextView upEntryName;
    private TextView upEntryValue;
    private RelativeLayout downEntry;
    private TextView downEntryName;
    private TextView downEntryValue;
    private RelativeLayout breakEntry;
    private TextView breakEntryName;
    private TextView breakEntryValue;

    private StockColorHelper colorHelper = StockColorHelper.getInstance();


    /**
     * Gap between bars, computed once in initChart so that 11 bars of barWidth fill the available
     * width.
     */
    private float barSpace;
    private float barWidth;

    /**
     * Zero here, so it takes nothing off availableWidth; it is also passed to setPadding on the
     * chart.
     */
    private int chartPadding = 0;
    private Handler handler = new Handler();
    /**
     * 0 until the first PeriodicRefresher run, which therefore refreshes regardless of pause state
     * or trading hours; after that it stays 1.
     */
    private int refreshState = 0;
    /**
     * Set in onActivityCreated; refreshIfReady ignores calls until then.
     */
    private Boolean activityCreated = false;
    /**
     * Toggled by onResume and onPause; after the first run, PeriodicRefresher skips refreshing
     * while this is true.
     */
    private Boolean paused = false;

    public static RiseFallDistributionFragment newInstance() {
        RiseFallDistributionFragment fragment = new RiseFallDistributionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept for the fragment's lifetime, so inflation, binding, chart setup and the
        // posting of PeriodicRefresher happen once per instance, even if onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rise_fall_distribution, container, false);
            bindViews();
            initChart();
            bindListeners();
        }
        return rootView;
    }

    private void bindViews() {
        distributionChart = (SimpleBarChart) rootView.findViewById(R.id.chartView);

        tagText = (TextView) rootView.findViewById(R.id.tv_tag);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);

        upNameText = (TextView) rootView.findViewById(R.id.tv_up_name);
        downNameText = (TextView) rootView.findViewById(R.id.tv_down_name);
        hardenNameText = (TextView) rootView.findViewById(R.id.tv_harden_name);
        nonHardenNameText = (TextView) rootView.findViewById(R.id.tv_non_harden_name);
        flatNameText = (TextView) rootView.findViewById(R.id.tv_flat_name);
        dropStopNameText = (TextView) rootView.findViewById(R.id.tv_dropstop_name);
        friedPlateNameText = (TextView) rootView.findViewById(R.id.tv_friedplate_name);
        suspensionNameText = (TextView) rootView.findViewById(R.id.tv_suspension_name);

        upNumberText = (TextView) rootView.findViewById(R.id.tv_up_number);
        downNumberText = (TextView) rootView.findViewById(R.id.tv_down_number);
        hardenNumberText = (TextView) rootView.findViewById(R.id.tv_harden_number);
        nonHardenNumberText = (TextView) rootView.findViewById(R.id.tv_non_harden_number);
        flatNumberText = (TextView) rootView.findViewById(R.id.tv_flat_number);
        dropStopNumberText = (TextView) rootView.findViewById(R.id.tv_dropstop_number);
        friedPlateNumberText = (TextView) rootView.findViewById(R.id.tv_friedplate_number);
        suspensionNumberText = (TextView) rootView.findViewById(R.id.tv_suspension_number);


        //up
        upEntry = (RelativeLayout) rootView.findViewById(R.id.entrance_item_1);
        upEntryName = (TextView) rootView.findViewById(R.id.entrance_item_1_name);
        upEntryValue = (TextView) rootView.findViewById(R.id.entrance_item_1_value);
        //down
        downEntry = (RelativeLayout) rootView.findViewById(R.id.entrance_item_2);
        downEntryName = (TextView) rootView.findViewById(R.id.entrance_item_2_name);
        downEntryValue = (TextView) rootView.findViewById(R.id.entrance_item_2_value);
        //break
        breakEntry = (RelativeLayout) rootView.findViewById(R.id.entrance_item_3);
        breakEntryName = (TextView) rootView.findViewById(R.id.entrance_item_3_name);
        breakEntryValue = (TextView) rootView.findViewById(R.id.entrance_item_3_value);
    }


    private void bindListeners() {
        upEntry.setOnClickListener(new StatisticsClickListener("up"));
        downEntry.setOnClickListener(new StatisticsClickListener("down"));
        breakEntry.setOnClickListener(new StatisticsClickListener("break"));
    }

    private void initChart() {
        //dynamic status number coordinate
        upNumberText.setTextColor(colorHelper.getColor(1.0));
        hardenNumberText.setTextColor(colorHelper.getColor(1.0));
        nonHardenNumberText.setTextColor(colorHelper.getColor(1.0));

        friedPlateNumberText.setTextColor(colorHelper.getColor(-1.0));
        downNumberText.setTextColor(colorHelper.getColor(-1.0));
        dropStopNumberText.setTextColor(colorHelper.getColor(-1.0));

        flatNumberText.setTextColor(colorHelper.getColor(0.0));
        suspensionNumberText.setTextColor(colorHelper.getColor(0.0));

        //render chart

        Context context = AppEngine.getInstance().getContext();
        float screenWidth = DisplayUtils.getScreenWidth(context);
        // 10 dp on each side, truncated to whole pixels by the int cast.
        float horizontalPadding = (int) (DisplayUtils.dip2px(context, 10.0F) * 2.0F);

        barWidth = DensityUtil.dip2px(getContext(), 23.0F);

        float availableWidth = screenWidth - horizontalPadding - (chartPadding * 2);
        // Eleven bars leave ten gaps. For example, a 1080 px screen, 60 px of padding and 69 px
        // bars give availableWidth 1020 and barSpace (1020 - 759) / 10 = 26.1 px.
        barSpace = (availableWidth - (11 * barWidth)) / 10;

        // Draws zero-count placeholder bars, so the chart has its layout before the first reply.
        drawChart(distributionChart, createDistributionItems());

        // post rather than postDelayed, so the first refresh runs on the next main-loop pass
        // instead of after 3 seconds.
        handler.post(new PeriodicRefresher());

    }

    /**
     * Builds the 11 placeholder buckets. Index 0 is type 14 (drop-stop name) and index 10 is type
     * 13 (harden name); indexes 1 to 9 use their index as type, with range names mirrored around
     * the middle "0" bucket. Every count starts at 0.
     */
    private List<RiseFallDistribution.ItemsBean> createDistributionItems() {
        List<RiseFallDistribution.ItemsBean> data = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            RiseFallDistribution.ItemsBean item = new RiseFallDistribution.ItemsBean();
            if (i == 0) {
                item.setType(14);
                item.setName(getString(R.string.distribution_dropstop));
            } else if (i == 10) {
                item.setType(13);
                item.setName(getString(R.string.distribution_harden));
            } else {
                item.setType(i);
                if (i == 1 || i == 9) {
                    item.setName(">7");
                } else if (i == 2 || i == 8) {
                    item.setName("5-7");
                } else if (i == 3 || i == 7) {
                    item.setName("3-5");
                } else if (i == 4 || i == 6) {
                    item.setName("0-3");
                } else if (i == 5) {
                    item.setName("0");
                }
            }
            //初始化默认值
            item.setCount(0);
            data.add(item);
        }
        return data;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    /**
     * Entry point for callers outside the fragment; it does nothing before onActivityCreated has
     * run.
     */
    public void refreshIfReady() {
        if (activityCreated) {
            refreshAll();
        }
    }

    private void refreshAll() {
        // The two requests are independent, and each one's callbacks call dismissLoading on both
        // success and error.
        loadDistribution();
        loadStockRank("top", 0);
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private class PeriodicRefresher implements Runnable {
        @Override
        public void run() {
            // 首次必刷,之后仅在页面未暂停且满足条件时刷新
            if (refreshState == 0
                    || (!paused && StockTypeUtils.isTradingTime())) {
                refreshState = 1;
                refreshAll();
            }
            handler.postDelayed(this, 3000);
        }
    }

    private void loadDistribution() {
        ApiManager.getHttpClient()
                .getRiseFallDistribution(new HttpCallback<RiseFallDistribution>() {

                    @Override
                    public void onResponse(RiseFallDistribution result) {
                        dismissLoading();
                        // A reply that arrives after the fragment has lost its context is ignored;
                        // drawChart needs the context for colors and the typeface.
                        if (result != null && getContext() != null) {
                            showDistribution(result);
                        }

                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        dismissLoading();

                        ToastUtils.showError(exception, true);
                    }

                });
    }

    private void loadStockRank(String status, int number) {
        ApiManager.getHttpClient()
                .getUpDownBreakStocks(status, number, new ClientCallback<ArrayList<UpDownBreakStockBean>>(this) {

                    @Override
                    public void onResponse(ArrayList<UpDownBreakStockBean> result) {

                        dismissLoading();
                        // A null or empty rank reply leaves the entries as they were, rather than
                        // resetting them to placeholders.
                        if (result != null
                                && result.size() != 0) {
                            showRankEntries(result);
                        }

                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        dismissLoading();
                        ToastUtils.showError(exception, true);
                    }

                });
    }

    /**
     * Placeholder shown for an entry that has no stock in the latest reply: "--" for the name, "--
     * --" for the value, in the theme's level-3 text color.
     */
    private void resetRankEntry(TextView name, TextView value) {
        name.setText("--");
        value.setText("--" + "   " + "--");
        value.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
    }

    private void showRankEntries(ArrayList<UpDownBreakStockBean> result) {
        // All three entries are reset before the loop, so an entry missing from this reply does
        // not keep the previous stock. If several stocks share a status, the last one in the list
        // wins.
        resetRankEntry(upEntryName, upEntryValue);
        resetRankEntry(downEntryName, downEntryValue);
        resetRankEntry(breakEntryName, breakEntryValue);

        for (UpDownBreakStockBean stock : result) {
            TextView nameWidget;
            TextView valueWidget;
            switch (stock.getStatus()) {
                case 1:
                    nameWidget = upEntryName;
                    valueWidget = upEntryValue;
                    break;
                case 2:
                    nameWidget = downEntryName;
                    valueWidget = downEntryValue;
                    break;
                case 3:
                    nameWidget = breakEntryName;
                    valueWidget = breakEntryValue;
                    break;
                default:
                    // Stocks with a status other than 1, 2 or 3 are skipped.
                    continue;
            }
            if (nameWidget != null && valueWidget != null) {
                nameWidget.setText(stock.getName());
                // Value text is the signed change to 2 decimals, three spaces, then the percent to
                // 2 decimals. The color follows the sign of the percent.
                valueWidget.setText(NumberFormatUtil.formatSigned(stock.getChg().doubleValue(), 2)
                        +  "   " + NumberFormatUtil.formatPercent(stock.getPercent(), 2));
                valueWidget.setTextColor(colorHelper.getColor(stock.getPercent()));
            }
        }
    }

    private void showDistribution(RiseFallDistribution data) {
        tagText.setText(data.getTag());
        // The timestamp is used as epoch milliseconds and shown as month-day hour:minute.
        timeText.setText(DateUtils.format(new Date(data.getTimestamp()), "MM-dd HH:mm"));

        List<RiseFallDistribution.ItemsBean> items = data.getItems();
        // Types 13 and 14 go to both their labels and the chart. Types 11, 12 and 15 to 18 go only
        // to labels. Any other type goes only to the chart; a reply with types 1 to 9 and 11 to
        // 18, for example, yields 11 bars.
        List<RiseFallDistribution.ItemsBean> chartItems = new ArrayList<>();
        if (items != null
                && items.size() > 0) {
            for (RiseFallDistribution.ItemsBean item : items) {
                String itemValue = String.valueOf(item.getCount());
                switch (item.getType()) {
                    //begin status coordinate
                    case 11:
                        upNameText.setText(item.getName());
                        upNumberText.setText(itemValue);
                        break;
                    case 12:
                        downNameText.setText(item.getName());
                        downNumberText.setText(itemValue);
                        break;
                    case 13:
                        chartItems.add(item);
                        hardenNameText.setText(item.getName());
                        hardenNumberText.setText(itemValue);
                        break;
                    case 14:
                        chartItems.add(item);
                        dropStopNameText.setText(item.getName());
                        dropStopNumberText.setText(itemValue);
                        break;
                    case 15:
                        nonHardenNameText.setText(item.getName());
                        nonHardenNumberText.setText(itemValue);
                        break;
                    case 16:
                        friedPlateNameText.setText(item.getName());
                        friedPlateNumberText.setText(itemValue);
                        break;
                    case 17:
                        flatNameText.setText(item.getName());
                        flatNumberText.setText(itemValue);
                        break;
                    case 18:
                        suspensionNameText.setText(item.getName());
                        suspensionNumberText.setText(itemValue);
                        break;
                    default: {
                        chartItems.add(item);
                    }
                }
            }
        }

        // If the reply has no items, chartItems is empty and drawChart returns early, so the
        // previous bars stay on screen.
        drawChart(distributionChart, chartItems);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending PeriodicRefresher, which otherwise keeps re-posting itself.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each of the three entries gets its own instance; the label ("up", "down" or "break") is
     * passed unchanged to ChangeStatisticsActivity.launch.
     */
    public class StatisticsClickListener extends SafeClickListener {


        private String label = "";

        public StatisticsClickListener(String label) {
            this.label = label;
        }

        @Override
        public void onSafeClick(View v) {
            ChangeStatisticsActivity.launch(getContext(), label);
        }
    }

    private void drawChart(SimpleBarChart simpleBarChart, List<RiseFallDistribution.ItemsBean> data) {

        // A null or empty list leaves the chart as it was.
        if (data == null || data.size() == 0) return;

        // Sorts the caller's list in place using ItemsBean's own comparison; bar order on screen
        // follows the sorted order.
        Collections.sort(data);

        List<BarItem> entries = new ArrayList<>();
        for (int index = 0; index < data.size(); index++) {
            RiseFallDistribution.ItemsBean item = data.get(index);

            BarItem barItem = new BarItem(item.getName(), item.getCount());
            // Type 5 is flat, types 1 to 4 and 14 fall, types 6 to 9 and 13 rise; any other type
            // keeps BarItem's default trend. Placeholder index 0 (type 14), for example, gets
            // trend -1.
            if (item.getType() == 5) {
                //平盘
                barItem.setTrend(0);

            } else if (item.getType() == 14 || (item.getType() > 0 && item.getType() < 5)) {
                //下跌及跌停
                barItem.setTrend(-1);
            } else if (item.getType() == 13 || (item.getType() > 5 && item.getType() <= 9)) {
                //上涨及涨停
                barItem.setTrend(1);
            }
            entries.add(barItem);
        }
        BarDataSet dataSet = new BarDataSet("", entries);

        dataSet.setUpColor(
                colorHelper.getColor(1.0));
        dataSet.setDownColor(colorHelper.getColor(-1.0));
        // Flat bars use a fixed color resource instead of colorHelper, unlike the flat count
        // labels.
        dataSet.setFlatColor(ContextCompat.getColor(getContext(), R.color.color666666));


        List<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        simpleBarChart.setData(new BarData(dataSets));
        simpleBarChart.notifyDataChanged();
        simpleBarChart.getLegend().disable();
        simpleBarChart.getDrawPaint().setTypeface(FontSizeUtil.getTypeface(getContext()));

        // One X grid slot per bar, with no offsets, so bars line up with the spacing computed in
        // initChart.
        simpleBarChart.getXGrid().setGridCount(dataSet.getItems().size());
        simpleBarChart.getXGrid().setLeftOffset(0.0F);
        simpleBarChart.getXGrid().setRightOffset(0.0F);

        simpleBarChart.getXLabel().setMaxLabelCount(15);
        simpleBarChart.getXLabel().setLabelSpan(5);
        simpleBarChart.getXLabel().getTextPaint().setTextSize(DisplayUtils.dip2px(simpleBarChart.getContext(), 10.0F));

        simpleBarChart.setBarSpace(barSpace);
        simpleBarChart.setGroupSpace(0);

        simpleBarChart.setPadding(chartPadding);
        simpleBarChart.setMaxXLabelTextLength(4);

        simpleBarChart.setMinHeight(DisplayUtils.dip2px(getContext(), 2f));
        simpleBarChart.setReverseDrawing(true);

        simpleBarChart.applySettings();
        simpleBarChart.setDrawValueText(true);
        // The chart's context is cast to Activity here and for the zero line color, so the chart
        // must live in an Activity context.
        simpleBarChart.setValueTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, (Activity) simpleBarChart.getContext()));

        simpleBarChart.setBarWidth(barWidth);
        simpleBarChart.setZeroLineColor(ResourceUtils.getThemeColor(R.attr.attr_line, (Activity) simpleBarChart.getContext()));
        // Y-axis labels are blanked; only the values above the bars are shown.
        simpleBarChart.getYLabel().setValueFormatter(new AxisValueFormatter() {
            @Override
            public String format(float value) {
                return "";
            }
        });
        // Bar values are truncated to whole numbers, so a count of 12.0 is shown as "12".
        simpleBarChart.setSimpleBarChartValueTextFormatter(new SimpleBarChart.ValueTextFormatter() {
            @Override
            public String format(float value) {
                return String.valueOf((int) value);
            }
        });
        simpleBarChart.setOnBarClickListener(new SimpleBarChart.OnBarClickListener() {
            @Override
            public void onBarClick(SimpleBarChart simpleBarChart, int index) {
            }
        });

        simpleBarChart.postInvalidate();

    }

    /**
     * Does anything only when the host is LimitUpAndDownStatisticsActivity, and then calls its
     * initCustomTitle. Under any other host the call does nothing.
     */
    protected void dismissLoading() {

        if (getActivity() != null && getActivity() instanceof LimitUpAndDownStatisticsActivity) {

            ((LimitUpAndDownStatisticsActivity) getActivity()).initCustomTitle();
        }

    }

}
