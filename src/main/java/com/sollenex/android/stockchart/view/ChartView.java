package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of a chart: a main chart on top and below it one pane for each bottom indicator
 * shown, a gap before each. It keeps the stock and period, the bottom indicators shown and those
 * a tap cycles through, and draws the grid; subclasses draw the data.
 */
public abstract class ChartView extends View {

    protected ChartStock stock;
    protected String period;
    protected boolean simpleMode = false;
    /** The bottom indicator of each pane slot; the first getPaneCount() of them are shown. */
    protected ArrayList<String> bottomIndicators = new ArrayList<>();
    /** The bottom indicators a tap cycles through, in order. */
    protected List<String> availableBottomIndicators = new ArrayList<>();

    protected final Paint gridPaint = new Paint();
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float gap;
    protected final float paneHeight;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = DensityUtil.dp2px(context, 16);
        paneHeight = DensityUtil.dp2px(context, 60);
        gridPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dp2px(context, 1));
        fillPaint.setStyle(Paint.Style.FILL);
        ChartViewUtil.setupPaint(textPaint);
        textPaint.setColor(Color.GRAY);
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public ChartStock getStock() {
        return stock;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
        invalidate();
    }

    /** How many bottom panes are shown. */
    protected abstract int getPaneCount();

    /** The index of the data point under x, counted within what is shown. */
    public abstract int getIndexAtX(float x);

    public float getTopChartHeight() {
        int panes = getPaneCount();
        return Math.max(0, getHeight() - panes * (paneHeight + gap));
    }

    public float getTopBottomGap() {
        return gap;
    }

    /** The top of pane index (its gap above excluded). */
    protected float paneTop(int index) {
        return getTopChartHeight() + gap + index * (paneHeight + gap);
    }

    /** The bottom pane under y, or -1 when y is in none. */
    public int getBottomIndicatorIndex(float y) {
        for (int i = 0; i < getPaneCount(); i++) {
            float top = paneTop(i);
            if (y >= top - gap && y <= top + paneHeight) {
                return i;
            }
        }
        return -1;
    }

    public void setBottomIndicators(List<String> indicators, boolean redraw) {
        bottomIndicators = indicators == null ? new ArrayList<String>() : new ArrayList<>(indicators);
        if (redraw) {
            invalidate();
        }
    }

    public void setIndicators(List<String> indicators, boolean redraw) {
        setBottomIndicators(indicators, redraw);
    }

    public ArrayList<String> getBottomIndicators() {
        return bottomIndicators;
    }

    public boolean isBottomIndicator(String name) {
        return name != null && availableBottomIndicators.contains(name);
    }

    /**
     * Puts the indicator after pane index's one (in the available order, wrapping) in that pane,
     * skipping those other panes show, and answers the pane titles.
     */
    public ArrayList<String> nextBottomIndicators(int index) {
        if (index < 0 || index >= bottomIndicators.size() || availableBottomIndicators.isEmpty()) {
            return bottomIndicators;
        }
        String current = bottomIndicators.get(index);
        int at = availableBottomIndicators.indexOf(current);
        for (int step = 1; step <= availableBottomIndicators.size(); step++) {
            String next = availableBottomIndicators.get((at + step + availableBottomIndicators.size()) % availableBottomIndicators.size());
            int shownAt = bottomIndicators.indexOf(next);
            if (shownAt < 0 || shownAt >= getPaneCount() || shownAt == index) {
                bottomIndicators.set(index, next);
                break;
            }
        }
        invalidate();
        return bottomIndicators;
    }

    public int getChangeColor(double value) {
        return StockColorHelper.getInstance().getColor(value);
    }

    public void redraw() {
        postInvalidate();
    }

    public void refresh() {
        postInvalidate();
    }

    protected void drawGrid(Canvas canvas) {
        float width = getWidth();
        float top = getTopChartHeight();
        canvas.drawRect(0, 0, width - 1, top, gridPaint);
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(0, top * i / 4, width, top * i / 4, gridPaint);
        }
        for (int i = 0; i < getPaneCount(); i++) {
            float paneTop = paneTop(i);
            canvas.drawRect(0, paneTop, width - 1, paneTop + paneHeight, gridPaint);
        }
    }

    /** The y of value within [min, max] drawn between top and bottom. */
    protected static float yOf(double value, double min, double max, float top, float bottom) {
        if (max <= min) {
            return (top + bottom) / 2;
        }
        return (float) (bottom - (value - min) / (max - min) * (bottom - top));
    }
}
