/*
 * Draws an intraday price chart and marks change events at the minute they occurred with coloured,
 * boxed labels naming each event's first stock. onDraw first runs the base preparation steps, then
 * drawTopChart fits the price range and scale, draws the line and its fill, and collects a
 * ChangePoint for every price point whose minute matches an event. drawChangeLabels then places
 * labels so they do not overlap, and records each placed one in drawnPoints. onTouchEvent
 * hit-tests taps against those recorded bounds. Both point lists are rebuilt on every draw, so
 * taps use the last drawn layout.
 */
package com.sollenex.android.stockchart.MarketChanges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.util.ChartRangeCalculator;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.List;

public class MarketChangesView extends StockChartView {

    /**
     * Holds only events whose first stock is non-null, as filtered by setChangesData.
     */
    ArrayList<DyNamicData> changesData = new ArrayList<>();

    Paint textPaint;
    Paint linePaint;
    final int auxNum;
    /**
     * Label sizes below are dp values converted to pixels once in the constructor.
     */
    float labelHeight;
    float labelPaddingX;
    float labelGap;
    float labelSpacing;
    float circleRadius;

    public MarketChangesView(Context context) {
        this(context, null);
    }

    public MarketChangesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        auxNum = 1;
        labelHeight = DensityUtil.dpToPx(context, 18f);
        labelPaddingX = DensityUtil.dpToPx(context, 6f);
        labelGap = DensityUtil.dpToPx(context, 5f);
        labelSpacing = DensityUtil.dpToPx(context, 2f);
        circleRadius = DensityUtil.dpToPx(context, 2f);
        textPaint = getPaint();
        textPaint.setTextSize(DensityUtil.dpToPx(context, 10f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = getPaint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measureChart();
        prepareData();
        drawBackground(canvas);
        prepareAxis();
        // Without stock or data only the background is drawn and the overlay is hidden.
        if (stock == null || chartData == null) {
            if (overlayView != null) {
                overlayView.setVisibility(GONE);
            }
        } else {
            if (overlayView != null) {
                overlayView.setMaxY(viewHeight);
            }
            drawTopChart(canvas);
            drawBottomChart(canvas);
        }
    }

    /**
     * Replaces the whole list rather than appending; entries without a non-null first stock are
     * dropped.
     */
    public void setChangesData(List<DyNamicData> changesData) {
        this.changesData.clear();
        for (DyNamicData dyNamicData : changesData) {
            if (dyNamicData != null && dyNamicData.getStocks() != null && dyNamicData.getStocks().size() != 0 && dyNamicData.getStocks().get(0) != null) {
                this.changesData.add(dyNamicData);
            }
        }
    }

    /**
     * anchor is the pixel position of the matching price point; bounds stays null until a label is
     * placed.
     */
    static public class ChangePoint {
        public DyNamicData data;
        public PointF anchor;
        public RectF bounds;

        public ChangePoint(DyNamicData data, PointF anchor) {
            this.data = data;
            this.anchor = anchor;
        }
    }

    ArrayList<ChangePoint> changePoints = new ArrayList<>();
    /**
     * Labels placed in the current draw, used for overlap checks and tap hit-testing.
     */
    ArrayList<ChangePoint> drawnPoints = new ArrayList<>();

    @Override
    protected void drawTopChart(Canvas canvas) {
        changePoints.clear();
        drawnPoints.clear();

        float height = getTopChartHeight();
        // Index 0 holds the range maximum and index 1 the minimum.
        float[] arry = ChartRangeCalculator.calculateRange(timeSharings, stock.getType(), chartData.lastClose, stock, rangeConfig);
        float maxy = arry[0];
        float miny = arry[1];
        // With no symbol, a placeholder range of 10 to 12 around a last close of 11 is used.
        boolean noData = stock.getSymbol() == null;
        if (noData) {
            maxy = 12;
            miny = 10;
            stock.setLastClose(11.0);
        }

        final float lastClose = (float) getLastClose();
        // Skips adjustment when the range collapses onto the last close or is all zero. A flat
        // range is mirrored around the last close: max = min = 10.5 with last close 10 gives miny
        // = 9.5.
        if ((maxy != miny || miny != lastClose) && !(maxy == miny && maxy == 0)) {
            if (maxy == miny) {
                if (lastClose < maxy) {
                    float maxDiff = maxy - lastClose;
                    miny = lastClose - maxDiff;
                } else {
                    float minDiff = lastClose - miny;
                    maxy = lastClose + minDiff;
                }
            }

            // Centres the range on the last close: last close 10, min 9.8, max 10.5 gives range
            // 0.5, so 9.5 to 10.5.
            if (isSymmetricRange()) {
                double maxDiff = Math.abs(miny - lastClose);
                double minDiff = Math.abs(maxy - lastClose);
                double range = Math.max(maxDiff, minDiff);
                miny = (float) (lastClose - range);
                maxy = (float) (lastClose + range);
            }
        } else if (stock.isSuspensionOrExit() && (maxy == miny)) {
            float step = miny * 0.01f;
            miny = miny - step;
            maxy = maxy + step;
        }

        // Pads the range by 1% of the axis step (step 0 is treated as 1), clamps the bottom at 0
        // and derives pixels per price unit.
        float step = ChartFormatUtil.calcStep(maxy, miny);
        if (step == 0) { step = 1; }
        step *= 0.01f;
        chartMax = maxy + step;
        chartMin = miny - step;
        chartMin = chartMin < 0.0D ? 0.0D : chartMin;
        chartRange = chartMax - chartMin;

        chartScale = height / chartRange;
        axisMin = chartMin;
        axisScale = chartScale;

        drawAxisLabels(maxy, miny, chartMin, chartScale, canvas);

        // An all-zero range shows only axis labels.
        if (maxy == miny && maxy == 0) {
            return;
        }
        drawGrid(canvas);
        // In the symmetric case the last close is already the centre, so no base line is drawn.
        if (!isSymmetricRange()) {
            drawBaseLine(canvas, chartMin, chartScale);
        }

        int lineColor = getContext().getResources().getColor(R.color.chart_line_color);
        Paint bgPaint = new Paint();
        bgPaint.setColor(fillColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);

        Path path = new Path();

        float x = this.getChartStartX();
        boolean havePoint = false;
        float lastX = 0;
        float lastY = 0;
        float y = 0;

        // x advances one pointSpacing per entry even without a price, so gaps keep their time
        // position. y = height - (price - chartMin) * scale: height 200, chartMin 9.5, scale 200
        // puts price 10 at y 100.
        for (int i = 0; i < timeSharings.size(); i++) {
            TimeSharing th = timeSharings.get(i);
            if (th.current != null) {
                y = (float) (height - (th.current - chartMin) * chartScale);
                if (!path.isEmpty()) {
                    if (havePoint) {
                        path.lineTo(x, y);
                    } else {
                        path.moveTo(x, y);
                        lastX = x;
                        lastY = y;
                        havePoint = true;
                    }
                } else {
                    path.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    havePoint = true;
                }
                // Each priced point yields at most one ChangePoint, for the first event in list
                // order with the same formatted minute.
                String timeStr = ChartFormatUtil.formatYMDHM(th.timestamp);
                for (DyNamicData changesData : changesData) {
                    if (TextUtils.equals(timeStr, changesData.getYMDHM())) {
                        changePoints.add(new ChangePoint(changesData, new PointF(x, y)));
                        break;
                    }
                }
            }

            x = x + pointSpacing;
        }

        // x of the last entry, where the line ends.
        float startX = x - pointSpacing;

        // Closes the line down to the bottom edge and back to the chart start (or the line's start
        // point when the first entry has no price), so the area under the line is filled.
        Path fillPath = new Path(path);
        fillPath.lineTo(startX, height);
        if (timeSharings.size() > 0 && timeSharings.get(0).current != null) {
            fillPath.lineTo(getChartStartX(), height);
            fillPath.lineTo(getChartStartX(), lastY);
        } else {
            fillPath.lineTo(lastX, height);
            fillPath.lineTo(lastX, lastY);
        }
        canvas.drawPath(fillPath, bgPaint);

        linePaint.setColor(lineColor);
        canvas.drawPath(path, linePaint);

        // Change labels are drawn last so they sit on top of the line and price labels.
        this.drawPriceLabels(maxy, miny, lastClose, canvas);
        this.drawLastPoint(startX, y);
        drawChangeLabels(canvas);
    }

    private void drawChangeLabels(Canvas canvas) {
        // A label is accepted only if it lies wholly inside the view.
        RectF topRect = new RectF(0, 0, viewWidth, viewHeight);

        for (int i = 0; i < changePoints.size(); i++) {
            ChangePoint changePoint = changePoints.get(i);

            if (changePoint == null || changePoint.data == null || changePoint.data.getStocks() == null || changePoint.data.getStocks().size() == 0 || changePoint.data.getStocks().get(0) == null) {
                continue;
            }

            String label = changePoint.data.getStocks().get(0).getName();

            if (TextUtils.isEmpty(label)) {
                continue;
            }

            // a stock is labelled only once
            boolean sameExist = false;
            // Only the first event per first-stock symbol, in time order, gets a label.
            for (ChangePoint drawnPoint : drawnPoints) {
                if (TextUtils.equals(drawnPoint.data.getStocks().get(0).getSymbol(), changePoint.data.getStocks().get(0).getSymbol())) {
                    sameExist = true;
                    break;
                }
            }
            if (sameExist) {
                continue;
            }

            // try above-right, below-right, above-left, then below-left of the point
            PointF anchor = changePoint.anchor;
            // Width is the text width plus horizontal padding on both sides.
            RectF r = new RectF(0, 0, textPaint.measureText(label) + labelPaddingX * 2, labelHeight);

            // Starts with the bottom labelGap above the point, then moves up past each overlapping
            // placed label: bottom 90, overlap top 80, spacing 2 moves it up 12 to bottom 78.
            r.offsetTo(anchor.x, anchor.y - labelGap - labelHeight);
            while (true) {
                RectF overlap = findOverlappingRect(r);
                if (overlap == null) {
                    break;
                }
                r.offset(0, -(r.bottom - overlap.top + labelSpacing));
            }
            // If pushed off the view, the label is tried below the point, moving downward.
            if (topRect.contains(r)) {
                changePoint.bounds = r;
                drawnPoints.add(changePoint);
            } else {
                r.offsetTo(anchor.x, anchor.y + labelGap);
                while (true) {
                    RectF overlap = findOverlappingRect(r);
                    if (overlap == null) {
                        break;
                    }
                    r.offset(0, overlap.bottom - r.top + labelSpacing);
                }
                if (topRect.contains(r)) {
                    changePoint.bounds = r;
                    drawnPoints.add(changePoint);
                } else {
                    // The left-side tries shift the box by its width so its right edge meets the
                    // point.
                    r.offsetTo(anchor.x - r.width(), anchor.y - labelGap - labelHeight);
                    while (true) {
                        RectF overlap = findOverlappingRect(r);
                        if (overlap == null) {
                            break;
                        }
                        r.offset(0, -(r.bottom - overlap.top + labelSpacing));
                    }
                    if (topRect.contains(r)) {
                        changePoint.bounds = r;
                        drawnPoints.add(changePoint);
                    } else {
                        r.offsetTo(anchor.x - r.width(), anchor.y + labelGap);
                        while (true) {
                            RectF overlap = findOverlappingRect(r);
                            if (overlap == null) {
                                break;
                            }
                            r.offset(0, overlap.bottom - r.top + labelSpacing);
                        }
                        if (topRect.contains(r)) {
                            changePoint.bounds = r;
                            drawnPoints.add(changePoint);
                        } else {
                            // With no fitting position the event gets no label and cannot be
                            // tapped.
                            continue;
                        }
                    }
                }
            }

            int lineColor = StockColorHelper.getInstance().resolveColor(changePoint.data.getColor());
            linePaint.setColor(lineColor);
            linePaint.setStyle(Paint.Style.STROKE);
            // A vertical line joins the point to the label's top edge.
            canvas.drawLine(anchor.x, anchor.y, anchor.x, r.top, linePaint);

            canvas.drawRect(r, linePaint);
            // Alpha 20 of 255 gives a faint fill; the next setColor restores full alpha.
            linePaint.setAlpha(20);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(r, linePaint);

            textPaint.setColor(lineColor);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Baseline at centerY minus half of (top + bottom) centres the text vertically in the
            // box.
            int textY = (int) (r.centerY() - fm.top / 2f - fm.bottom / 2f);
            canvas.drawText(label, r.centerX(), textY, textPaint);

            // Dot at the price point in the label colour, filled because textPaint uses FILL.
            canvas.drawCircle(anchor.x, anchor.y, circleRadius, textPaint);
        }
    }

    /**
     * Returns the bounds of the first placed label that intersects r, or null when r is clear.
     */
    private RectF findOverlappingRect(RectF r) {
        for (ChangePoint drawnPoint : drawnPoints) {
            if (RectF.intersects(drawnPoint.bounds, r)) {
                return drawnPoint.bounds;
            }
        }
        return null;
    }

    // ========= click event
    private OnDynamicClickListener clickListener;

    public interface OnDynamicClickListener {
        void onChartClick(View v);
        void onChangeClick(DyNamicData data);
    }

    /**
     * Time of the last ACTION_DOWN; a tap is an up within 300 ms of it, regardless of movement.
     */
    long lastClickTime;

    /**
     * A tap inside a placed label reports that event; any other tap reports a chart click.
     * Returning true for every event keeps the rest of each gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastClickTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long duration = System.currentTimeMillis() - lastClickTime;
                if (duration < 300 && clickListener != null) {
                    for (ChangePoint point : drawnPoints) {
                        if (point.bounds.contains(event.getX(), event.getY())) {
                            clickListener.onChangeClick(point.data);
                            return true;
                        }
                    }
                    clickListener.onChartClick(this);
                }
                break;
        }
        return true;
    }

    public void setOnDynamicClickListener(OnDynamicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public float getTopBottomGap() {
        return 0;
    }

    @Override
    public int getMultiAuxNum() {
        return 1;
    }
}
