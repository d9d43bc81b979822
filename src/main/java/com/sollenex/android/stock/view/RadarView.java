/*
 * Draws a five-axis radar chart that compares an item series with an average series, with per-axis
 * titles, value labels and a two-entry legend. setRadarData copies five titles, scales each axis's
 * item and average values against that axis's min and max, formats their labels and posts a
 * redraw. onDraw does nothing until all five lists hold data. Then updateSizes derives center,
 * radius and theme colors from the current size, and the grid, axes, labels, both polygons and the
 * legend are drawn in that order, each layer over the one before. Every layer uses the same angle,
 * angleStep × i − startAngle, so vertex i of each layer lies on the same axis.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.model.RadarBean;
import com.sollenex.android.stockchart.util.ChartViewUtil;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends View {
    private int titleColor;
    private int accentColor;
    private int secondaryColor;
    private Paint axisPaint;
    private Paint fillPaint;
    private Paint outlinePaint;
    private Paint labelPaint;
    private Paint titlePaint;
    private int axisColor;
    private int primaryTextColor;
    /**
     * angleStep is derived from this value once, when the field initializers run: 2π / 5, or 72°
     * between axes.
     */
    private int axisCount = 5;
    private float angleStep = ((float) (6.283185307179586d / ((double) this.axisCount)));
    private float radius;
    private int centerX;
    private int centerY;
    private float pointRadius = DisplayUtils.dp2px(3.0f);
    private int gridLevels = 5;
    /**
     * Alpha 77 out of 255 gives the item polygon a fill of about 30% opacity.
     */
    private int fillAlpha = 77;
    private float strokeWidth = 1.0f;
    /**
     * Serves as the text size of both label paints and as the line-spacing unit for the value
     * labels under each axis title.
     */
    private float labelOffset = DisplayUtils.dp2px(12.0f);
    /**
     * π/2 is subtracted from each axis angle so axis 0 points straight up; canvas y grows
     * downward, so the later axes follow clockwise.
     */
    private float startAngle = 1.5707964f;
    private float bottomMargin = DisplayUtils.dp2px(18.0f);
    private List<String> titles = new ArrayList();
    private List<Double> itemValues = new ArrayList();
    private List<Double> avgValues = new ArrayList();
    private List<String> itemLabels = new ArrayList();
    private List<String> avgLabels = new ArrayList();
    private String primaryIndicator = "";
    private String secondaryIndicator = "";

    public RadarView(Context context) {
        this(context, (AttributeSet) null);
    }

    public RadarView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RadarView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        this.axisPaint = new Paint();
        this.axisPaint.setAntiAlias(true);
        // The axis color is chosen once, from the night-mode flag at construction, and is not
        // re-read when drawing.
        if (AppEngine.getInstance().isNightMode()) {
            this.axisColor = Color.parseColor("#333333");
        } else {
            this.axisColor = Color.parseColor("#E6ECF6");
        }
        this.axisPaint.setColor(this.axisColor);
        this.axisPaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.outlinePaint = new Paint();
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.labelPaint = new Paint();
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextSize(this.labelOffset);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint.setStyle(Paint.Style.FILL);
        ChartViewUtil.applyTypeface(this.labelPaint);
        this.titlePaint = new Paint();
        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setTextSize(this.labelOffset);
        this.titlePaint.setTextAlign(Paint.Align.CENTER);
        this.titlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setRadarData fills all five lists together, so in practice this check only skips drawing
        // until the first data arrives.
        if (this.itemLabels.size() > 0 && this.avgLabels.size() > 0 && this.titles.size() > 0 && this.itemValues.size() > 0 && this.avgValues.size() > 0) {
            updateSizes();
            drawGrid(canvas);
            drawAxes(canvas);
            drawLabels(canvas);
            drawPolygon(canvas, this.itemValues, this.accentColor, false);
            drawPolygon(canvas, this.avgValues, this.secondaryColor, true);
            drawIndicators(canvas);
        }
    }

    // Draws the legend (dot + indicator name for both series) centered below the chart.
    private void drawIndicators(Canvas canvas) {
        Paint.FontMetricsInt fontMetricsInt = this.labelPaint.getFontMetricsInt();
        // Offset from a vertical center line to the text baseline, so text drawn at height plus
        // this offset is centered on the legend dots.
        float baselineOffset = (float) ((fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom);
        float legendCenterX = (float) centerX;
        // The legend sits three quarters of bottomMargin above the bottom edge, inside the strip
        // that updateSizes keeps clear of the chart.
        float height = ((float) getHeight()) - ((this.bottomMargin / 4.0f) * 3.0f);
        float dotTextGap = DisplayUtils.dp2px(5.0f);
        float itemGap = DisplayUtils.dp2px(10.0f);
        float dotRadius = DisplayUtils.dp2px(4.0f);
        float primaryWidth = this.labelPaint.measureText(this.primaryIndicator);
        float secondaryWidth = this.labelPaint.measureText(this.secondaryIndicator);
        // This can shorten primaryIndicator for good: later draws measure the shortened text until
        // setRadarData replaces it.
        truncateIndicator(primaryWidth);
        float truncatedWidth = this.labelPaint.measureText(this.primaryIndicator);
        this.fillPaint.setAlpha(255);
        this.labelPaint.setColor(this.primaryTextColor);
        this.fillPaint.setColor(this.accentColor);
        // Sums two dot diameters, one dot-to-text gap per entry, the gap between entries and both
        // text widths, then starts at the center minus half of that. labelPaint is center-aligned,
        // so each text x is the text's midpoint, which is why half widths are added to the
        // positions.
        float totalWidth = (4.0f * dotRadius) + (dotTextGap * 2.0f) + itemGap + truncatedWidth + secondaryWidth;
        float firstDotX = (legendCenterX - (totalWidth / 2.0f)) + dotRadius;
        canvas.drawCircle(firstDotX, height, dotRadius, this.fillPaint);
        float primaryX = firstDotX + ((dotTextGap + dotRadius) + (truncatedWidth / 2.0f));
        float textY = baselineOffset + height;
        canvas.drawText(this.primaryIndicator, primaryX, textY, this.labelPaint);
        this.fillPaint.setColor(this.secondaryColor);
        float secondDotX = primaryX + ((truncatedWidth / 2.0f) + itemGap + dotRadius);
        canvas.drawCircle(secondDotX, height, dotRadius, this.fillPaint);
        canvas.drawText(this.secondaryIndicator, secondDotX + ((dotTextGap + dotRadius) + (secondaryWidth / 2.0f)), textY, this.labelPaint);
    }

    private void updateSizes() {
        // The radius is 60% of half the smaller of the width and the chart height, which is the
        // view height minus bottomMargin. For a 1000 × 800 px view with a 54 px margin, min(746,
        // 1000) / 2 × 0.6 = 223.8 px, centered at (500, 373).
        this.radius = (Math.min(((float) getHeight()) - this.bottomMargin, (float) getWidth()) / 2.0f) * 0.6f;
        this.centerX = getWidth() / 2;
        this.centerY = (int) ((((float) getHeight()) - this.bottomMargin) / 2.0f);
        // Text and series colors are re-read from the theme and resources on every draw.
        this.primaryTextColor = ResourceUtils.getColorFromAttr(R.attr.attr_text_level2_color, getContext().getTheme());
        this.titleColor = ResourceUtils.getColorFromAttr(R.attr.attr_text_level1_color, getContext().getTheme());
        this.accentColor = getContext().getResources().getColor(R.color.colorFF6D00);
        this.secondaryColor = getContext().getResources().getColor(R.color.pie_fund);
    }

    private void drawGrid(Canvas canvas) {
        Path path = new Path();
        // With five grid levels the step is radius / 4, and the loop draws four pentagons at 1/4,
        // 1/2, 3/4 and the full radius; no ring is drawn at level 0.
        float step = this.radius / ((float) (this.gridLevels - 1));
        for (int level = 1; level < this.gridLevels; level++) {
            float levelRadius = ((float) level) * step;
            path.reset();
            for (int vertex = 0; vertex < this.axisCount; vertex++) {
                if (vertex == 0) {
                    // Vertex 0 is placed directly, at the point the angle formula gives for −π/2:
                    // straight above the center.
                    path.moveTo((float) this.centerX, ((float) this.centerY) - levelRadius);
                } else {
                    double r = (double) levelRadius;
                    path.lineTo((float) (((double) ((float) this.centerX)) + (Math.cos((double) ((this.angleStep * ((float) vertex)) - this.startAngle)) * r)), (float) (((double) ((float) this.centerY)) + (r * Math.sin((double) ((this.angleStep * ((float) vertex)) - this.startAngle)))));
                }
            }
            path.close();
            this.axisPaint.setStrokeWidth(this.strokeWidth);
            canvas.drawPath(path, this.axisPaint);
        }
    }

    private void drawAxes(Canvas canvas) {
        Path path = new Path();
        for (int i = 0; i < this.axisCount; i++) {
            path.reset();
            path.moveTo((float) this.centerX, (float) this.centerY);
            float cx = (float) this.centerX;
            double r = (double) this.radius;
            float angle = this.angleStep * ((float) i);
            float start = this.startAngle;
            // Each axis is its own path, from the center to the outer ring's vertex at the same
            // angle the grid uses.
            path.lineTo((float) (((double) cx) + (r * Math.cos((double) (angle - start)))), (float) (((double) ((float) this.centerY)) + (r * Math.sin((double) ((this.angleStep * ((float) i)) - start)))));
            canvas.drawPath(path, this.axisPaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < this.axisCount; i++) {
            float cx = (float) this.centerX;
            double r = (double) this.radius;
            // Titles sit at 1.4 times the radius along each axis, outside the grid. The item label
            // is drawn 1.3 label sizes below the title and the average label 2.6 below it, stacked
            // one under the other.
            double factor = 1.4d;
            double angle = (double) ((this.angleStep * ((float) i)) - this.startAngle);
            double cos = Math.cos(angle);
            float x = (float) (((double) cx) + ((r * factor) * cos));
            float y = (float) (((double) ((float) this.centerY)) + (((double) this.radius) * factor * Math.sin((double) ((this.angleStep * ((float) i)) - this.startAngle))));
            this.titlePaint.setColor(this.titleColor);
            canvas.drawText(this.titles.get(i), x, y, this.titlePaint);
            this.labelPaint.setColor(this.accentColor);
            canvas.drawText(this.itemLabels.get(i), x, (this.labelOffset * 1.3f) + y, this.labelPaint);
            this.labelPaint.setColor(this.secondaryColor);
            canvas.drawText(this.avgLabels.get(i), x, y + (this.labelOffset * 2.6f), this.labelPaint);
        }
    }

    // The average series is drawn as an outline only; the item series is also filled translucently.
    private void drawPolygon(Canvas canvas, List<Double> values, int color, boolean outlineOnly) {
        this.fillPaint.setColor(color);
        this.outlinePaint.setColor(color);
        Path path = new Path();
        this.fillPaint.setAlpha(255);
        for (int i = 0; i < this.axisCount; i++) {
            Double value = values.get(i);
            // A null ratio leaves no vertex and no dot on that axis, so the polygon joins the
            // remaining points directly; the first non-null point starts the path.
            if (value != null) {
                float cx = (float) this.centerX;
                double r = (double) this.radius;
                double ratio = value.doubleValue();
                float start = this.startAngle;
                float x = (float) (((double) cx) + (r * Math.cos((double) ((this.angleStep * ((float) i)) - start)) * ratio));
                float y = (float) (((double) ((float) this.centerY)) + (r * Math.sin((double) ((this.angleStep * ((float) i)) - start)) * ratio));
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                // The dots are drawn before the fill alpha is lowered below.
                canvas.drawCircle(x, y, this.pointRadius, this.fillPaint);
            }
        }
        // For the outline-only series the fill alpha is 0, so its fill pass draws nothing visible
        // and only the stroke shows.
        path.close();
        Paint paint = this.fillPaint;
        int alpha = 0;
        if (!outlineOnly) {
            alpha = this.fillAlpha;
        }
        paint.setAlpha(alpha);
        canvas.drawPath(path, this.fillPaint);
        this.outlinePaint.setStrokeWidth(this.strokeWidth);
        canvas.drawPath(path, this.outlinePaint);
    }

    // Values are scaled into [0.2, 1.0] between min and max; equal bounds map to 1.0.
    public void setRadarData(RadarBean radarBean) {
        double avgRatio;
        this.titles.clear();
        this.itemValues.clear();
        this.avgValues.clear();
        this.itemLabels.clear();
        this.avgLabels.clear();
        // Reads indices 0 to 4 of titles, units, max, min, avg and item, and indices 0 and 1 of
        // indicators, so shorter lists throw IndexOutOfBoundsException. A ratio is (value − min) /
        // (max − min) × 0.8 + 0.2: with min 0 and max 10, a value of 5 gives 0.6 and a value of 0
        // gives 0.2.
        for (int i = 0; i < 5; i++) {
            this.titles.add(radarBean.titles.get(i));
            String unit = radarBean.units.get(i);
            Double max = radarBean.max.get(i);
            Double min = radarBean.min.get(i);
            Double avg = radarBean.avg.get(i);
            Double item = radarBean.item.get(i);
            // A missing max, min or value stores null, which drawPolygon skips. Values outside min
            // and max give ratios below 0.2 or above 1, which plot nearer the center or beyond the
            // outer ring.
            if (max == null || min == null || avg == null) {
                this.avgValues.add(null);
            } else {
                if (max.doubleValue() == min.doubleValue()) {
                    avgRatio = 1.0d;
                } else {
                    avgRatio = (((avg.doubleValue() - min.doubleValue()) / (max.doubleValue() - min.doubleValue())) * 0.800000011920929d) + 0.20000000298023224d;
                }
                this.avgValues.add(Double.valueOf(avgRatio));
            }
            if (max == null || min == null || item == null) {
                this.itemValues.add(null);
            } else {
                this.itemValues.add(Double.valueOf(max.doubleValue() == min.doubleValue() ? 1.0d : (((item.doubleValue() - min.doubleValue()) / (max.doubleValue() - min.doubleValue())) * 0.800000011920929d) + 0.20000000298023224d));
            }
            // Labels depend only on the raw value, so they are still produced when the ratio is
            // null because max or min is missing.
            this.itemLabels.add(formatValue(max, item, unit));
            this.avgLabels.add(formatValue(max, avg, unit));
        }
        this.primaryIndicator = radarBean.indicators.get(0);
        this.secondaryIndicator = radarBean.indicators.get(1);
        // postInvalidate schedules the redraw through the view's message queue, so this can be
        // called off the UI thread.
        postInvalidate();
    }

    private String formatValue(Double max, Double value, String unit) {
        // A missing value shows as "- -"; otherwise the unit is appended straight after the
        // formatted number, with no space.
        if (value == null) {
            return "- -";
        }
        return NumberFormatUtil.format(value) + unit;
    }

    private void truncateIndicator(float width) {
        // Only the primary indicator is shortened, and only when it is wider than half the screen
        // and longer than 15 characters; it keeps its first 15 characters plus "...". The width
        // passed in was measured before any shortening.
        if (width > ((float) (DisplayUtils.getScreenWidth(getContext()) / 2)) && !TextUtils.isEmpty(this.primaryIndicator) && this.primaryIndicator.length() > 15) {
            this.primaryIndicator = this.primaryIndicator.substring(0, 15) + "...";
        }
    }
}
