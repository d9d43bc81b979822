package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain multi-line chart: one line per row of values, the y labels from top to bottom at the
 * left, the x labels spread along the bottom. A null value leaves a gap in its line.
 */
public class LineChartView extends View {

    /** Minute charts lay their points on the trading day's 241 minutes. */
    public static final int MINUTE_POINTS = 241;

    /** The lines' values (one row a line), the x labels left to right, the y labels top down. */
    public static class LineChartData {
        public Double[][] values;
        public String[] xLabels;
        public String[] yLabels;
    }

    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint gridPaint = new Paint();
    protected LineChartData data;
    protected boolean fitWidth = true;
    protected boolean minLineZero;
    protected boolean needDrawFillColor;
    protected int[] lineColors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(24f);
        textPaint.setColor(Color.GRAY);
        gridPaint.setColor(Color.LTGRAY);
    }

    /**
     * Shows the data (null clears the chart). With fitWidth the points spread over the whole
     * width; without it they stand on the minute grid of one trading day.
     */
    public void setChartData(LineChartData data, boolean fitWidth) {
        this.data = data;
        this.fitWidth = fitWidth;
        invalidate();
    }

    public LineChartData getChartData() {
        return data;
    }

    /** With a zero minimum the y axis starts at 0, else at the smallest value. */
    public void setMinLineZero(boolean minLineZero) {
        this.minLineZero = minLineZero;
    }

    public void setLineColors(int[] colors) {
        lineColors = colors;
    }

    /** Fills the area under the first line with its colour, faded. */
    public void setNeedDrawFillColor(boolean needDrawFillColor) {
        this.needDrawFillColor = needDrawFillColor;
    }

    /** The number of points of the longest line. */
    public int getPointCount() {
        int count = 0;
        if (data != null && data.values != null) {
            for (Double[] row : data.values) {
                if (row != null) count = Math.max(count, row.length);
            }
        }
        return count;
    }

    protected float slots() {
        return fitWidth ? Math.max(1, getPointCount() - 1) : MINUTE_POINTS - 1;
    }

    protected float chartLeft() {
        return getPaddingLeft();
    }

    protected float chartRight() {
        return getWidth() - getPaddingRight();
    }

    protected float chartTop() {
        return getPaddingTop() + textPaint.getTextSize();
    }

    protected float chartBottom() {
        return getHeight() - getPaddingBottom() - textPaint.getTextSize() * 1.5f;
    }

    /** The x of a point's index. */
    public float xOf(int index) {
        return chartLeft() + (chartRight() - chartLeft()) * index / slots();
    }

    /** The index of the point nearest to x, within the data. */
    public int indexAt(float x) {
        int count = getPointCount();
        if (count == 0 || chartRight() <= chartLeft()) return -1;
        int index = Math.round((x - chartLeft()) / (chartRight() - chartLeft()) * slots());
        return Math.max(0, Math.min(count - 1, index));
    }

    /** The smallest and largest value shown. */
    protected float[] range() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Double[] row : data.values) {
            if (row == null) continue;
            for (Double value : row) {
                if (value == null) continue;
                min = Math.min(min, value.floatValue());
                max = Math.max(max, value.floatValue());
            }
        }
        if (min > max) return new float[]{0f, 1f};
        if (minLineZero) min = Math.min(0f, min);
        if (max == min) max = min + 1f;
        return new float[]{min, max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = chartTop();
        float bottom = chartBottom();
        float left = chartLeft();
        float right = chartRight();
        String[] yLabels = data == null ? null : data.yLabels;
        int rows = yLabels == null || yLabels.length < 2 ? 2 : yLabels.length;
        for (int i = 0; i < rows; i++) {
            float y = top + (bottom - top) * i / (rows - 1);
            canvas.drawLine(left, y, right, y, gridPaint);
            if (yLabels != null && i < yLabels.length && yLabels[i] != null) {
                canvas.drawText(yLabels[i], left, y - 4f, textPaint);
            }
        }
        if (data == null) return;
        if (data.xLabels != null && data.xLabels.length > 0) {
            int n = data.xLabels.length;
            for (int i = 0; i < n; i++) {
                String label = data.xLabels[i] == null ? "" : data.xLabels[i];
                float width = textPaint.measureText(label);
                float x = n == 1 ? left : left + (right - left) * i / (n - 1) - width * i / (n - 1);
                canvas.drawText(label, x, bottom + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
        if (data.values == null) return;
        float[] range = range();
        for (int line = 0; line < data.values.length; line++) {
            Double[] row = data.values[line];
            if (row == null) continue;
            int color = lineColors == null || lineColors.length == 0 ? Color.RED : lineColors[line % lineColors.length];
            linePaint.setColor(color);
            Path path = new Path();
            boolean started = false;
            float firstX = 0f;
            float lastX = 0f;
            for (int i = 0; i < row.length; i++) {
                if (row[i] == null) {
                    started = false;
                    continue;
                }
                float x = xOf(i);
                float y = bottom - (bottom - top) * (row[i].floatValue() - range[0]) / (range[1] - range[0]);
                if (!started) {
                    path.moveTo(x, y);
                    if (lastX == 0f) firstX = x;
                    started = true;
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
            }
            canvas.drawPath(path, linePaint);
            if (needDrawFillColor && line == 0 && lastX > firstX) {
                Path fill = new Path(path);
                fill.lineTo(lastX, bottom);
                fill.lineTo(firstX, bottom);
                fill.close();
                fillPaint.setColor(color);
                fillPaint.setAlpha(40);
                canvas.drawPath(fill, fillPaint);
            }
        }
    }
}
