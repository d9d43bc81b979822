/*
 * Draws one or more value series as line charts over a framed grid, with each series' latest point
 * at the right edge and older points stepping left, plus optional latest-value labels, start and
 * end dates and Y-axis values. Callers configure a ChartBuilder with data, colours, an optional
 * fixed range, the latest dot and the labels, then call apply(); apply() copies those settings
 * into the view through refreshData() and triggers a redraw. Every onDraw first runs
 * computeLayout(), which derives the chart bounds, grid positions and value scale, and only then
 * draws, so all drawing helpers read geometry from that pass. indexAt, xForIndex and formatValueAt
 * map touch coordinates back to point indexes and values with the same geometry.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.TypefaceUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stockchart.util.ChartTypeface;
import com.sollenex.android.stockchart.util.DensityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValuationLineChartView extends View {

    private float viewWidth;

    private float viewHeight;

    private float chartLeft;

    private float chartRight;

    private float chartStartY;

    private float chartEndY;

    /**
     * Y of the plot's bottom edge: minValue maps here and larger values map upward.
     */
    private float chartBottom;

    private float chartHeight;

    private float chartWidth;

    /**
     * Subtracted from the bottom of the view, leaving the band in which the date labels are drawn.
     */
    private float topMargin;

    private int gridColor;

    /**
     * Used for any series whose entry in colors is 0.
     */
    private int defaultSeriesColor;

    private int textColor;

    private int textSize;

    private int smallPadding;

    private int labelPadding;

    private float labelGap;

    private double maxValue;

    private double minValue;

    /**
     * Pixels per value unit from the last computeRange(); a range of 10..20 over 600 px gives 60,
     * so the value 15 sits 300 px above chartBottom.
     */
    private double pixelsPerValue;

    /**
     * Y positions of the interior horizontal grid lines, top to bottom, rebuilt on every layout
     * pass; the Y-axis labels are drawn on them too.
     */
    private ArrayList<Float> horizontalLines;

    /**
     * X positions of the interior vertical grid lines, left to right.
     */
    private ArrayList<Float> verticalLines;

    private int verticalLineCount = 4;

    public int horizontalLineCount = 4;

    /**
     * Only valid after a draw pass, because countVisible() sets it from chartWidth and pointCount.
     */
    private float pointSpacing = 0f;

    /**
     * X of index 0 (the latest point): chartRight inset by smallPadding.
     */
    private float lastPointX;

    private float lineWidth = 3f;

    /**
     * Every point of every series, flattened by refreshData(); the automatic range is taken from
     * these.
     */
    private List<DataPoint> allPoints = new ArrayList<>();

    /**
     * Holds {max, min} in value units: either the builder's fixed range or, when none is set,
     * recomputed from allPoints on each layout pass.
     */
    private double[] range = null;

    /**
     * Series in display order; within each list index 0 is the latest point.
     */
    private List<List<DataPoint>> datas;

    /**
     * Overwritten by refreshData() with the longest series length, which sets the X step so that
     * series spans the full width.
     */
    public int pointCount = 20;

    /**
     * One colour per series, read by position; 0 selects defaultSeriesColor.
     */
    private List<Integer> colors;

    private ChartBuilder build = new ChartBuilder(this);

    public ValuationLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ValuationLineChartView(Context context) {
        this(context, null);
    }

    public ValuationLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Resolves theme colours and converts the dp sizes to pixels once; refreshData() later
     * overwrites smallPadding from the builder's paddingDp.
     */
    private void init() {
        gridColor = ResourceUtils.resolveThemeColor(R.attr.attr_blk_level5, getContext().getTheme());
        defaultSeriesColor = getContext().getResources().getColor(R.color.blu_level3);
        textColor = ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        textSize = (int) DensityUtil.dpToPx(getContext(), 10f);
        smallPadding = (int) DensityUtil.dpToPx(getContext(), 3f);
        labelPadding = (int) DensityUtil.dpToPx(getContext(), 3f);
        labelGap = DensityUtil.dpToPx(getContext(), 2f);
        ChartTypeface.setTypeface(TypefaceUtils.getTypeface(getContext()));
    }

    /**
     * Layout runs first because every draw helper relies on the bounds, grid positions and scale
     * it computes; the series are drawn before the labels so the text sits on top of the lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeLayout();
        drawBorder(canvas);
        drawGrid(canvas);
        drawSeries(canvas);
        drawLatestLabels(canvas);
        drawDateLabels(canvas);
        drawYAxisLabels(canvas);
    }


    /**
     * Writes each series' latest value (index 0) at the right edge, level with that value and in
     * the series colour.
     */
    private void drawLatestLabels(Canvas canvas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        if (!build.showLatestLabels) {
            return;
        }
        // the series whose latest value is highest gets its label above the line
        List<DataPoint> max = datas.get(0);
        // A series replaces the current pick when the pick is empty or has a null latest value, or
        // when this series' latest value is strictly higher; on a tie the earlier series is kept.
        for (List<DataPoint> list : datas) {
            if (list.size() <= 0) {
                continue;
            }
            Double value = list.get(0).getValue();
            if (value != null) {
                if (max.size() <= 0 || max.get(0).getValue() == null || max.size() > 0 && max.get(0).getValue() < value) {
                    max = list;
                }
            }
        }
        for (int j = 0; j < datas.size(); j++) {
            List<DataPoint> list = datas.get(j);
            if (list.size() <= 0) {
                continue;
            }
            DataPoint dataPoint = list.get(0);
            Double value = dataPoint.getValue();
            if (value != null) {
                // Same value-to-pixel mapping as the series paths, so the label lines up with the
                // right end of its line.
                float lineZ = (float) (chartBottom - NumberUtils.subtract(value, minValue) * pixelsPerValue);
                String text = NumberFormatUtil.formatNumber(value, 2);

                int color;
                if (colors.get(j) == 0) {
                    color = defaultSeriesColor;
                } else {
                    color = colors.get(j);
                }
                Paint dateTextPaint = createTextPaint(textSize, color, true);
                Rect rect = new Rect();
                dateTextPaint.getTextBounds(text, 0, text.length(), rect);
                int width = rect.width();
                int height = rect.height();

                float x;
                float y;
                // Compared by reference. The picked series goes above its line, with the baseline
                // clear of it by smallPadding plus labelPadding; if that would put the baseline
                // above the text height, it is pinned at the text height and the label moves left
                // by two smallPadding.
                if (list == max) {
                    x = chartRight - width - labelPadding;
                    y = lineZ - smallPadding - labelPadding;
                    if (y < height) {
                        x = chartRight - width - 2 * smallPadding - labelPadding;
                        y = height;
                    }
                } else {
                    // Other series go below their line, one text height plus the paddings under
                    // it; if that passes chartHeight, the label is instead centred vertically on
                    // the line and moved left.
                    x = chartRight - width - labelPadding;
                    y = lineZ + smallPadding + labelPadding + height;
                    if (y > chartHeight) {
                        x = chartRight - width - 2 * smallPadding - labelPadding;
                        y = lineZ + height / 2f;
                    }
                }
                canvas.drawText(text, x, y, dateTextPaint);
            }
        }
    }

    /**
     * Takes its dates from the longest series: the oldest visible point's date is left-aligned at
     * chartLeft and the latest point's date right-aligned at chartRight.
     */
    private void drawDateLabels(Canvas canvas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        Paint paint = createTextPaint(textSize, textColor, true);
        // Baseline sits half of 10dp plus one text size below chartBottom, inside the band left by
        // topMargin; it is also the value returned by getChartEndY().
        chartEndY = chartBottom + DensityUtil.dpToPx(getContext(), 10f) / 2 + textSize;
        List<DataPoint> dataPoints = datas.get(0);
        for (int i = 1; i < datas.size(); i++) {
            List<DataPoint> list = datas.get(i);
            if (list.size() > dataPoints.size()) {
                dataPoints = datas.get(i);
            }
        }
        if (dataPoints.size() <= 0) {
            return;
        }
        // With a single point, count - 1 is 0, so only the right-hand (latest) date is drawn.
        int count = countVisible(dataPoints);
        if (count - 1 > 0) {
            canvas.drawText(
                    dataPoints.get(count - 1).getTime() == null ? "--" : formatDate(dataPoints.get(count - 1).getTime())
                    , chartLeft, chartEndY, paint);
        }
        String text = dataPoints.get(0).getTime() == null ? "--" : formatDate(dataPoints.get(0).getTime());
        canvas.drawText(text, chartRight - paint.measureText(text), chartEndY, paint);
    }

    /**
     * Labels the top with maxValue, the bottom with minValue and each interior grid line with its
     * value, all with the builder's decimals.
     */
    private void drawYAxisLabels(Canvas canvas) {
        if (datas == null || datas.size() <= 0 || range == null) {
            return;
        }
        Paint paint = createTextPaint(textSize, textColor, true);

        int decimals = build.decimals;
        canvas.drawText(
                NumberFormatUtil.formatNumber(maxValue, decimals),
                chartLeft + labelGap,
                chartStartY + textSize, paint);

        String bottomText = NumberFormatUtil.formatNumber(minValue, decimals);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Half the font's line height minus its descent lifts the minValue baseline so the text
        // stays above the bottom border; with top -30 and bottom 8 this gives 38 / 2 - 8 = 11 px.
        float offset = ((metrics.bottom - metrics.top) / 2) - metrics.bottom;
        canvas.drawText(bottomText,
                chartLeft + labelGap,
                chartBottom - offset,
                paint);
        // Grid line i lies i + 1 steps below the top, so its value is maxValue minus (i + 1)
        // steps: max 100, min 60 and 4 bands give 90, 80, 70.
        double divide = (maxValue - minValue) / horizontalLineCount;
        for (int i = 0; i < horizontalLines.size(); i++) {
            Float lineZ = horizontalLines.get(i);
            canvas.drawText(NumberFormatUtil.formatNumber((maxValue - (i + 1) * divide), decimals), chartLeft + labelGap, lineZ, paint);
        }
    }

    /**
     * Returns the point with the smallest non-null value, skipping null points and null values, or
     * null when none qualify; on equal values the first one found is kept.
     */
    private DataPoint findMin(List<DataPoint> allPoints) {
        DataPoint min = null;
        if (allPoints != null && allPoints.size() > 0) {
            for (DataPoint point : allPoints) {
                if (point != null && point.value != null && (min == null || min.value == null || min.value > point.value)) {
                    min = point;
                }
            }
        }
        return min;
    }

    /**
     * Mirror of findMin for the largest non-null value; the first of equal values is kept and null
     * is returned when nothing qualifies.
     */
    private DataPoint findMax(List<DataPoint> allPoints) {
        DataPoint max = null;
        if (allPoints != null && allPoints.size() > 0) {
            for (DataPoint point : allPoints) {
                if (point != null && point.value != null && (max == null || max.value == null || max.value < point.value)) {
                    max = point;
                }
            }
        }
        return max;
    }

    /**
     * Series are drawn in list order, so later series paint over earlier ones; colors is read at
     * each series' index.
     */
    private void drawSeries(Canvas canvas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            List<DataPoint> data = datas.get(i);
            int color;
            if (colors.get(i) == 0) {
                color = defaultSeriesColor;
            } else {
                color = colors.get(i);
            }
            drawSeriesPath(canvas, color, data);
        }
    }


    /**
     * Draws the latest-value dot first when it is enabled, then one stroked path through the
     * visible points.
     */
    private void drawSeriesPath(Canvas canvas, int color, List<DataPoint> datas) {
        if (datas == null || datas.size() <= 0 || range == null) {
            return;
        }
        Paint paint = createLinePaint(color, lineWidth);
        float x, y;
        int maxVisible = countVisible(datas);
        // Dot is centred on the latest point with radius smallPadding, which is the builder's
        // paddingDp in pixels.
        if (build.showLatestPoint && maxVisible > 0) {
            Double value = datas.get(0).getValue();
            if (value != null) {
                x = lastPointX;
                y = (float) (chartBottom - NumberUtils.subtract(value, minValue) * pixelsPerValue);
                Paint pointPaint = createFillPaint(color);
                canvas.drawCircle(x, y, smallPadding, pointPaint);
            }
        }
        Path path = new Path();
        boolean first = true;

        // points run from the right edge (latest) to the left
        for (int i = 0; i < maxVisible; i++) {
            Double value = datas.get(i).getValue();
            if (value != null) {
                // With lastPointX 990 and spacing 50, index 2 lands at x 890. Null values are
                // skipped without restarting the path, so the line joins the points on either side
                // of a gap.
                x = lastPointX - i * pointSpacing;
                y = (float) (chartBottom - NumberUtils.subtract(value, minValue) * pixelsPerValue);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
                Rect rect = new Rect();
                rect.left = (int) x;
                rect.top = (int) y;
            }
        }
        // A series whose visible values are all null leaves the path empty and draws nothing.
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Inverse of xForIndex: rounds the distance from the latest point to the nearest step and
     * clamps it to 0..pointCount - 1. With chartRight 1000, smallPadding 10, spacing 50 and x 880
     * this gives 110 / 50 = 2.2, so index 2; it depends on pointSpacing from a previous draw.
     */
    public int indexAt(float x) {
        int index = Math.round((chartRight - x - smallPadding) / pointSpacing);
        if (index >= pointCount) {
            index = pointCount - 1;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Clamps y to the chart's vertical span (chartStartY is 1) before turning it into a value.
     */
    public String formatValueAt(float y) {
        if (y < 1f) y = 1f;
        if (y > chartBottom) y = chartBottom;
        return formatValue(y);
    }

    public ValuationLineChartView.ChartBuilder getBuild() {
        return build;
    }

    public float getChartHeight() {
        return chartHeight;
    }

    public float getChartWidth() {
        return chartWidth;
    }

    /**
     * Inverse of the value-to-pixel mapping, always to 2 decimals: with min 10, max 20,
     * chartHeight 600 and chartBottom 601, y 301 becomes 10 + 300 / 60 = 15.00.
     */
    private String formatValue(float mY) {
        double delta = (maxValue - minValue);
        if (delta == 0) delta = 1d;
        float scale = (float) (chartHeight / delta);
        return NumberFormatUtil.formatNumber(minValue + (chartBottom - mY) / scale, 2);
    }

    // also updates the spacing between neighbouring points
    private int countVisible(List<DataPoint> datas) {
        // A width of 1000 and pointCount 21 give 50 px, so the longest series spans the whole
        // width.
        pointSpacing = (chartWidth) / (pointCount - 1);
        // Number of points to draw: the list size, capped at pointCount.
        if (datas.size() > pointCount) {
            return pointCount;
        } else {
            return datas.size();
        }
    }

    /**
     * Draws only the interior grid lines; the outer edges come from drawBorder().
     */
    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        if (build.showHorizontalLines) {
            for (float z : horizontalLines) {
                canvas.drawLine(
                        chartLeft, z, chartRight, z, paint);
            }
        }

        if (build.showVerticalLines) {
            for (float x : verticalLines) {
                canvas.drawLine(x, chartStartY, x, chartBottom, paint);
            }
        }

    }

    private void computeLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();

        chartLeft = 0;

        chartRight = viewWidth;

        // Inset by smallPadding, the same amount as the latest-point dot radius.
        lastPointX = chartRight - smallPadding;

        // A 700 px tall view gets topMargin 100, chartBottom 600 and, with chartStartY 1,
        // chartHeight 599.
        topMargin = 1 * viewHeight / 7;

        chartStartY = 1;

        chartBottom = viewHeight - topMargin;

        chartHeight = chartBottom - chartStartY;

        chartWidth = chartRight - chartLeft;

        computeGridLines();

        computeRange();
    }

    /**
     * Uses the builder's range when one was set; otherwise it takes max and min from allPoints on
     * every pass and stores them in range as {max, min}. If no point has a value it returns early
     * and the previous scale stays in place.
     */
    private void computeRange() {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        if (!build.hasRange || range == null) {
            DataPoint min = findMin(allPoints);
            DataPoint max = findMax(allPoints);
            if (min == null || max == null) {
                return;
            }
            range = new double[]{max.getValue(), min.getValue()};
        }
        maxValue = range[0];
        minValue = range[1];
        // Pixels per value unit, shared by the series paths, the latest-value labels and the dot.
        // A flat range is treated as 1 so the scale stays finite.
        double delta = NumberUtils.subtract(maxValue, minValue);
        if (delta == 0) delta = 1d;
        pixelsPerValue = chartHeight / delta;
    }

    /**
     * Splits the height and width into horizontalLineCount and verticalLineCount bands and keeps
     * only the interior boundaries; 4 bands over 600 px give three lines at 150, 300 and 450 px
     * from the start.
     */
    private void computeGridLines() {
        horizontalLines = new ArrayList<>();
        float divY = (chartBottom - chartStartY) / horizontalLineCount;
        for (int i = 1; i < horizontalLineCount; i++) {
            horizontalLines.add(chartStartY + i * divY);
        }

        verticalLines = new ArrayList<>();
        float divX = (chartRight - chartLeft) / verticalLineCount;
        for (int i = 1; i < verticalLineCount; i++) {
            verticalLines.add(chartLeft + i * divX);
        }
    }

    /**
     * Frames the plot area, inset 1 px at the left and right so the 1 px stroke lands inside the
     * view.
     */
    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        Rect rect = new Rect((int) chartLeft + 1, (int) chartStartY, (int) chartRight - 1, (int) chartBottom);
        canvas.drawRect(rect, paint);
    }

    /**
     * Same mapping as drawSeriesPath (lastPointX minus i steps); positions left of the view are
     * clamped to chartLeft.
     */
    public float xForIndex(int i) {
        float xPos = chartRight - (pointSpacing * i) - smallPadding;
        if (xPos < 0) {
            xPos = chartLeft;
        }
        return xPos;
    }

    /**
     * Left alignment makes the x passed to drawText the text's left edge, which the right-edge
     * label maths relies on; needStyle applies the chart typeface set in init().
     */
    private Paint createTextPaint(int size, int color, boolean needStyle) {
        Paint dateTextPaint = new Paint();
        if (needStyle) {
            ChartTypeface.applyTo(dateTextPaint);
        }
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setColor(color);
        dateTextPaint.setTextAlign(Paint.Align.LEFT);
        dateTextPaint.setTextSize(size);
        return dateTextPaint;
    }

    @NonNull
    private Paint createLinePaint(int color, float lineWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    @NonNull
    private Paint createFillPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Collects settings without touching the view, and nothing changes on screen until apply();
     * each setter returns the builder for chaining.
     */
    public static class ChartBuilder {
        private boolean showVerticalLines = true;

        private boolean showHorizontalLines = true;

        private boolean showLatestPoint = false;

        private boolean showLatestLabels = false;

        private boolean hasRange = false;

        private double[] range = null;

        private List<List<DataPoint>> datas;

        private List<Integer> colors;

        public ValuationLineChartView chart;

        private int decimals = 2;

        public int paddingDp = 0;

        private ChartBuilder() {
        }

        public ChartBuilder(ValuationLineChartView chartLine) {
            this.chart = chartLine;
        }

        /**
         * padding is in dp and becomes both the dot radius and the right-edge inset; turning the
         * dot off resets it to 0.
         */
        public ChartBuilder setLatestPoint(boolean latestPoint, int padding) {
            this.showLatestPoint = latestPoint;
            if (latestPoint) {
                this.paddingDp = padding;
            } else {
                this.paddingDp = 0;
            }
            return this;
        }

        public ChartBuilder setLatestLabels(boolean latestLabels) {
            this.showLatestLabels = latestLabels;
            return this;
        }

        /**
         * range is {max, min}; passing null returns to the automatic range. decimals applies to
         * the Y-axis labels.
         */
        public ChartBuilder setRange(double[] range, int decimals) {
            this.range = range;
            this.decimals = decimals;
            if (this.range != null) {
                this.hasRange = true;
            } else {
                this.hasRange = false;
            }
            return this;
        }

        /**
         * Both lists are kept by reference and read by position when drawing.
         */
        public ChartBuilder setData(List<List<DataPoint>> datas, List<Integer> colors) {
            this.datas = datas;
            this.colors = colors;
            return this;
        }

        /**
         * Copies the settings into the view and schedules a redraw; without a chart it does
         * nothing.
         */
        public void apply() {
            if (chart != null) {
                chart.refreshData();
                chart.invalidate();
            }
        }
    }

    /**
     * Copies the builder's settings, rebuilds allPoints from every series and sets pointCount to
     * the longest series length, so series of 20 and 25 points give 25. With no data, pointCount
     * keeps its previous value.
     */
    private void refreshData() {
        if (build != null) {
            this.smallPadding = (int) DensityUtil.dpToPx(getContext(), build.paddingDp);
            this.range = build.range;
            this.datas = build.datas;
            this.colors = build.colors;
            allPoints.clear();
            if (datas != null && datas.size() > 0) {
                pointCount = datas.get(0).size();
                for (List<DataPoint> data : datas) {
                    allPoints.addAll(data);
                    if (data.size() > pointCount) {
                        pointCount = data.size();
                    }
                }
            }
        }
    }

    /**
     * time is epoch milliseconds, shown as year-month-day.
     */
    private String formatDate(Long time) {
        if (time == null) {
            return "--";
        }
        return DateUtils.format(new Date(time), "yyyy-MM-dd");
    }

    public List<List<DataPoint>> getDatas() {
        return datas;
    }

    public float getChartStartY() {
        return chartStartY;
    }

    /**
     * Only drawDateLabels() sets this, so it is the date-label baseline from the last draw that
     * had data.
     */
    public float getChartEndY() {
        return chartEndY;
    }

    /**
     * One sample: a null value leaves a gap that the line skips, and a null time shows as "--".
     */
    public static class DataPoint {
        public Long time;

        public Double value;

        public Long getTime() {
            return time;
        }

        public Double getValue() {
            return value;
        }
    }
}
