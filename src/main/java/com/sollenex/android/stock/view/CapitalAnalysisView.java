/*
 * Draws four bars for one day's capital distribution, one per order size, each bar being that
 * size's buys less its sells. setData computes the net values into a fixed array and then
 * invalidates. onDraw reads that array, scales every bar by the largest absolute value so the
 * longest bar reaches half the drawing height, and colours each bar through StockColorHelper by
 * its value.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.CapitalDistribution;
import com.sollenex.color.StockColorHelper;

/**
 * The day's net inflow of each order size (extra-large, large, medium, small) as a bar from a
 * middle zero line, up for inflow and down for outflow, with the size's name under its bar and the
 * amount over it.
 */
public class CapitalAnalysisView extends View {

    private static final String[] LABELS = {"特大单", "大单", "中单", "小单"};

    private final Paint barPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four slots in the order of LABELS. They start at zero, so the view draws flat bars until
     * setData runs.
     */
    private final double[] netValues = new double[4];

    public CapitalAnalysisView(Context context) {
        this(context, null);
    }

    public CapitalAnalysisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Each size's buys less its sells; a missing side counts as 0.
     */
    public void setData(CapitalDistribution distribution) {
        // A null distribution keeps the previous values and does not redraw.
        if (distribution == null) {
            return;
        }
        netValues[0] = net(distribution.buyXl, distribution.sellXl);
        netValues[1] = net(distribution.buyL, distribution.sellL);
        netValues[2] = net(distribution.buyM, distribution.sellM);
        netValues[3] = net(distribution.buyS, distribution.sellS);
        invalidate();
    }

    /**
     * Returns the live array, not a copy, so a write to it shows on the next draw.
     */
    public double[] getNetValues() {
        return netValues;
    }

    private static double net(Double buy, Double sell) {
        return (buy == null ? 0 : buy) - (sell == null ? 0 : sell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reserves 1.5 text heights above and below for the amounts and labels. For example,
        // height 200 and text 20 give top 30, bottom 170, middle 100 and half 70.
        float textHeight = textPaint.getTextSize();
        float top = textHeight * 1.5f;
        float bottom = getHeight() - textHeight * 1.5f;
        float middle = (top + bottom) / 2;
        float half = (bottom - top) / 2;
        canvas.drawLine(0, middle, getWidth(), middle, linePaint);
        // Starting at 0 and taking absolute values means the tallest bar of either sign reaches
        // the edge. When every value is 0, every length stays 0 instead of dividing by zero.
        double max = 0;
        for (double value : netValues) {
            max = Math.max(max, Math.abs(value));
        }
        float slot = getWidth() / (float) netValues.length;
        float barWidth = slot / 3;
        for (int i = 0; i < netValues.length; i++) {
            float center = slot * i + slot / 2;
            // With values 50 and -25, max 50 and half 70, the lengths are 70 and -35. The min/max
            // pair keeps the rect's top above its bottom for both signs.
            float length = max == 0 ? 0 : (float) (netValues[i] / max * half);
            barPaint.setColor(StockColorHelper.getInstance().getColor(netValues[i]));
            canvas.drawRect(center - barWidth / 2, Math.min(middle, middle - length), center + barWidth / 2,
                    Math.max(middle, middle - length), barPaint);
            // The amount sits 4px above an up bar's end. Below a down bar's end it drops one text
            // height, because text draws up from its baseline.
            float amountY = length >= 0 ? middle - length - 4 : middle - length + textHeight;
            canvas.drawText(NumberFormatUtil.formatAmount(netValues[i]), center, amountY, textPaint);
            canvas.drawText(LABELS[i], center, getHeight() - 2, textPaint);
        }
    }
}
