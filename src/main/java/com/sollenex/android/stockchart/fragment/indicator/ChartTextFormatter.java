/*
 * Turns the chart data at one index into colored legend text for the chart header. K-line views
 * get Bollinger or moving-average text, chosen by the view's top indicator. Time-sharing views get
 * latest price, change, percent, and average price where the stock type has one. Numbers are
 * formatted through ChartFormatUtil using the stock's tick size or symbol. Each segment is wrapped
 * in a ForegroundColorSpan, so the result can go straight into a text view. One shared instance
 * serves all callers, and buildBollText overwrites the decimalFormat field on every call.
 */
package com.sollenex.android.stockchart.fragment.indicator;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmManager;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.view.KlineChartView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.color.StockColorHelper;

import java.text.DecimalFormat;
import java.util.List;

public class ChartTextFormatter {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ChartTextFormatter instance = new ChartTextFormatter();

    /**
     * 标准格式化器
     */
    private DecimalFormat decimalFormat;



    /**
     * 获取实例
     */
    public static ChartTextFormatter getInstance() {
        return instance;
    }


    /**
     * 构造K线指标文字
     */
    public CharSequence buildKlineIndicatorText(Context context,
                                               KlineChartView kLineView,
                                               ChartStock chartStock,
                                               int index) {

        // Only "BOLL" and "MA" produce text; any other top indicator, including null, yields an
        // empty string.
        if (TextUtils.equals(kLineView.getTopIndicator(), "BOLL")) {
            return buildBollText(context, kLineView, chartStock, index);
        } else if (TextUtils.equals(kLineView.getTopIndicator(), "MA")){
            return buildMaText(context, kLineView, chartStock, index);
        }

        return "";
    }


    /**
     * 构造分时图指标文字
     */
    public CharSequence buildTimeSharingText(Context context,
                                                          StockChartView  t,
                                                          ChartStock chartStock,
                                                          boolean isLast,
                                                          int index) {

        List<TimeSharing> dataList = t.getData();
        if (dataList == null || dataList.size() == 0) return "";

        // An index past the end is clamped to the last point, e.g. 240 points and index 300 gives
        // index 239.
        if (index >= dataList.size()) {
            index = dataList.size() - 1;
        }

        TimeSharing timeSharing = dataList.get(index);
        // A point with no current price produces no text at all.
        if (timeSharing.current == null) return "";

        double last = t.getLastClose();
        double avg = timeSharing.avgPrice == null ? 0f : timeSharing.avgPrice;

        double current = timeSharing.current;
        double change = current - last;
        // Percent change against the previous close, e.g. last 10.00 and current 10.50 gives
        // change 0.50 and radio 5.0. A zero previous close yields 0 instead of dividing by zero.
        double radio = last == 0f ? 0f : change / last * 100;

        //suspension
        if (chartStock.isSuspensionOrExit()) {
            radio = 0f;
            current = last;
            change = 0f;
            avg = last;
        }

        String currentText = ChartFormatUtil.formatPrice(chartStock.getTickSize(), current);
        String changeText = ChartFormatUtil.formatChange(chartStock.getTickSize(), change, true);
        String radioText = ChartFormatUtil.formatDecimal(radio, 2);
        String avgText = ChartFormatUtil.formatPrice(chartStock.getTickSize(), avg);
        // The whole price/change segment is colored by the percent value, so sign and color always
        // agree.
        int radioColor = StockColorHelper.getInstance().getColor(radio);
        int avgColor = context.getResources().getColor(R.color.chart_average_color);


        String format = "";

        String timeSharingText; //分时文字
        //有均价的格式
        boolean isHasAvg = false;

        // "最新" is shown outside isLast mode and for the final point; "数值" marks an earlier point
        // while isLast is set. The digits in %2s etc. are minimum field widths, not argument
        // positions, so arguments fill in order.
        if (!isLast || dataList.size() - 1 == index) {
            format = "最新:%2s  %3s  %4s";
        } else {
            format = "数值:%2s  %3s  %4s";
        }

        if (ChartFormatUtil.hasAveragePrice(chartStock.getType())) {
            isHasAvg = true;
            // The average segment is put in front, giving four arguments instead of three.
            timeSharingText = String.format("均价:%1s  " + format, avgText, currentText, changeText, radioText);
        } else {
            timeSharingText = String.format(format, currentText, changeText, radioText);
        }

        SpannableString spannable = new SpannableString(timeSharingText);

        if (isHasAvg) {
            // The first space ends the "均价:..." segment, so that part gets the average color and
            // everything from that space onward gets the percent color.
            spannable.setSpan(new ForegroundColorSpan(avgColor), 0, timeSharingText.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(radioColor), timeSharingText.indexOf(" "), timeSharingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(radioColor), 0, timeSharingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }


    /**
     * bOLL文字构造器
     */
    private CharSequence buildBollText(Context context,
                                       KlineChartView kLineView,
                                       ChartStock chartStock, int index) {

        String upText = "";//布林上轨文字
        String midText = "";//布林中轨文字
        String lowText = ""; //布林下轨文字

        KlineData k = kLineView.getKlineData(index);
        if (k == null) k = new KlineData();

        // Chosen per symbol on every call and kept in the shared field until the next Bollinger
        // call.
        decimalFormat = ChartFormatUtil.getDecimalFormat(chartStock.getSymbol());

        // A missing band value or hidden prices show "--". A missing candle becomes an empty
        // KlineData, so all three bands read "--".
        upText = String.format("UP:%s", k.ub == null || kLineView.isPriceHidden() ? "--": decimalFormat.format(k.ub));
        midText = String.format("MID:%s", k.md == null || kLineView.isPriceHidden() ? "--": decimalFormat.format(k.md));
        lowText = String.format("LOW:%s", k.lb == null || kLineView.isPriceHidden() ? "--": decimalFormat.format(k.lb));

        // The Bollinger setting string follows "BOLL" directly, before the three band segments.
        String content = String.format("BOLL%s  %1s  %2s  %3s"
                ,AlgorithmManager.getInstance().getBollBean().getSettingString()
                ,upText,midText,lowText);
        SpannableString spanString = new SpannableString(content);

        // The UP, MID and LOW prefixes differ, so each indexOf finds its own segment even when all
        // three values read "--".
        int upTextIndex = content.indexOf(upText);
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chart_ma1_color)),
                upTextIndex, upTextIndex + upText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int midTextIndex = content.indexOf(midText);
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chart_ma2_color)),
                midTextIndex, midTextIndex + midText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int lowTextIndex = content.indexOf(lowText);
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chart_ma3_color)),
                lowTextIndex, lowTextIndex + lowText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * 均线文字构造器
     */
    private CharSequence buildMaText(Context context,
                                     KlineChartView kLineView,
                                     ChartStock chartStock,
                                     int index) {
        SpannableStringBuilder ma = new SpannableStringBuilder();
        ma.append("均线  ");
        // Stays true until the first enabled line is appended, so only that line carries the "MA"
        // prefix. E.g. periods 5 and 10 enabled give "均线  MA5:12.34  10:12.50  ".
        boolean hasMa = true;

        KlineData k = kLineView.getKlineData(index);

        if (k == null) k = new KlineData();

        AlgorithmDetailBean.MaBean ma5bean = AlgorithmManager.getInstance().getMaBean();

        boolean hiddenPrice = kLineView.isPriceHidden();
        double tickSize = chartStock.getTickSize();
        // The seven slots are appended in fixed order, each with its own color; disabled slots add
        // nothing.
        hasMa = appendMaItem(hiddenPrice,tickSize, ma5bean.getMa1(), hasMa, k.ma1, context.getResources().getColor(R.color.chart_ma1_color), ma);
        hasMa = appendMaItem(hiddenPrice,tickSize, ma5bean.getMa2(), hasMa, k.ma2, context.getResources().getColor(R.color.chart_ma2_color), ma);
        hasMa = appendMaItem(hiddenPrice,tickSize, ma5bean.getMa3(), hasMa, k.ma3, context.getResources().getColor(R.color.chart_ma3_color), ma);
        hasMa = appendMaItem(hiddenPrice,tickSize, ma5bean.getMa4(), hasMa, k.ma4, context.getResources().getColor(R.color.chart_ma4_color), ma);
        hasMa = appendMaItem(hiddenPrice,tickSize, ma5bean.getMa5(), hasMa, k.ma5, context.getResources().getColor(R.color.chart_ma5_color), ma);
        hasMa = appendMaItem(hiddenPrice,tickSize, ma5bean.getMa6(), hasMa, k.ma6, context.getResources().getColor(R.color.chart_ma6_color), ma);
        hasMa = appendMaItem(hiddenPrice,tickSize, ma5bean.getMa7(), hasMa, k.ma7, context.getResources().getColor(R.color.chart_ma7_color), ma);
        // Returns the built text with its spans as a separate sequence from the builder.
        return ma.subSequence(0, ma.length());
    }


    /**
     * 构造均线文字
     */
    private boolean appendMaItem(boolean hiddenPrice,double tickSize, AlgorithmDetailBean.ADIBean maBean, boolean hasMa, Double value, int color, SpannableStringBuilder ma) {

        // Only switched-on lines are written; getValue supplies the period number placed before
        // the colon.
        if (maBean.getOnOff() == 1) {
            String content = String.format((hasMa ? "MA" : "") + "%s:%s  ", maBean.getValue(),
                    value == null || hiddenPrice ? "--" : ChartFormatUtil.formatPrice(tickSize, value));
            SpannableString spanString = new SpannableString(content);
            spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ma.append(spanString);
            // Once any line is written, later lines drop the "MA" prefix.
            hasMa = false;
        }
        return hasMa;
    }
}
