/*
 * Draws the summed net inflow of the day as one path across a fixed session width. setStock picks
 * the session length from the market type and setData copies the points, but setData does not
 * redraw, so refresh must follow it. onDraw takes the vertical range from the points, always
 * including zero, and draws the zero line and the top and bottom labels first. It then places
 * point i at i steps across and colours the whole line by the last point's value.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's summed net inflow as a line over the trading session, with a zero line and the top
 * and bottom values. The x axis spans the stock's whole session, so a line loaded at noon ends
 * half way.
 */
public class CapitalFlowLineChart extends View {

    /**
     * The summed net inflow (yuan) at one moment of the day.
     */
    public static class FlowPoint {
        public final long timestamp;
        public final double amount;

        public FlowPoint(long timestamp, double amount) {
            this.timestamp = timestamp;
            this.amount = amount;
        }
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<FlowPoint> points = new ArrayList<>();
    /**
     * Only its type is read, to choose the session length. A null quote falls back to the
     * 241-point case.
     */
    private StockQuote quote;

    public CapitalFlowLineChart(Context context) {
        this(context, null);
    }

    public CapitalFlowLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
    }

    public void setStock(StockQuote quote) {
        this.quote = quote;
    }

    /**
     * Null clears the line.
     */
    public void setData(List<FlowPoint> data) {
        // Does not invalidate; call refresh after it to redraw.
        points.clear();
        if (data != null) {
            points.addAll(data);
        }
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Returns the live list, so changes to it show on the next draw.
     */
    public List<FlowPoint> getPoints() {
        return points;
    }

    /**
     * Minutes of trading in the stock's market: 240 in Shanghai and Shenzhen, 330 in Hong Kong,
     * 390 in the US; one point a minute plus the open.
     */
    int sessionPoints() {
        // Any type that is neither Hong Kong nor US, including a missing quote, gets 241 points.
        int type = quote == null ? -1 : quote.type;
        if (StockTypeUtils.isHkMarket(type)) {
            return 331;
        }
        if (StockTypeUtils.isUsMarket(type)) {
            return 391;
        }
        return 241;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float textHeight = textPaint.getTextSize();
        float top = textHeight;
        float bottom = height - textHeight;
        // Nothing is drawn when the view has no width or is shorter than the two text bands
        // together.
        if (width <= 0 || bottom <= top) {
            return;
        }
        // The range starts at 0 both ways, so the zero line stays inside the chart even when every
        // point is positive.
        double max = 0;
        double min = 0;
        for (FlowPoint point : points) {
            max = Math.max(max, point.amount);
            min = Math.min(min, point.amount);
        }
        // With no points, or with every point at 0, max-min would be 0 and yOf would divide by it.
        // A ±1 range puts zero in the middle instead.
        if (max == min) {
            max = 1;
            min = -1;
        }
        float zeroY = yOf(0, max, min, top, bottom);
        canvas.drawLine(0, zeroY, width, zeroY, gridPaint);
        canvas.drawText(NumberFormatUtil.formatAmount(max), 0, textHeight, textPaint);
        canvas.drawText(NumberFormatUtil.formatAmount(min), 0, height, textPaint);
        if (points.isEmpty()) {
            return;
        }
        // More points than the session would run past the right edge, so the axis stretches to
        // them. With width 480 and 241 slots the step is 2, so 121 points end at x 240, half way
        // across.
        int slots = Math.max(sessionPoints(), points.size());
        float step = slots > 1 ? width / (slots - 1) : width;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = i * step;
            float y = yOf(points.get(i).amount, max, min, top, bottom);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // The line takes its colour from the latest amount only, so it changes colour as the sign
        // of the day's sum flips.
        linePaint.setColor(StockColorHelper.getInstance().getColor(points.get(points.size() - 1).amount));
        canvas.drawPath(path, linePaint);
    }

    /**
     * Maps max to top and min to bottom linearly. With max 100, min -50, top 10 and bottom 160,
     * value 0 gives 10 + 100/150 × 150 = 110.
     */
    private static float yOf(double value, double max, double min, float top, float bottom) {
        return (float) (top + (max - value) / (max - min) * (bottom - top));
    }
}
