/*
 * Draws a two-line chart of per-item lastUpPercent and shPercent values, with two summary lines
 * for the latest item and left and right press panels that show the item under a touch.
 * onCreateView inflates the layout, binds views into fields inherited from
 * LimitUpDownBaseFragment, renders placeholder text, attaches the press panels to the chart and
 * calls loadData with the inherited period. A successful response is kept in data, which
 * onPressInfoChanged indexes later to fill a panel. The x-axis labels are fixed session times for
 * minute periods, otherwise the first and last item dates.
 */
package com.sollenex.android.stock.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.LastLimitUpActivity;
import com.sollenex.android.stock.model.LimitUpAndDown;
import com.sollenex.android.stock.view.LimitUpAndDownTitleView;
import com.sollenex.android.stock.view.LineChartView;
import com.sollenex.android.stock.view.PressLineChartView;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 赚钱效应
 */

public class EffectOfMakingMoneyFragment extends LimitUpDownBaseFragment {

    /**
     * Last response handed to onSuccess, possibly null; a failed request leaves the previous
     * value.
     */
    private LimitUpAndDown data;

    private StockColorHelper quoteColors;

    private View leftPressView;

    private View rightPressView;

    private TextView leftLastUpText;

    private TextView leftShText;

    private TextView rightTimeText;

    private TextView rightLastUpText;

    private TextView rightShText;

    private TextView leftTimeText;
    private TextView infoOneText;
    private TextView infoTwoText;

    public static EffectOfMakingMoneyFragment newInstance(StockQuote quote) {
        EffectOfMakingMoneyFragment fragment = new EffectOfMakingMoneyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quoteColors = StockColorHelper.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect_of_making_money, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        // These fields belong to the base class and must be assigned before the calls below, which
        // use titleView and chartView.
        contentView = view.findViewById(R.id.root);
        titleView = view.findViewById(R.id.title);
        infoOneText = view.findViewById(R.id.info_one);
        infoTwoText = view.findViewById(R.id.info_two);
        chartView = view.findViewById(R.id.press_line_chart);
        menuButton = view.findViewById(R.id.select_layout);
        dateTextView = view.findViewById(R.id.select_text_view);

        showTip("赚钱效应", "");
        // With no data both values read "--" and no highlight is applied.
        updateInfo((LimitUpAndDown) null);
        initLeftPressView();
        initRightPressView();
        setupMenuClick();
        // The first request is sent as soon as the views are bound.
        loadData(period);
    }

    private void updateInfo(LimitUpAndDown data) {
        LimitUpAndDown.LimitUpAndDownItem item = null;
        // The summary uses the last item, the latest point of the series.
        if (data != null && data.itemList != null && data.itemList.size() > 0) {
            int last = data.itemList.size() - 1;
            item = data.itemList.get(last);
        }
        // A null percentage renders as "--" rather than a formatted number.
        String value1 = item != null && item.lastUpPercent != null ?
                NumberFormatUtil.formatPercent(item.lastUpPercent, 2) : "--";
        String value2 = item != null && item.shPercent != null ?
                NumberFormatUtil.formatPercent(item.shPercent, 2) : "--";
        String info1 = String.format(getResources().getString(R.string.effect_of_making_money_info_one), value1);
        String info2 = String.format(getResources().getString(R.string.effect_of_making_money_info_two), value2);
        // The string resource id tells highlightText which of the two values to color.
        infoOneText.setText(highlightText(info1, value1, item, R.string.effect_of_making_money_info_one));
        infoTwoText.setText(highlightText(info2, value2, item, R.string.effect_of_making_money_info_two));
    }

    private void initRightPressView() {
        rightPressView = View.inflate(getContext(), R.layout.effect_of_making_money_right_press, null);
        rightTimeText = rightPressView.findViewById(R.id.right_time);
        rightLastUpText = rightPressView.findViewById(R.id.right_last_up_percent);
        rightShText = rightPressView.findViewById(R.id.right_sh_percent);
        // The chart owns the panel views; their text views are kept here so showRightPress can
        // fill them.
        chartView.setRightPressView(rightPressView);
    }

    private void initLeftPressView() {
        leftPressView = View.inflate(getContext(), R.layout.effect_of_making_money_left_press, null);
        leftTimeText = leftPressView.findViewById(R.id.left_time);
        leftLastUpText = leftPressView.findViewById(R.id.left_last_up_percent);
        leftShText = leftPressView.findViewById(R.id.left_sh_percent);
        chartView.setLeftPressView(leftPressView);
    }


    /**
     * Each null field shows "--" in the default color; otherwise the color follows the value's
     * sign as decided by StockColorHelper.
     */
    private void showLeftPress(LimitUpAndDown.LimitUpAndDownItem item) {
        leftTimeText.setText(item.timestamp == null ? "--" :
                DateUtils.format(new Date(item.timestamp), getDateFormat()));
        leftLastUpText.setText(item.lastUpPercent == null ? "--" : NumberFormatUtil.formatPercent(item.lastUpPercent, 2));
        leftLastUpText.setTextColor(item.lastUpPercent == null ?
                StockColorHelper.getInstance().getDefaultColor() :
                StockColorHelper.getInstance().getColor(item.lastUpPercent));
        leftShText.setText(item.shPercent == null ? "--" : NumberFormatUtil.formatPercent(item.shPercent, 2));
        leftShText.setTextColor(item.shPercent == null ?
                StockColorHelper.getInstance().getDefaultColor() :
                StockColorHelper.getInstance().getColor(item.shPercent));
    }

    private void showRightPress(LimitUpAndDown.LimitUpAndDownItem item) {
        rightTimeText.setText(item.timestamp == null ? "--" : DateUtils.format(new Date(item.timestamp), getDateFormat()));
        rightLastUpText.setText(item.lastUpPercent == null ? "--" : NumberFormatUtil.formatPercent(item.lastUpPercent, 2));
        rightLastUpText.setTextColor(item.lastUpPercent == null ?
                StockColorHelper.getInstance().getDefaultColor() :
                StockColorHelper.getInstance().getColor(item.lastUpPercent));
        rightShText.setText(item.shPercent == null ? "--" : NumberFormatUtil.formatPercent(item.shPercent, 2));
        rightShText.setTextColor(item.shPercent == null ?
                StockColorHelper.getInstance().getDefaultColor() :
                StockColorHelper.getInstance().getColor(item.shPercent));
    }

    @Override
    public void loadData(String sort) {
        // onChartReleased runs first in both callbacks; a null response is stored but leaves the
        // views unchanged.
        ApiManager.peekInstance().getHttpClient().getMakingMoneyEffect(sort, new HttpCallback<LimitUpAndDown>() {
            @Override
            public void onSuccess(LimitUpAndDown data) {
                onChartReleased();
                EffectOfMakingMoneyFragment.this.data = data;
                if (data != null) {
                    showTip("赚钱效应", data.tag == null ? "" : data.tag);
                    updateInfo(data);
                    drawChart(data);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                onChartReleased();
                Logger.INSTANCE.error(exception);
            }
        });
    }

    @Override
    public void onPressInfoChanged(int index, boolean isRightPress) {
        // Rejects touches reported before data arrives or outside the current item range.
        if (data == null ||
                data.itemList == null ||
                data.itemList.size() <= 0 ||
                index >= data.itemList.size() ||
                index < 0) {
            return;
        }
        LimitUpAndDown.LimitUpAndDownItem item = data.itemList.get(index);
        if (isRightPress) {
            showRightPress(item);
        } else {
            showLeftPress(item);
        }
    }

    private void drawChart(LimitUpAndDown data) {
        // With no items the chart is cleared by passing null data.
        if (data == null || data.itemList == null || data.itemList.size() <= 0) {
            chartView.setChartData(null, !isMinutePeriod());
            return;
        }
        chartView.setMinLineZero(false);
        // Colors are given in the same order as the two series from buildValues: lastUpPercent
        // first, shPercent second.
        int[] colors = {Color.parseColor("#FF6D00"), Color.parseColor("#3B7EEE")};
        chartView.setLineColors(colors);
        chartView.setNeedDrawFillColor(true);
        LineChartView.LineChartData lineChartData = buildChartData(data);
        chartView.setChartData(lineChartData, !isMinutePeriod());
    }

    private LineChartView.LineChartData buildChartData(LimitUpAndDown data) {
        LineChartView.LineChartData chartData = new LineChartView.LineChartData();
        chartData.values = buildValues(data);
        chartData.xLabels = buildTimeLabels(data);
        chartData.yLabels = buildYLabels(data);
        return chartData;
    }

    /**
     * chart values
     */
    private Double[][] buildValues(LimitUpAndDown data) {
        // Null percentages stay as null entries so both series keep one slot per item, aligned
        // with the time axis.
        Double[][] values = new Double[2][];

        Double[] lastUpValues = new Double[data.itemList.size()];
        Double[] shValues = new Double[data.itemList.size()];

        for (int i = 0; i < data.itemList.size(); i++) {
            LimitUpAndDown.LimitUpAndDownItem item = data.itemList.get(i);
            lastUpValues[i] = item.lastUpPercent;
            shValues[i] = item.shPercent;
        }

        values[0] = lastUpValues;
        values[1] = shValues;
        return values;
    }

    /**
     * chart time axis
     */
    private String[] buildTimeLabels(LimitUpAndDown data) {
        // Minute periods use fixed labels for a 9:30 to 15:00 session with a midday break,
        // whatever the data.
        if (isMinutePeriod()) {
            return new String[]{"9:30", "10:30", "11:30/13:00", "14:00", "15:00"};
        } else if (data == null || data.itemList.size() <= 0) {
            return new String[]{"", "", "", "", ""};
        }
        // Only the outer two of the five label slots are filled, with the first and last item
        // dates.
        int last = data.itemList.size() - 1;
        long start = data.itemList.get(0).timestamp;
        long end = data.itemList.get(last).timestamp;
        return new String[]{formatDate(start), "", "", "", formatDate(end)};
    }

    /**
     * chart y-axis
     */
    private String[] buildYLabels(LimitUpAndDown data) {
        // Both series are merged, skipping nulls, so the axis spans the range of both lines
        // together.
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < data.itemList.size(); i++) {
            LimitUpAndDown.LimitUpAndDownItem item = data.itemList.get(i);
            if (item.lastUpPercent != null) {
                values.add(item.lastUpPercent);
            }
            if (item.shPercent != null) {
                values.add(item.shPercent);
            }
        }
        Double max = Collections.max(values);
        Double min = Collections.min(values);
        // Splits the range into three steps for four labels, e.g. max 6 and min -3 give step 3 and
        // labels 6, 3, 0, -3 from top to bottom.
        Double step = (max - min) / 3;

        Double minVal = min + (step * 2);
        Double average = min + step;
        String yLabelTop = NumberFormatUtil.formatChartValue(max, 2);
        String yLabelMiddleLast = NumberFormatUtil.formatChartDouble(minVal, 2);
        String yLabelMiddleFirst = NumberFormatUtil.formatChartDouble(average, 2);
        String yLabelBottom = NumberFormatUtil.formatChartValue(min, 2);
        return new String[]{yLabelTop, yLabelMiddleLast, yLabelMiddleFirst, yLabelBottom};
    }

    /**
     * Colors the text from where the value first appears to the end of the string, e.g. in a line
     * ending "2.35%" only that tail is colored; the "--" placeholder is never colored because the
     * item checks fail.
     */
    private CharSequence highlightText(String info1, String value1, LimitUpAndDown.LimitUpAndDownItem item, @StringRes int infoValue) {

        if (item != null && item.lastUpPercent != null && infoValue == R.string.effect_of_making_money_info_one) {
            int color = quoteColors.getColor(item.lastUpPercent);
            SpannableString lastUpStr = new SpannableString(info1);
            int indexOfLastUp = info1.indexOf(value1);
            lastUpStr.setSpan(new ForegroundColorSpan(color), indexOfLastUp, info1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return lastUpStr;
        } else if (item != null && item.shPercent != null && infoValue == R.string.effect_of_making_money_info_two) {
            int color = quoteColors.getColor(item.shPercent);
            int indexOfSh = info1.indexOf(value1);
            SpannableString shUpStr = new SpannableString(info1);
            shUpStr.setSpan(new ForegroundColorSpan(color), indexOfSh, info1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return shUpStr;
        }
        return info1;
    }

    private void showTip(String title, String tag) {
        // Tapping the title opens LastLimitUpActivity.
        titleView.setTitle(title, tag, true, new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                LastLimitUpActivity.start(getContext());
            }
        });
    }
}
