/*
 * A K-line info panel that inflates a fixed layout, looks up its text views once at construction
 * and, on each updateKlineInfo call, fills them from one bar of the chart's shown data. Open,
 * high, low and close are each colored by their difference from a reference close. Date, weekday
 * and signed percent go to separate views. Volume comes from a separate lookup on the chart view,
 * and turnover shows "--" when the rate is null or zero.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.android.stockchart.view.inter.ChartKlineInfoInter;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;

import java.util.List;

/**
 * k线描述view
 */
public class ChartKlineInfoNormalView extends ChartKlineInfoInter {

    private TextView openText;
    private TextView highText;
    private TextView lowText;
    private TextView turnoverText;
    private TextView closeText;
    private TextView percentText;
    private TextView amountText;
    private TextView volumeText;
    private TextView weekText;

    private TextView timeText;

    public ChartKlineInfoNormalView(Context context) {
        this(context, null);
    }

    public ChartKlineInfoNormalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartKlineInfoNormalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }


    private void initViews(Context context) {
        // inflate attaches the layout to this view so the lookups below find its children; the
        // casts to AutoAdjustSizeTextView for time, volume and amount throw ClassCastException if
        // the layout holds a plain TextView for them.
        inflate(context, R.layout.small_chart_current_kline_info_normal, this);

        timeText = ((TextView) findViewById(R.id.current_kline_time));
        openText = ((TextView) findViewById(R.id.current_kline_open));
        highText = ((TextView) findViewById(R.id.current_kline_high));
        lowText = ((TextView) findViewById(R.id.current_kline_low));
        turnoverText = ((TextView) findViewById(R.id.current_kline_handover));
        closeText = ((TextView) findViewById(R.id.current_kline_close));
        percentText = ((TextView) findViewById(R.id.current_kline_percent));
        volumeText = ((TextView) findViewById(R.id.current_kline_volume));
        amountText = ((TextView) findViewById(R.id.current_kline_amount));
        weekText = ((TextView) findViewById(R.id.current_kline_week));

        //设置缺省自动缩小
        ((AutoAdjustSizeTextView) timeText).setMinTextSize(ChartFormatUtil.dpToPx(context, 7.0F));
        ((AutoAdjustSizeTextView) volumeText).setMinTextSize(ChartFormatUtil.dpToPx(context, 7.0F));
        ((AutoAdjustSizeTextView) amountText).setMinTextSize(ChartFormatUtil.dpToPx(context, 7.0F));

        ((AutoAdjustSizeTextView) amountText).setRedundantGap((int) ChartFormatUtil.dpToPx(context, 5.0F));
        ((AutoAdjustSizeTextView) volumeText).setRedundantGap((int) ChartFormatUtil.dpToPx(context, 5.0F));

        // An exception from any setupPaint call is discarded and the remaining calls are skipped;
        // construction still completes.
        try {
            ChartViewUtil.setupPaint(timeText.getPaint());
            ChartViewUtil.setupPaint(openText.getPaint());
            ChartViewUtil.setupPaint(highText.getPaint());
            ChartViewUtil.setupPaint(lowText.getPaint());
            ChartViewUtil.setupPaint(turnoverText.getPaint());
            ChartViewUtil.setupPaint(closeText.getPaint());
            ChartViewUtil.setupPaint(percentText.getPaint());
            ChartViewUtil.setupPaint(volumeText.getPaint());
            ChartViewUtil.setupPaint(amountText.getPaint());
            ChartViewUtil.setupPaint(weekText.getPaint());
        } catch (Exception e) {
        }
    }

    @Override
    public void updateKlineInfo(KlineChartView klineChartView, int index, ChartStock chartStock, Boolean isIntraday) {
        // Returns before touching any view when the stock is null or the shown list is empty,
        // leaving the previous text in place.
        List<KlineData> showData = klineChartView.getShowData();
        if (chartStock == null || showData.size() == 0) {
            return;
        }

        // Clamps the index into range, e.g. with 50 bars index 57 becomes 49 and index -3 becomes
        // 0.
        if (index >= showData.size()) {
            index = showData.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }

        KlineData data = showData.get(index);

        //昨收
        double lastClose = data.open;
        {
            // Open, high, low and close are colored against the previous bar's close. At index 0
            // there is no previous bar, so the bar's own open is used as the reference.
            final int lastIndex = index - 1;
            KlineData lastData = showData.get(lastIndex < 0 ? 0 : (lastIndex > showData.size() - 1 ? showData.size() - 1 : lastIndex));
            // When lastIndex is -1 the clamped get still reads bar 0; only the lastIndex >= 0 test
            // keeps that bar from replacing the open-based reference.
            if (lastIndex >= 0 && lastData != null) {
                lastClose = lastData.close;
            }
        }

        double rOpen = data.open;

        /***
         *   今开和昨收的比较
         */
        openText.setTextColor(klineChartView.getChangeColor(rOpen - lastClose));

        // Prices are formatted with the stock's tick size, and the color comes from the signed
        // difference against lastClose.
        openText.setText(ChartFormatUtil.formatPrice(chartStock.getTickSize(), rOpen));

        double rHigh = data.high;
        highText.setTextColor(klineChartView.getChangeColor(rHigh - lastClose));
        highText.setText(ChartFormatUtil.formatPrice(chartStock.getTickSize(), rHigh));

        double rLow = data.low;
        lowText.setTextColor(klineChartView.getChangeColor(rLow - lastClose));
        lowText.setText(ChartFormatUtil.formatPrice(chartStock.getTickSize(), rLow));

        amountText.setText(ChartFormatUtil.formatAmount(data.amount));


        // Intraday bars show month, day and time; other bars show the full date.
        String dateFormat = isIntraday ? "MM-dd HH:mm" : "yyyy-MM-dd";

        double rPercent = data.percent;
        double rClose = data.close;
        String percent = String.format("%.2f%%", rPercent);


        // This builder is used only for the signed percent text.
        StringBuilder sb = new StringBuilder();

        {
            //时间
            timeText.setText(ChartFormatUtil.formatDate(dateFormat, chartStock.getTimeZone(), data.timestamp));
        }

        {
            // Unlike the combined time line, the weekday goes to its own view here.
            weekText.setText(ChartFormatUtil.formatWeekday(data.timestamp));
        }

        {
            //涨跌幅度
            if (rPercent > 0) {
                // Only positive percents get a "+", e.g. 4.75 shows "+4.75%", while zero shows
                // "0.00%" and negatives keep the minus from String.format.
                sb.append("+");
            }
            sb.append(percent);

            percentText.setTextColor(klineChartView.getChangeColor(rPercent));
            percentText.setText(sb.toString());
        }

        {
            // Close is colored against lastClose, so at index 0 it compares with the same bar's
            // open.
            if (closeText != null) {

                //收盘价 跟 昨收 涨跌 比较
                closeText.setTextColor(klineChartView.getChangeColor(rClose - lastClose));
                closeText.setText(ChartFormatUtil.formatPrice(chartStock.getTickSize(), rClose));
            }

        }

        {
            if (volumeText != null) {
                // Volume is read through getVolumeData(index) rather than from data; a null result
                // leaves the previous volume text.
                KlineData rData = klineChartView.getVolumeData(index);
                if (rData != null) {
                    double rVolume = rData.volume;
                    volumeText.setText(ChartFormatUtil.formatVolume(chartStock, rVolume) + ChartFormatUtil.getVolumeUnit(chartStock.getType()));
                }
            }
        }

        {
            if (turnoverText != null) {
                // A rate that is null or exactly 0.0 shows "--"; otherwise it is shown with two
                // decimals, e.g. 1.234 gives "1.23%".
                if (data.turnoverRate != null && data.turnoverRate != 0.0) {
                    turnoverText.setText(String.format("%.2f%%", data.turnoverRate));
                } else {
                    turnoverText.setText("--");
                }
            }
        }
    }

}
