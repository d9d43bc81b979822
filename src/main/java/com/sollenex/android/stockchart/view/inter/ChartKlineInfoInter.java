package com.sollenex.android.stockchart.view.inter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.view.KlineChartView;

/**
 * A row that shows the figures of the pressed candle (open, high, low, close, volume...); each
 * kind of stock has its own.
 */
public abstract class ChartKlineInfoInter extends LinearLayout {

    public ChartKlineInfoInter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fills the row for the candle at index of the chart's window. */
    public abstract void updateKlineInfo(KlineChartView klineChartView, int index, ChartStock chartStock, Boolean isIntraday);

    public void update(KlineChartView klineChartView, int index, ChartStock chartStock, boolean isIntraday) {
        updateKlineInfo(klineChartView, index, chartStock, isIntraday);
    }
}
