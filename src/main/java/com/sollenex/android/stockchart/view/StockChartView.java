/*
 * Renders the intraday chart of one stock: setData copies the point list and keeps the list object
 * for the frame, setChartQuotec moves the newest price, and the axis and indicator setters change
 * the layout. onDraw runs the protected steps in a fixed order: measure, take the data,
 * background, axis, then the top and bottom charts, or only the grid when there is no stock, list
 * or point. The top chart sets chartMin and chartScale, which the price lines, the last point and
 * the next frame's prepareAxis read. The optional TimeSharingPointView shares this view's period
 * and visibility and gets the newest point's position on each frame.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.ChartRangeCalculator;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The intraday (time-sharing) chart: the price and average price minute by minute against the
 * previous close, over the slots of one day ("1d", 241 minutes) or five ("5d"), and one bottom
 * pane (volume or amount bars). A frame is drawn in steps that a subclass may replace: measure,
 * take the data, background, axis, the top chart (range, labels, grid, lines, last point) and
 * the bottom chart.
 */
public class StockChartView extends ChartView {

    /**
     * 241 per day; getDataSize answers 5 × 241 = 1205 for the five-day axis.
     */
    public static final int DAY_SLOTS = 241;
    private static final List<String> DEFAULT_BOTTOM = Arrays.asList("成交量", "成交额");

    private List<TimeSharing> data = new ArrayList<>();
    /**
     * Kept from the last non-null list; a list with no previous close sets it to 0, which turns
     * off the symmetric range and the percent labels.
     */
    private double lastClose = 0;
    /**
     * Set by showMultiDayAxis; like a "5d" period, it widens the axis to five days.
     */
    private boolean multiDay = false;
    private boolean empty = true;
    private KlineTimeSharingSetting setting;

    // ---- drawing state of the current frame ----
    protected TimeSharingList chartData;
    protected List<TimeSharing> timeSharings = new ArrayList<>();
    protected TimeSharingPointView overlayView;
    protected ChartRangeCalculator.RangeConfig rangeConfig = new ChartRangeCalculator.RangeConfig();
    protected float viewWidth;
    protected float viewHeight;
    protected float pointSpacing;
    protected double chartMax;
    protected double chartMin;
    protected double chartRange;
    protected double chartScale;
    protected double axisMin;
    protected double axisScale;
    /**
     * A colour with alpha in its top byte.
     */
    protected int fillColor = 0x1A3A8EE6;
    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StockChartView(Context context) {
        this(context, null);
    }

    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        availableBottomIndicators = new ArrayList<>(DEFAULT_BOTTOM);
        bottomIndicators = new ArrayList<>(DEFAULT_BOTTOM);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.GRAY);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
    }

    public void setData(TimeSharingList list) {
        if (list == null || list.items == null) {
            data = new ArrayList<>();
            chartData = null;
            empty = true;
        } else {
            // Only the list is copied; its elements are the same objects as in list.items.
            data = new ArrayList<>(list.items);
            chartData = list;
            lastClose = list.lastClose == null ? 0 : list.lastClose;
            empty = data.isEmpty();
        }
        invalidate();
    }

    public List<TimeSharing> getData() {
        return data;
    }

    /** The slots of the chart: one day's minutes, five times that for "5d". */
    public int getDataSize() {
        return multiDay || "5d".equals(period) ? DAY_SLOTS * 5 : DAY_SLOTS;
    }

    public double getLastClose() {
        return lastClose;
    }

    /** The live price goes on the newest point. */
    public void setChartQuotec(ChartQuotec quotec) {
        // A zero or missing quote, or an empty chart, leaves the data untouched.
        if (quotec == null || data.isEmpty() || quotec.current == 0) {
            return;
        }
        TimeSharing last = data.get(data.size() - 1);
        // Changes the shared element in place, so the list that was passed to setData sees the new
        // price too.
        last.current = quotec.current;
        invalidate();
    }

    public void showEmpty() {
        data = new ArrayList<>();
        chartData = null;
        empty = true;
        invalidate();
    }

    public boolean isEmpty() {
        return empty;
    }

    public void showMultiDayAxis() {
        multiDay = true;
        invalidate();
    }

    public void showSingleDayAxis() {
        multiDay = false;
        invalidate();
    }

    /** Back to the unpressed chart. */
    public void resetState() {
        invalidate();
    }

    public void setPointView(TimeSharingPointView pointView) {
        this.overlayView = pointView;
        // Called with a null view, this throws here.
        pointView.setPeriod(period);
    }

    @Override
    public void setPeriod(String period) {
        super.setPeriod(period);
        if (overlayView != null) {
            overlayView.setPeriod(period);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (overlayView != null) {
            overlayView.setVisibility(visibility);
        }
    }

    public float getXAtIndex(int index) {
        float width = getWidth() - getChartStartX();
        // Places each slot at its centre: with a width of 482 and 241 slots, index 0 maps to x = 1
        // and index 10 to 482·10.5/241 = 21.
        return getChartStartX() + width * (index + 0.5f) / getDataSize();
    }

    @Override
    public int getIndexAtX(float x) {
        // Reverses getXAtIndex and truncates: x = 21 gives 21/482·241 = 10.5, so index 10.
        // Math.max keeps the divisor at least 1 before layout.
        int index = (int) ((x - getChartStartX()) / Math.max(1f, getWidth() - getChartStartX()) * getDataSize());
        int last = data.isEmpty() ? 0 : data.size() - 1;
        // Clamped to the points held: a press right of the newest minute answers the newest point,
        // and empty data answers 0.
        return Math.max(0, Math.min(index, last));
    }

    /** The first point that has a price, 0 when none has. */
    public int getFirstNotNullIndex() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).current != null) {
                return i;
            }
        }
        return 0;
    }

    // ---- indicators ----

    public void applyTimeSharingSetting(KlineTimeSharingSetting setting) {
        this.setting = setting;
        // With a stock set, the list for its type is used; if there is none or it is empty, the
        // current indicators stay as they are.
        List<String> list = setting == null ? null
                : (stock != null ? setting.getBottomIndicatorList(stock.getType()) : setting.getBottomIndicatorList());
        if (list != null && !list.isEmpty()) {
            availableBottomIndicators = new ArrayList<>(list);
            bottomIndicators = new ArrayList<>(list);
        }
        invalidate();
    }

    public KlineTimeSharingSetting getKlineSetting() {
        return setting;
    }

    /** The titles of the bottom panes in slot order. */
    public ArrayList<String> getIndicatorLabelTitle() {
        return new ArrayList<>(bottomIndicators);
    }

    public void reloadSetting() {
        invalidate();
    }

    /** The charts stacked: the price chart and its volume pane. */
    public int getMultiAuxNum() {
        return 2;
    }

    @Override
    protected int getPaneCount() {
        // 2 − 1 = 1 pane by default; simple mode or an empty indicator list gives none, and
        // drawBottomChart then returns at once.
        return simpleMode || bottomIndicators.isEmpty() ? 0 : Math.max(0, getMultiAuxNum() - 1);
    }

    /** Whether the price range is centred on the previous close. */
    protected boolean isSymmetricRange() {
        return true;
    }

    protected float getChartStartX() {
        return 0;
    }

    protected Paint getPaint() {
        // A new Paint with the text size only, so a caller can change it without touching
        // textPaint.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textPaint.getTextSize());
        return paint;
    }

    // ---- drawing steps ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureChart();
        prepareData();
        drawBackground(canvas);
        // Runs before drawTopChart, so until that sets the range, the axis holds the values left
        // by the previous frame.
        prepareAxis();
        if (stock == null || chartData == null || empty) {
            if (overlayView != null) {
                // (−1, −1) is what an empty chart passes to the point view in place of a real
                // point.
                overlayView.setPoint(-1, -1);
            }
            drawGrid(canvas);
            return;
        }
        if (overlayView != null) {
            overlayView.setMaxY(viewHeight);
        }
        drawTopChart(canvas);
        drawBottomChart(canvas);
    }

    protected void measureChart() {
        viewWidth = getWidth();
        viewHeight = getTopChartHeight();
        // The width of one slot; drawBottomChart uses it for the bar width.
        pointSpacing = (viewWidth - getChartStartX()) / getDataSize();
    }

    protected void prepareData() {
        timeSharings = empty ? new ArrayList<TimeSharing>() : data;
    }

    protected void drawBackground(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, gridPaint);
    }

    /** The axis starts where the last frame's range started until the top chart sets it. */
    protected void prepareAxis() {
        axisMin = chartMin;
        axisScale = chartScale;
    }

    /** Range around the previous close, axis labels, grid, close line, price and average lines. */
    protected void drawTopChart(Canvas canvas) {
        float height = getTopChartHeight();
        float[] range = ChartRangeCalculator.calculateRange(timeSharings, stock.getType(), chartData.lastClose, stock, rangeConfig);
        float maxy = range[0];
        float miny = range[1];
        float close = (float) lastClose;
        if (isSymmetricRange() && close > 0) {
            // Centres the range on the previous close using the larger side: close 10, high 10.3
            // and low 9.8 give a span of 0.3, so 9.7 to 10.3.
            double span = Math.max(Math.abs(maxy - close), Math.abs(close - miny));
            if (span == 0) {
                // A flat day with close 10 gets 1% each way, 9.9 to 10.1, so the range is never
                // zero.
                span = close * 0.01;
            }
            maxy = (float) (close + span);
            miny = (float) (close - span);
        } else if (maxy == miny) {
            // Without a previous close, a flat range is widened by 1 each way.
            maxy += 1;
            miny -= 1;
        }
        chartMax = maxy;
        // The bottom never goes below zero, and the range is kept positive so the scale is never
        // divided by zero.
        chartMin = Math.max(0, miny);
        chartRange = Math.max(1e-9, chartMax - chartMin);
        // Pixels per price unit: a height of 300 over 0.6 gives 500, so price 10 against a minimum
        // of 9.7 maps to y = 300 − 0.3·500 = 150.
        chartScale = height / chartRange;
        axisMin = chartMin;
        axisScale = chartScale;

        drawGrid(canvas);
        drawAxisLabels(maxy, miny, chartMin, chartScale, canvas);
        drawBaseLine(canvas, chartMin, chartScale);
        // The price line's end is the newest point with a price, the same point lastPriced finds,
        // so the dot sits on the line's end.
        float lastX = drawPriceLine(canvas, true, height, Color.rgb(0x3A, 0x8E, 0xE6));
        drawPriceLine(canvas, false, height, Color.rgb(0xE6, 0xA2, 0x3C));
        drawPriceLabels(maxy, miny, close, canvas);
        TimeSharing last = lastPriced();
        if (last != null) {
            drawLastPoint(lastX, (float) (height - (last.current - chartMin) * chartScale));
        }
    }

    private TimeSharing lastPriced() {
        for (int i = timeSharings.size() - 1; i >= 0; i--) {
            if (timeSharings.get(i).current != null) {
                return timeSharings.get(i);
            }
        }
        return null;
    }

    /** Draws the price (or average) line; answers the x of its last point. */
    private float drawPriceLine(Canvas canvas, boolean price, float height, int color) {
        linePaint.setColor(color);
        Float lastX = null;
        float lastY = 0;
        float endX = getChartStartX();
        for (int i = 0; i < timeSharings.size(); i++) {
            Double value = price ? timeSharings.get(i).current : timeSharings.get(i).avgPrice;
            // A missing value is skipped without breaking the line: the next value joins the last
            // one drawn across the gap. Averages of zero or less are skipped too.
            if (value == null || (!price && value <= 0)) {
                continue;
            }
            float x = getXAtIndex(i);
            float y = (float) (height - (value - chartMin) * chartScale);
            if (lastX != null) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            lastX = x;
            lastY = y;
            endX = x;
        }
        // With no point drawn, it answers the chart's left edge.
        return endX;
    }

    /** The highest and lowest price at the left edge. */
    protected void drawAxisLabels(float maxy, float miny, double chartMin, double chartScale, Canvas canvas) {
        double tick = stock == null ? 0.01 : stock.getTickSize();
        float height = getTopChartHeight();
        // Colours each label by its sign against the previous close, through the shared colour
        // helper, then sets the paint back to gray.
        textPaint.setColor(StockColorHelper.getInstance().getColor((double) (maxy - (float) lastClose)));
        canvas.drawText(ChartFormatUtil.formatPrice(tick, maxy), 2, textPaint.getTextSize(), textPaint);
        textPaint.setColor(StockColorHelper.getInstance().getColor((double) (miny - (float) lastClose)));
        canvas.drawText(ChartFormatUtil.formatPrice(tick, miny), 2, (float) (height - (miny - chartMin) * chartScale) - 2, textPaint);
        textPaint.setColor(Color.GRAY);
    }

    /** The dashed previous-close line. */
    protected void drawBaseLine(Canvas canvas, double chartMin, double chartScale) {
        float y = (float) (getTopChartHeight() - (lastClose - chartMin) * chartScale);
        canvas.drawLine(getChartStartX(), y, getWidth(), y, dashPaint);
    }

    /** The change in percent of the highest and lowest price at the right edge. */
    protected void drawPriceLabels(float maxy, float miny, float lastClose, Canvas canvas) {
        if (lastClose <= 0) {
            return;
        }
        float height = getTopChartHeight();
        // Percent against the previous close: high 10.3 on close 10 gives (10.3 − 10)/10·100 = 3.
        String up = ChartFormatUtil.formatDecimal((maxy - lastClose) / lastClose * 100, 2) + "%";
        String down = ChartFormatUtil.formatDecimal((miny - lastClose) / lastClose * 100, 2) + "%";
        textPaint.setColor(StockColorHelper.getInstance().getColor((double) (maxy - lastClose)));
        canvas.drawText(up, getWidth() - textPaint.measureText(up) - 2, textPaint.getTextSize(), textPaint);
        textPaint.setColor(StockColorHelper.getInstance().getColor((double) (miny - lastClose)));
        canvas.drawText(down, getWidth() - textPaint.measureText(down) - 2, height - 2, textPaint);
        textPaint.setColor(Color.GRAY);
    }

    /** Puts the pulsing dot on the newest price. */
    protected void drawLastPoint(float x, float y) {
        if (overlayView != null) {
            overlayView.setPoint(x, y);
        }
    }

    /** The volume or amount bars of the bottom pane. */
    protected void drawBottomChart(Canvas canvas) {
        if (getPaneCount() == 0) {
            return;
        }
        // The bars show the amount field only when the first title is "成交额"; any other title shows
        // volume.
        boolean amount = "成交额".equals(bottomIndicators.get(0));
        float top = paneTop(0);
        float bottom = top + paneHeight;
        canvas.drawText(bottomIndicators.get(0), 4, top - 4, textPaint);
        // The pane scales to the largest value shown; with none, max stays 0.
        double max = 0;
        for (TimeSharing t : timeSharings) {
            Double v = amount ? t.amount : t.volume;
            if (v != null) {
                max = Math.max(max, v);
            }
        }
        // Leaves a one-pixel gap between bars, but never less than one pixel wide: spacing 2 gives
        // width 1.
        float width = Math.max(1f, pointSpacing - 1);
        double previous = lastClose;
        for (int i = 0; i < timeSharings.size(); i++) {
            TimeSharing t = timeSharings.get(i);
            Double v = amount ? t.amount : t.volume;
            if (v == null) {
                continue;
            }
            // A minute with no price takes the price before it and so counts as a rise. The first
            // bar compares against the previous close.
            double price = t.current == null ? previous : t.current;
            fillPaint.setColor(price >= previous ? StockColorHelper.getInstance().getRiseColor()
                    : StockColorHelper.getInstance().getFallColor());
            previous = price;
            float x = getXAtIndex(i) - width / 2;
            canvas.drawRect(x, yOf(v, 0, max, top, bottom), x + width, bottom, fillPaint);
        }
    }
}
