/*
 * Holds the data of each fund growth line and draws all lines in one custom view, with the
 * adapter's date range along the bottom. The view reads the lines from FundFragment.ChartAdapter
 * on every draw, so callers change the adapter and then call refresh. The first line sets the row
 * count and the x positions, and its dates, net values and day changes feed the touch report. A
 * second line, when present, supplies the comparison value.
 */
package com.sollenex.android.stock.fund;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The fund growth chart: its lines and the view that draws them from a {@link FundFragment.ChartAdapter}.
 */
public class FundChart {

    /**
     * One line of the chart: its growth values, and the dates, net values and day changes of its rows.
     */
    public static class ChartLine {
        public String name;
        public int color = Color.BLUE;
        public float lineWidth = 2;
        /**
         * Growth values as fractions; reportFocus multiplies a value by 100 for display, so 0.05
         * reads as 5.
         */
        public List<Double> values = new ArrayList<>();
        /**
         * Can be shorter than values, since toLines adds a date only for rows that have one;
         * readers check the index first.
         */
        public List<String> dates = new ArrayList<>();
        public List<String> navs = new ArrayList<>();
        /**
         * Day changes as fractions: toLines divides the server percent by 100 and reportFocus
         * multiplies it back.
         */
        public List<Double> percentages = new ArrayList<>();
    }

    /**
     * Draws the adapter's lines on one scale, with the date range below. A touch focuses the row
     * under the finger and reports it to {@link #onTouchInfoListener} until the finger lifts.
     */
    public static class FundChartView extends View {

        /**
         * isFocus is true while a row is touched; when the finger lifts, the listener gets empty
         * strings and NaN percents with isFocus false.
         */
        public interface OnTouchInfoListener {
            void onTouchInfo(String date, String value, double percent, String targetValue, double targetPercent, boolean isFocus);
        }

        public OnTouchInfoListener onTouchInfoListener;
        private FundFragment.ChartAdapter adapter;
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * -1 means no row is focused; refresh and the end of a touch reset it.
         */
        private int focusIndex = -1;

        public FundChartView(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
        }

        public void setAdapter(FundFragment.ChartAdapter adapter) {
            this.adapter = adapter;
            refresh();
        }

        public void refresh() {
            // New lines may have fewer rows, so the old focus is dropped before redrawing.
            focusIndex = -1;
            invalidate();
        }

        private List<ChartLine> lines() {
            // Without an adapter the view draws no lines and no dates.
            return adapter == null ? new ArrayList<ChartLine>() : adapter.getLines();
        }

        private int rowCount() {
            List<ChartLine> lines = lines();
            // Only the first line's length counts; other lines still draw all their own values.
            return lines.isEmpty() ? 0 : lines.get(0).values.size();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A bottom strip of text size plus 4 pixels is kept for the dates, and the lines use
            // the height above it.
            float textHeight = textPaint.getTextSize() + 4;
            float chartHeight = getHeight() - textHeight;
            int rows = rowCount();
            if (rows > 0 && chartHeight > 0) {
                // Min and max span all lines, so every line shares one vertical scale.
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                for (ChartLine line : lines()) {
                    for (Double value : line.values) {
                        min = Math.min(min, value);
                        max = Math.max(max, value);
                    }
                }
                // All values equal would divide by zero, so span becomes 1 and every point sits on
                // the bottom edge. For example, values 0.1 and 0.3 give span 0.2, so 0.2 lands at
                // half the chart height.
                double span = max - min == 0 ? 1 : max - min;
                for (ChartLine line : lines()) {
                    Path path = new Path();
                    for (int i = 0; i < line.values.size(); i++) {
                        float x = xOf(i, rows);
                        // Larger values draw higher, since canvas y grows downward.
                        float y = (float) (chartHeight - (line.values.get(i) - min) / span * chartHeight);
                        if (i == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    linePaint.setColor(line.color);
                    // lineWidth is in dp and is scaled by the density to pixels.
                    linePaint.setStrokeWidth(line.lineWidth * getResources().getDisplayMetrics().density);
                    canvas.drawPath(path, linePaint);
                }
                if (focusIndex >= 0) {
                    linePaint.setColor(Color.GRAY);
                    linePaint.setStrokeWidth(1);
                    canvas.drawLine(xOf(focusIndex, rows), 0, xOf(focusIndex, rows), chartHeight, linePaint);
                }
            }
            if (adapter != null) {
                canvas.drawText(adapter.getStartDate(), 0, getHeight() - 2, textPaint);
                String end = adapter.getEndDate();
                // The end date is right-aligned by its measured width.
                canvas.drawText(end, getWidth() - textPaint.measureText(end), getHeight() - 2, textPaint);
            }
        }

        private float xOf(int index, int rows) {
            // Rows spread evenly across the full width, the first at 0 and the last at the right
            // edge, and a single row sits at 0. For example, 5 rows on 400 px give x = 0, 100,
            // 200, 300, 400.
            return rows <= 1 ? 0 : index * (float) getWidth() / (rows - 1);
        }

        /** The row nearest to x, or -1 without rows. */
        int indexAt(float x) {
            int rows = rowCount();
            if (rows == 0 || getWidth() == 0) {
                return -1;
            }
            // This is the inverse of xOf rounded to the nearest row, then clamped so a touch past
            // either end still hits the first or last row. For example, 31 rows, width 300 and x
            // 155 give round(15.5) = 16.
            int index = Math.round(x / getWidth() * (rows - 1));
            return Math.max(0, Math.min(rows - 1, index));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    focusIndex = indexAt(event.getX());
                    if (focusIndex >= 0) {
                        // Keeps a scrolling parent from taking the gesture while the finger moves
                        // along the chart.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        reportFocus(focusIndex);
                        invalidate();
                    }
                    // Returns true even with no rows, so the rest of the gesture still arrives
                    // here.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    focusIndex = -1;
                    if (onTouchInfoListener != null) {
                        onTouchInfoListener.onTouchInfo("", "", Double.NaN, "", Double.NaN, false);
                    }
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        /** The first line's row (date, net value, day change in percent) and the second line's value there. */
        private void reportFocus(int index) {
            if (onTouchInfoListener == null) {
                return;
            }
            List<ChartLine> lines = lines();
            // Index 0 exists here, because reportFocus is only reached with focusIndex >= 0, which
            // indexAt gives only when the first line has rows.
            ChartLine line = lines.get(0);
            // Missing entries fall back to "", "--" or NaN rather than throwing.
            String date = index < line.dates.size() ? line.dates.get(index) : "";
            String nav = index < line.navs.size() ? line.navs.get(index) : "--";
            double percent = index < line.percentages.size() ? line.percentages.get(index) * 100 : Double.NaN;
            String targetValue = "";
            double targetPercent = Double.NaN;
            // The second line is the comparison, shown as a percent with two decimals: 0.0123
            // gives targetPercent 1.23 and "1.23%".
            if (lines.size() > 1 && index < lines.get(1).values.size()) {
                targetPercent = lines.get(1).values.get(index) * 100;
                targetValue = String.format("%.2f%%", targetPercent);
            }
            onTouchInfoListener.onTouchInfo(date, nav, percent, targetValue, targetPercent, true);
        }
    }
}
