/*
 * A K-line info panel that inflates a fixed layout, looks up its text views once at construction
 * and, on each updateKlineInfo call, fills them from one bar of the chart's shown data. Open, high
 * and low are colored by their difference from a reference close taken from the neighbouring bar.
 * The time line and the price line share one StringBuilder. Volume comes from a separate lookup on
 * the chart view, while turnover and the post volume and amount fall back to "--" when absent.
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
 * 科创板
 */
public class ChartKlineInfoKeChuang extends ChartKlineInfoInter {

    private TextView openText;
    private TextView highText;
    private TextView lowText;
    private TextView turnoverText;
    private TextView amountText;

    /**
     * Filled from the bar's getVolumePost and getAmountPost; both are null-checked before use in
     * updateKlineInfo.
     */
    private TextView afterVolumeText;
    private TextView afterAmountText;

    private TextView volumeText;
    private TextView priceText;

    private TextView timeText;

    public ChartKlineInfoKeChuang(Context context) {
        this(context, null);
    }

    public ChartKlineInfoKeChuang(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initViews runs once per instance, after the
     * superclass constructor.
     */
    public ChartKlineInfoKeChuang(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }


    private void initViews(Context context) {
        // inflate attaches the layout to this view, so the findViewById calls below search it; the
        // casts to AutoAdjustSizeTextView for time, volume and amount throw ClassCastException if
        // the layout holds a plain TextView for them.
        inflate(context, R.layout.small_chart_current_kline_info_kechuang, this);

        timeText = ((TextView) findViewById(R.id.current_kline_time));
        openText = ((TextView) findViewById(R.id.current_kline_open));
        highText = ((TextView) findViewById(R.id.current_kline_high));
        lowText = ((TextView) findViewById(R.id.current_kline_low));
        turnoverText = ((TextView) findViewById(R.id.current_kline_in));
        afterVolumeText = ((TextView) findViewById(R.id.current_kline_after_volume));
        afterAmountText = ((TextView) findViewById(R.id.current_kline_after_amount));
        volumeText = ((TextView) findViewById(R.id.current_kline_volume));
        amountText = ((TextView) findViewById(R.id.current_kline_amount));
        priceText = ((TextView) findViewById(R.id.current_kline_price));


        //设置缺省自动缩小
        ((AutoAdjustSizeTextView) timeText).setMinTextSize(ChartFormatUtil.dpToPx(context, 7.0F));
        ((AutoAdjustSizeTextView) volumeText).setMinTextSize(ChartFormatUtil.dpToPx(context, 7.0F));
        ((AutoAdjustSizeTextView) amountText).setMinTextSize(ChartFormatUtil.dpToPx(context, 7.0F));

        ((AutoAdjustSizeTextView) amountText).setRedundantGap((int) ChartFormatUtil.dpToPx(context, 5.0F));
        ((AutoAdjustSizeTextView) volumeText).setRedundantGap((int) ChartFormatUtil.dpToPx(context, 5.0F));

        // Any exception from setupPaint is discarded and the calls after the failing one are
        // skipped; turnover and the two post views are not passed to it here.
        try {
            ChartViewUtil.setupPaint(timeText.getPaint());
            ChartViewUtil.setupPaint(openText.getPaint());
            ChartViewUtil.setupPaint(highText.getPaint());
            ChartViewUtil.setupPaint(lowText.getPaint());
            ChartViewUtil.setupPaint(volumeText.getPaint());
            ChartViewUtil.setupPaint(amountText.getPaint());
            ChartViewUtil.setupPaint(priceText.getPaint());
        } catch (Exception e) {
        }
    }

    @Override
    public void updateKlineInfo(KlineChartView klineChartView, int index, ChartStock chartStock, Boolean isIntraday) {
        // Returns before touching any view when the stock is null or no bars are shown, so every
        // view keeps its previous text.
        List<KlineData> showData = klineChartView.getShowData();
        if (chartStock == null || showData.size() == 0) {
            return;
        }

        // Clamps out-of-range indexes to the nearest bar, e.g. with 50 bars index 57 becomes 49
        // and index -3 becomes 0.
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
            // At index 0 lastIndex is -1 and the clamp selects bar 0 itself, so lastClose becomes
            // the current bar's own close; at any other index it is the previous bar's close.
            final int lastIndex = index - 1;
            KlineData lastData = showData.get(lastIndex < 0 ? 0 : (lastIndex > showData.size()-1?showData.size()-1:lastIndex));
            if (lastData != null) {
                lastClose = lastData.close;
            }
        }

        double rOpen = data.open;

        /***
         *   今开和昨收的比较
         */
        openText.setTextColor(klineChartView.getChangeColor(rOpen - lastClose));
        // getChangeColor receives the signed difference from lastClose, so the color shows the
        // direction against the reference close; the text is the price formatted with the stock's
        // tick size.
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
        double rChg = data.chg;
        String percent = String.format("%.2f%%", rPercent);

        // One builder serves two texts: first the time line (date, two spaces, weekday), then,
        // after clearing, the price line.
        StringBuilder sb = new StringBuilder();

        {
            //时间 和 星期
            sb.append(ChartFormatUtil.formatDate(dateFormat, chartStock.getTimeZone(), data.timestamp));
            sb.append("  ");
            sb.append(ChartFormatUtil.formatWeekday(data.timestamp));
            timeText.setText(sb.toString());
        }

        {
            // The price line's color follows the sign of the bar's percent, not close minus
            // lastClose.
            priceText.setTextColor(klineChartView.getChangeColor(rPercent));

            sb.delete(0, sb.length());
            sb.append(ChartFormatUtil.formatPrice(chartStock.getTickSize(), rClose));

            //今收盘涨跌额
            sb.append(" ");
            // A "+" is added only for positive values, so the line reads e.g. "12.34 +0.56 +4.75%"
            // for a rise, and zero gets no sign.
            if (rChg > 0) {
                sb.append("+");
            }
            sb.append(ChartFormatUtil.formatPrice(chartStock.getTickSize(), rChg));


            //今收盘涨跌幅度
            sb.append(" ");
            if (rPercent > 0) {
                sb.append("+");
            }
            sb.append(percent);

            priceText.setText(sb.toString());
        }

        {
            if (turnoverText != null) {
                // Shows the rate with two decimals and a percent sign, e.g. 1.234 gives "1.23%",
                // or "--" when the rate is null.
                turnoverText.setText(data.getTurnoverRate() != null ? String.format("%.2f%%", data.getTurnoverRate()) : "--");
            }
        }

        {
            if (afterVolumeText != null) {
                // The post volume gets the stock type's volume unit appended, as the main volume
                // does; a null value shows "--".
                afterVolumeText.setText(data.getVolumePost() != null ? ChartFormatUtil.formatPostVolume(chartStock, data.getVolumePost().longValue()) + ChartFormatUtil.getVolumeUnit(chartStock.getType()) : "--");
            }

            if (afterAmountText != null) {
                afterAmountText.setText(data.getAmountPost() != null ? ChartFormatUtil.formatAmount(data.getAmountPost().doubleValue()) : "--");
            }
        }


        {
            if (volumeText != null) {
                // Volume is read through getVolumeData(index) rather than from data; when that
                // returns null the volume text is left as it was.
                KlineData rData = klineChartView.getVolumeData(index);
                if (rData != null) {
                    double rVolume = rData.volume;
                    volumeText.setText(ChartFormatUtil.formatVolume(chartStock, rVolume) + ChartFormatUtil.getVolumeUnit(chartStock.getType()));
                }
            }
        }
    }

}
