/*
 * Draws a pie of fractional slices with leader-line labels, an inner disc and two lines of centre
 * text, or an empty ring with the same centre text when there are no slices. Each onDraw first
 * recomputes the pie and label bounds from the canvas clip, then picks the filled or the empty
 * path. The setters only store values, so callers must invalidate the view for a change to show.
 * Ring colours are read from the theme once, in the constructor. The label and centre text colour
 * is set only through setTextColor.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.chart.util.ChartUtils;

import java.util.List;

public class CapitalAssortPieChart extends View {

    /**
     * One slice. percent is a fraction of the whole, so 0.25 draws a 90 degree arc. color fills
     * the arc and its leader line. label is drawn split after its second character, so it needs at
     * least two characters when labels are shown.
     */
    public static class PieSlice {
        public Double percent;
        public int color;
        public CharSequence label;
    }

    /**
     * 坐标值
     */
    private RectF bounds = new RectF();
    /**
     * Only left and right are used: they mark where each horizontal leader segment ends, a quarter
     * radius outside the pie on either side.
     */
    private RectF labelBounds = new RectF();

    /**
     * 是否画标签
     */
    private boolean showLabels = true;

    /**
     * 饼图中间位置显示的文字
     */
    private String centerText = "净流入";

    /**
     * 饼图中间显示的资金流数字
     */
    private String centerValue = "0.00";

    private int bigCircleColor;
    private int smallCircleColor;
    private int textColor;
    private int holdNumberColor;

    /**
     * Kept as the reference passed to setChartData; null or empty selects the empty drawing.
     */
    private List<PieSlice> slices;

    /**
     * 从中间又上角开始画
     */
    private int startAngle = -90;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run before drawing, because both drawing paths read bounds and labelBounds.
        setDimension(canvas);
        drawPieOrEmpty(canvas);
    }

    private void drawPieOrEmpty(Canvas canvas) {
        if (slices != null && slices.size() > 0) {
            drawPieWithLabels(canvas);
        } else {
            drawEmptyPie(canvas);
        }
    }

    private void drawPieWithLabels(Canvas canvas) {
        if (slices == null || slices.size() <= 0) {
            return;
        }

        Paint brokeLinePaint = getBrokeLinePaint();
        Paint paint = getArcCiclePaint();
        Paint textPaint = createTextPaint(textColor);
        Paint.FontMetricsInt fin = textPaint.getFontMetricsInt();

        float centerX = bounds.centerX();
        float centerY = bounds.centerY();

        Rect r = new Rect();
        textPaint.getTextBounds("A", 0, 1, r);
        int labelHeight = r.height() + 8;
        // Canvas.drawArc angles are degrees growing clockwise from the positive x axis, so each
        // slice starts where the previous one ended.
        float angle = startAngle;

        // A prevCenterAngle of 0 means no label has been placed yet, so the first label is never
        // moved.
        float prevCenterAngle = 0;
        float prevLabelY = 0;
        // Degrees left over for the last slice.
        float sweepWrap = 360;
        for (int i = 0; i < slices.size(); i++) {
            PieSlice slice = slices.get(i);
            float percent = slice.percent.floatValue();
            // Slices that are zero or negative are skipped entirely: they get no arc and no label,
            // and the angle does not advance.
            if (percent <= 0) continue;
            float sweep = percent * 360;

            // Every slice but the last subtracts its sweep, and the last takes whatever remains so
            // that rounding leaves no gap. For example, 0.3, 0.5 and 0.2 give 108, 180 and 360 -
            // 108 - 180 = 72. If the last slice is not positive it was skipped above, so no slice
            // takes the remainder.
            if (i != slices.size() - 1) {
                sweepWrap -= sweep;
            } else {
                sweep = sweepWrap;
            }

            paint.setColor(slice.color);
            canvas.drawArc(bounds, angle, sweep, true, paint);

            /**
             * 下面画标签
             */
            if (showLabels) {
                float chartWidth = bounds.width();
                // Mid-angle of the arc: a start of -90 with a sweep of 108 gives -36.
                float centerAngle = (angle + angle + sweep) / 2;

                Log.w("drawContent", "centerAngle:" + centerAngle);

                float angleCenterX;
                float angleCenterY;
                //计算出圆上一点坐标
                angleCenterX = (float) (centerX + (chartWidth / 2 * Math
                        .cos(centerAngle * Math.PI / 180)));
                angleCenterY = (float) (centerY + (chartWidth / 2 * Math
                        .sin(centerAngle * Math.PI / 180)));

                //计算出标签的坐标
                float textPointPieceX = (float) (centerX + (((chartWidth + 80) / 2) * Math
                        .cos(centerAngle * Math.PI / 180)));
                float textPointPieceY = (float) (centerY + (((chartWidth + 80) / 2) * Math
                        .sin(centerAngle * Math.PI / 180)));
                float textPointY = textPointPieceY;
                float textPointX = textPointPieceX;

                brokeLinePaint.setColor(slice.color);

                boolean rightArea;
                // From -90 up to 90 the mid-angle lies on the right half of the pie. At 90 or more
                // it lies on the left half, where rightArea is true and the text is right-aligned
                // against labelBounds.left.
                if (centerAngle >= 90) {
                    rightArea = true;
                } else {
                    rightArea = false;
                }

                if (prevCenterAngle != 0) {
                    int pieceHeight = labelHeight + 6;
                    // Crossing from the right half to the left half puts the two labels on
                    // opposite sides, so no overlap check is made for that step.
                    if (prevCenterAngle < 90 && centerAngle > 90) {

                    } else {
                        // y1 starts as the gap to the previous label. If that gap is under one
                        // label height plus 6, the new y becomes prevLabelY - pieceHeight on the
                        // left half, where labels climb as angles grow, or prevLabelY +
                        // pieceHeight on the right half, where they descend.
                        float y1 = prevLabelY - textPointY;
                        if (Math.abs(y1) < pieceHeight) {
                            if (rightArea) {
                                y1 = textPointY - (pieceHeight - y1);
                            } else {
                                y1 = textPointY + (pieceHeight + y1);
                            }

                            // k1 is the y-intercept of the line through the rim point and the
                            // anchor, and k2 is its inverse slope. So textPointX = (y1 - k1) * k2
                            // slides the anchor along that same outward line to the new y, keeping
                            // the leader straight.
                            float b1 = textPointX - angleCenterX;
                            float k1 = (angleCenterY * textPointX - textPointY * angleCenterX) / (b1);
                            float k = (y1 - k1);
                            float k2 = (angleCenterX - textPointX) / (angleCenterY - textPointY);
                            textPointX = k2 * k;
                            textPointY = y1;
                        }
                    }
                }

                //绘制标签导线
                canvas.drawLine(angleCenterX, angleCenterY, textPointX, textPointY, brokeLinePaint);
                ChartViewUtil.applyFont(textPaint);
                // Offsets the baseline so the text's vertical centre sits on textPointY.
                float top = textPointY + ((fin.bottom - fin.top) / 2 - fin.bottom);
                int scroeIdx = 2;
                if (rightArea) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawLine(textPointX, textPointY, labelBounds.left, textPointY, brokeLinePaint);
                    textPaint.setColor(textColor);
                    float left = labelBounds.left - 5;
                    // Reading right to left from labelBounds.left - 5, the characters from index 2
                    // on are drawn first. Their measured width plus 5 pixels then sets where the
                    // first two characters end.
                    canvas.drawText(slice.label, scroeIdx, slice.label.length(), left, top, textPaint);
                    textPaint.getTextBounds(slice.label.toString(), 2, slice.label.length(), r);
                    canvas.drawText(slice.label, 0, 2, left - (r.width() + 5), top, textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawLine(textPointX, textPointY, labelBounds.right, textPointY, brokeLinePaint);
                    textPaint.setColor(textColor);
                    float left = labelBounds.right + 5;
                    // Mirror of the left-half case: the first two characters start at
                    // labelBounds.right + 5, and the rest follows after their width plus 5.
                    canvas.drawText(slice.label, 0, scroeIdx, left, top, textPaint);
                    textPaint.getTextBounds(slice.label.toString(), 0, scroeIdx, r);
                    canvas.drawText(slice.label, scroeIdx, slice.label.length(), left + (r.width() + 5), top, textPaint);
                }

                prevLabelY = textPointY;
                prevCenterAngle = centerAngle;
            }
            /**
             * 标签画完了
             */
            // 标签结束
            angle += sweep;
        }

        // The inner disc uses smallCircleColor. On this path the slices form the outer ring, so
        // bigCircleColor is never drawn.
        Paint circlePaint = createCirclePaint(bigCircleColor);
        circlePaint.setColor(smallCircleColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 4, circlePaint);

        if (!TextUtils.isEmpty(centerText)) {
            ChartViewUtil.applyFont(textPaint);
            textPaint.setColor(textColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float centerY1;
            if (TextUtils.isEmpty(centerValue)) {
                // With no value, the title drops half a label height to sit alone near the middle.
                // Otherwise it sits labelHeight / 4 * 2 above centre, using integer math, so a
                // label height of 18 gives 8.
                centerY1 = centerY + labelHeight / 2;
            } else {
                centerY1 = centerY - labelHeight / 4 * 2;
            }
            canvas.drawText(centerText, 0, centerText.length(), centerX, centerY1, textPaint);
        }

        if (!TextUtils.isEmpty(centerValue)) {
            //中圈字体
            Paint holdPaint = getHoldNumberPaint();
            holdPaint.setColor(holdNumberColor);
            // The value's baseline sits labelHeight / 4 * 3 plus 3 dp below centre, under the
            // title.
            canvas.drawText(centerValue, 0, centerValue.length(), centerX, centerY + labelHeight / 4 * 3
                    + ChartUtils.dpToPx(getContext(), 3), holdPaint);
        }
    }

    private Paint createTextPaint(int textColor) {
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ChartUtils.dpToPx(getContext(), 11));
        return textPaint;
    }

    /**
     * Draws a full disc in bigCircleColor with the smaller disc on top, giving a ring with the
     * filled pie's radii, then both centre lines. Unlike the filled path, this path reads
     * centerText and centerValue with no null or empty checks.
     */
    private void drawEmptyPie(Canvas canvas) {
        Paint circlePaint = createCirclePaint(bigCircleColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, circlePaint);
        circlePaint.setColor(smallCircleColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 4, circlePaint);

        float centerX = bounds.centerX();
        float centerY = bounds.centerY();

        Rect r = new Rect();
        Paint textPaint = createTextPaint(textColor);
        textPaint.getTextBounds("A", 0, 1, r);

        int labelHeight = r.height() + 8;

        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int scoreIdx = centerText.length();
        canvas.drawText(centerText, 0, scoreIdx, centerX, centerY - labelHeight / 4 * 2, textPaint);
        canvas.drawText(centerValue, 0, centerValue.length(), centerX, centerY + labelHeight / 4 * 3, textPaint);
    }

    private Paint getArcCiclePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        return paint;
    }

    private Paint getBrokeLinePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        return paint;
    }

    private Paint createCirclePaint(int circleColor) {
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleColor);
        return circlePaint;
    }

    private Paint getHoldNumberPaint() {
        Paint holdNumberPaint = new Paint();
        holdNumberPaint.setColor(textColor);
        holdNumberPaint.setAntiAlias(true);
        holdNumberPaint.setTextSize(ChartUtils.dpToPx(getContext(), 14));
        holdNumberPaint.setTextAlign(Paint.Align.CENTER);
        ChartViewUtil.applyFont(holdNumberPaint);
        return holdNumberPaint;
    }

    /**
     * The radius is a fifth of the clip width, after integer division. A 503 pixel width gives a
     * radius of 100, a 200 pixel pie centred in the clip, and label ends 25 pixels beyond each
     * side. Height plays no part in the size.
     */
    private void setDimension(Canvas canvas) {
        Rect r = new Rect();
        canvas.getClipBounds(r);
        float radius = (float) (r.width() / 5);
        int centerPointX = r.centerX();
        int centerPointY = r.centerY();

        bounds = new RectF(centerPointX - radius, centerPointY - radius, centerPointX + radius, centerPointY + radius);
        labelBounds.left = bounds.left - radius / 4;
        labelBounds.right = bounds.right + radius / 4;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Runs once, from the constructor, so the colours resolve against the theme in effect then. It
     * also hands the context's font size setting to ChartViewUtil before any drawing.
     */
    private void initColors() {
        this.bigCircleColor = ResourceUtils.resolveThemeColor(R.attr.attr_fund_big_circle, getContext().getTheme());
        this.smallCircleColor = ResourceUtils.resolveThemeColor(R.attr.attr_fund_small_circle, getContext().getTheme());

        ChartViewUtil.setFontSize(FontSizeUtil.getFontSize(getContext()));
    }

    /**
     * Only stores the values. A null or empty title or value is skipped on the filled path but not
     * on the empty one.
     */
    public void setCenterText(String title, String value, int valueColor) {
        this.centerText = title;
        this.centerValue = value;
        this.holdNumberColor = valueColor;
    }

    public void setChartData(List<PieSlice> data) {
        this.slices = data;
    }

    public CapitalAssortPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    public CapitalAssortPieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalAssortPieChart(Context context) {
        this(context, null);
    }
}
