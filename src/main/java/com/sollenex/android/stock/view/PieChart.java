/*
 * Draws a ring chart with optional two-line text in the middle. It paints a large background
 * circle, then one colored wedge per slice from the top going clockwise, then a smaller circle
 * over the center that turns the wedges into a ring. Each onDraw recomputes a fixed 56dp radius
 * centered in the view, so the chart does not scale with the view's size. Slice values are
 * fractions of the whole. setChartData redraws at once, while setCenterText takes effect on the
 * next draw.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.chart.util.ChartUtils;

import java.util.List;

public class PieChart extends View {
    /**
     * Square enclosing the outer circle; replaced on every draw.
     */
    private RectF bounds = new RectF();
    private List<Slice> chartData;
    private Context context;
    private float radius;
    /**
     * In Canvas arc angles 0 is three o'clock and angles grow clockwise, so -90 starts at twelve
     * o'clock.
     */
    private int startAngle = -90;
    private String centerText;
    private String centerSubText;
    private boolean showCenterText;

    private int textColor;
    private int bigCircleColor;
    private int smallCircleColor;
    private int textSize;

    private StockColorHelper colorProvider;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFromTheme();
    }

    private void initFromTheme() {
        bigCircleColor = ResourceUtils.resolveThemeColor(R.attr.attr_fund_big_circle, getContext().getTheme());
        smallCircleColor = ResourceUtils.resolveThemeColor(R.attr.attr_fund_small_circle, getContext().getTheme());
        textColor = ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        // Truncated to whole pixels.
        textSize = (int)ChartUtils.dipToPx(getContext(), 13);
        colorProvider = StockColorHelper.getInstance();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        computeBounds();
        drawChart(canvas);
    }

    /**
     * Order matters: background circles first, wedges over them, text last on top.
     */
    private void drawChart(Canvas canvas) {
        drawBackground(canvas);
        drawSlices(canvas);
        drawCenterText(canvas);
    }

    private void drawSlices(Canvas canvas) {
        if (chartData == null || chartData.size() <= 0) {
            return;
        }
        // sweepAngle tracks the angle still unclaimed; each slice except the last shrinks it.
        float startAnglePosition = startAngle;
        float sweepAngle = 360f;

        Paint p = getArcCiclePaint();

        for (int i = 0; i < chartData.size(); i++) {
            Slice slice = chartData.get(i);
            float sliceProportion = slice.value.floatValue();
            // Zero or negative values draw nothing and claim no angle; if the last slice is
            // skipped, the leftover arc stays background.
            if (sliceProportion <= 0) {
                continue;
            }

            // Example: values 0.25, 0.5, 0.25 claim 90 and 180 degrees and leave 90 for the last,
            // so the wedges span -90 to 0, 0 to 180 and 180 to 270.
            float sliceSweepAngle = sliceProportion * 360;
            if (i != chartData.size() - 1) {
                sweepAngle -= sliceSweepAngle;
            } else {
                // the last slice takes whatever angle is left
                sliceSweepAngle = sweepAngle;
            }
            p.setColor(slice.color);
            // useCenter true fills each wedge to the center; the next step covers the inner part.
            canvas.drawArc(bounds, startAnglePosition, sliceSweepAngle, true, p);
            startAnglePosition += sliceSweepAngle;
        }

        // Repainting the inner circle of half the radius over the wedges leaves a ring half the
        // radius wide.
        p.setColor(smallCircleColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius / 2, p);
    }

    /**
     * Draws only when enabled and centerText is non-empty; centerSubText must then be non-null and
     * either "--" or text that Double.valueOf can parse.
     */
    private void drawCenterText(Canvas canvas) {
        if (!showCenterText || TextUtils.isEmpty(centerText)) {
            return;
        }
        Paint p = createPaint(textColor);
        ChartViewUtil.applyChartFont(p);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(textSize);
        Rect textBounds = new Rect();
        // The height of "A" serves as the measure for vertical spacing.
        p.getTextBounds("A", 0, 1, textBounds);
        int textHeight = textBounds.height();
        float y = bounds.centerY();
        // Integer division: a text height of 13 px gives 13/4 = 3, times 2 = 6 px above and below
        // center.
        float margin = textHeight / 4 * 2;
        float x = bounds.centerX();
        canvas.drawText(centerText, 0, centerText.length(), x, y - margin, p);
        p.setTextSize(ChartUtils.dipToPx(context,10));
        // "--" keeps the normal text color; a number takes the color StockColorHelper gives for
        // that value.
        p.setColor(
                TextUtils.equals(centerSubText, "--") ? textColor : colorProvider.getColorForValue(Double.valueOf(centerSubText)));
        canvas.drawText(centerSubText, 0, centerSubText.length(), x,
                bounds.centerY() + margin + ChartUtils.dipToPx(getContext(), 3), p);
    }

    private void drawBackground(Canvas canvas) {
        Paint p = createPaint(bigCircleColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, p);

        p.setColor(smallCircleColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius / 2, p);
    }

    private Paint createPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    private Paint getArcCiclePaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        return p;
    }

    private void computeBounds() {
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        // The radius stays 56dp whatever the view size, so a view under 112dp wide or tall crops
        // the chart.
        radius =  ChartUtils.dipToPx(context, 56);
        bounds = new RectF(halfWidth - radius, halfHeight - radius, halfWidth + radius, halfHeight + radius);
    }

    public void setChartData(List<Slice> data) {
        this.chartData = data;
        this.invalidate();
    }

    /**
     * Does not invalidate; the new text appears on the next draw, such as one triggered by
     * setChartData.
     */
    public void setCenterText(boolean showCenterText, String centerText, String subText) {
        this.showCenterText = showCenterText;
        this.centerText = centerText;
        this.centerSubText = subText;
    }

    /**
     * One wedge: value is its share of the full circle (0.5 is half), and color is the ARGB int
     * handed to Paint.setColor.
     */
    public static class Slice {
        public Double value;
        public int color;

    }

}
