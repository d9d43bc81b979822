/*
 * Draws up to five report periods of bar and line series around a horizontal zero axis at
 * mid-height. setData stores the series and colours and redraws. onDraw scales the bars by the
 * largest bar magnitude and the lines by the largest line magnitude, so each kind fills the
 * half-height above or below the axis on its own. Colours are looked up by series index, bars
 * first, and fall back to grey.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stock.finance.bean.FinanceChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * The finance chart: per report period, one bar for each bar series side by side, and the line
 * series (a ratio) over them on its own scale. Colours go to the bar series first, then the lines.
 */
public class FinanceChartView extends View {

    /**
     * Only the first five values of each series are drawn, and the width is split into five equal
     * slots, one per period.
     */
    private static final int SLOTS = 5;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();
    private List<List<Float>> bars = new ArrayList<>();
    private List<List<Float>> lines = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();

    public FinanceChartView(Context context) {
        this(context, null);
    }

    public FinanceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(1f);
    }

    public void setData(FinanceChartData data) {
        // A null data clears all three lists, so onDraw draws only the axis.
        bars = data == null ? new ArrayList<List<Float>>() : data.getBarValues();
        lines = data == null ? new ArrayList<List<Float>>() : data.getLineValues();
        colors = data == null ? new ArrayList<Integer>() : data.getColors();
        invalidate();
    }

    /** The bar heights' scale: the largest magnitude among the bar values, 0 without any. */
    float barScale() {
        return maxAbs(bars);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Zero sits at mid-height, so negative values draw below the axis and positive ones above
        // it.
        float base = height / 2f;
        canvas.drawLine(0, base, width, base, axisPaint);
        float slot = width / SLOTS;
        float barMax = barScale();
        int series = Math.max(1, bars.size());
        // The bars of one period share 60% of the slot. For example, a width of 500 gives slots of
        // 100, and with two series each bar is 30 wide.
        float barWidth = slot * 0.6f / series;
        for (int s = 0; s < bars.size(); s++) {
            barPaint.setColor(colorAt(s));
            List<Float> values = bars.get(s);
            for (int i = 0; i < values.size() && i < SLOTS; i++) {
                Float value = values.get(i);
                if (value == null || barMax == 0) {
                    continue;
                }
                // A 20% margin comes before the first bar. Series 1 at period 2 in the example
                // starts at 200 + 20 + 30 = 250.
                float left = slot * i + slot * 0.2f + barWidth * s;
                // value / barMax lies in -1..1, so the largest bar stops 4px short of the edge.
                // For example, height 200 puts the base at 100, and half of barMax gives a top of
                // 100 - 0.5 * 96 = 52.
                float top = base - value / barMax * (base - 4);
                // min and max order the edges, so a negative value's rectangle still has its top
                // above its bottom.
                canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), barPaint);
            }
        }
        float lineMax = maxAbs(lines);
        for (int s = 0; s < lines.size(); s++) {
            // Line colours continue after the bar colours. With two bar series, the first line
            // takes colour 2.
            linePaint.setColor(colorAt(bars.size() + s));
            Path path = new Path();
            boolean first = true;
            List<Float> values = lines.get(s);
            for (int i = 0; i < values.size() && i < SLOTS; i++) {
                Float value = values.get(i);
                if (value == null || lineMax == 0) {
                    continue;
                }
                // Line points sit at the slot's centre and are scaled by lineMax, not by the bars'
                // scale.
                float x = slot * i + slot / 2f;
                float y = base - value / lineMax * (base - 4);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
                canvas.drawCircle(x, y, 4f, linePaint);
            }
            canvas.drawPath(path, linePaint);
        }
    }

    private int colorAt(int index) {
        return index < colors.size() ? colors.get(index) : Color.GRAY;
    }

    /**
     * Nulls are skipped. A result of 0 means no values, and onDraw then skips every point of that
     * kind.
     */
    private static float maxAbs(List<List<Float>> series) {
        float max = 0;
        for (List<Float> values : series) {
            for (Float value : values) {
                if (value != null && Math.abs(value) > max) {
                    max = Math.abs(value);
                }
            }
        }
        return max;
    }
}
