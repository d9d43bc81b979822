/*
 * Sums a capital distribution's extra-large and large buys, then its extra-large and large sells,
 * and keeps both with their difference in a three-slot array. setData fills that array, picks the
 * unit and invalidates; onDraw scales every bar against the largest absolute value and labels it
 * through formatValue, which divides by the same unit. getValues hands out the field itself, so a
 * later setData overwrites what a caller got earlier.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.stock.model.CapitalDistribution;
import com.sollenex.color.StockColorHelper;

/**
 * The main force's day: what extra-large and large orders bought, sold and their net, as three
 * columns from a common base, in the chart's unit (1万 or 1亿 yuan).
 */
public class CapitalTendercyView extends View {

    /**
     * Label order matches the values indices: 0 is the bought total, 1 the sold total, 2 the net.
     */
    private static final String[] LABELS = {"主力流入", "主力流出", "主力净额"};

    private final Paint barPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final double[] values = new double[3];
    /**
     * Divisor used by formatValue; stays 1e4 until setData supplies a positive scale.
     */
    private double unit = 1e4;

    public CapitalTendercyView(Context context) {
        this(context, null);
    }

    public CapitalTendercyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A null unit keeps 1万.
     */
    public void setData(CapitalDistribution distribution, Double unitScale) {
        if (distribution == null) {
            return;
        }
        // A zero or negative scale also falls back to 1e4, so it never reaches formatDivided.
        unit = unitScale == null || unitScale <= 0 ? 1e4 : unitScale;
        values[0] = value(distribution.buyXl) + value(distribution.buyL);
        values[1] = value(distribution.sellXl) + value(distribution.sellL);
        // Net can be negative; e.g. bought 3e8 and sold 5e8 gives -2e8, whose colour getColor
        // picks from the sign.
        values[2] = values[0] - values[1];
        invalidate();
    }

    public double[] getValues() {
        return values;
    }

    /**
     * A value in the chart's unit, with two decimals.
     */
    public String formatValue(double value) {
        return StockUtils.formatDivided(value, 2, unit);
    }

    private static double value(Double value) {
        return value == null ? 0 : value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        // Leaves 1.5 text heights below the baseline for the labels and 1.5 at the top for the
        // value text over the tallest bar.
        float base = getHeight() - textHeight * 1.5f;
        float room = base - textHeight * 1.5f;
        canvas.drawLine(0, base, getWidth(), base, linePaint);
        double max = 0;
        for (double value : values) {
            max = Math.max(max, Math.abs(value));
        }
        StockColorHelper colors = StockColorHelper.getInstance();
        int[] barColors = {colors.getRiseColor(), colors.getFallColor(), colors.getColor(values[2])};
        float slot = getWidth() / (float) values.length;
        float barWidth = slot / 3;
        for (int i = 0; i < values.length; i++) {
            float center = slot * i + slot / 2;
            // Heights use absolute values, so a negative net still rises upward; e.g. values 300,
            // 500 and -200 with room 100 give heights 60, 100 and 40. When every value is 0, max
            // stays 0 and all bars are flat instead of dividing by zero.
            float height = max == 0 ? 0 : (float) (Math.abs(values[i]) / max * room);
            barPaint.setColor(barColors[i]);
            canvas.drawRect(center - barWidth / 2, base - height, center + barWidth / 2, base, barPaint);
            // Value text sits 4 px above the bar's top; the label is drawn 2 px above the view's
            // bottom edge.
            canvas.drawText(formatValue(values[i]), center, base - height - 4, textPaint);
            canvas.drawText(LABELS[i], center, getHeight() - 2, textPaint);
        }
    }
}
