package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One bar a day of net inflow, up from a middle zero line for inflows and down for outflows, in
 * the rise and fall colours, with the first and last day's labels under the bars. Bar width and
 * the space between bars are set by the caller; bars that don't fit are left off on the left, so
 * the latest days show.
 */
public class CapitalHistoryBarChart extends View {

    /**
     * One bar: its x label and value.
     */
    public static class BarEntry {
        public final String label;
        public final float value;

        public BarEntry(String label, float value) {
            this.label = label;
            this.value = value;
        }
    }

    private final Paint barPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<BarEntry> entries = new ArrayList<>();
    private float barWidth;
    private float barSpace;

    public CapitalHistoryBarChart(Context context) {
        this(context, null);
    }

    public CapitalHistoryBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 8 * density;
        barSpace = 6 * density;
        linePaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
    }

    /**
     * Null clears the bars.
     */
    public void setData(List<BarEntry> data) {
        entries.clear();
        if (data != null) {
            entries.addAll(data);
        }
        invalidate();
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    /**
     * How many of the latest bars fit in the given width.
     */
    int visibleCount(float width) {
        if (barWidth + barSpace <= 0) {
            return entries.size();
        }
        int fit = (int) ((width + barSpace) / (barWidth + barSpace));
        return Math.min(entries.size(), Math.max(0, fit));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        float chartBottom = getHeight() - textHeight - 2;
        float middle = chartBottom / 2;
        canvas.drawLine(0, middle, getWidth(), middle, linePaint);
        int count = visibleCount(getWidth());
        if (count == 0) {
            return;
        }
        float max = 0;
        for (int i = entries.size() - count; i < entries.size(); i++) {
            max = Math.max(max, Math.abs(entries.get(i).value));
        }
        StockColorHelper colors = StockColorHelper.getInstance();
        float x = 0;
        for (int i = entries.size() - count; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float length = max == 0 ? 0 : entry.value / max * middle;
            barPaint.setColor(colors.getColor(entry.value));
            canvas.drawRect(x, Math.min(middle, middle - length), x + barWidth, Math.max(middle, middle - length), barPaint);
            x += barWidth + barSpace;
        }
        canvas.drawText(entries.get(entries.size() - count).label, 0, getHeight(), textPaint);
        String last = entries.get(entries.size() - 1).label;
        canvas.drawText(last, Math.max(0, x - barSpace - textPaint.measureText(last)), getHeight(), textPaint);
    }
}
