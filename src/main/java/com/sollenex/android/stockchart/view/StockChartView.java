package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.sollenex.android.stockchart.model.ChartQuotec;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The intraday (time-sharing) chart: the price and average price minute by minute against the
 * previous close, over the slots of one day ("1d", 241 minutes) or five ("5d"), and one bottom
 * pane (volume or amount bars).
 */
public class StockChartView extends ChartView {

    public static final int DAY_SLOTS = 241;
    private static final List<String> DEFAULT_BOTTOM = Arrays.asList("成交量", "成交额");

    private List<TimeSharing> data = new ArrayList<>();
    private double lastClose = 0;
    private boolean multiDay = false;
    private boolean empty = true;
    private KlineTimeSharingSetting setting;
    private TimeSharingPointView pointView;

    public StockChartView(Context context) {
        this(context, null);
    }

    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        availableBottomIndicators = new ArrayList<>(DEFAULT_BOTTOM);
        bottomIndicators = new ArrayList<>(DEFAULT_BOTTOM);
    }

    public void setData(TimeSharingList list) {
        if (list == null || list.items == null) {
            data = new ArrayList<>();
            empty = true;
        } else {
            data = new ArrayList<>(list.items);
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
        if (quotec == null || data.isEmpty() || quotec.current == 0) {
            return;
        }
        TimeSharing last = data.get(data.size() - 1);
        last.current = quotec.current;
        invalidate();
    }

    public void showEmpty() {
        data = new ArrayList<>();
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
        this.pointView = pointView;
        pointView.setPeriod(period);
    }

    @Override
    public void setPeriod(String period) {
        super.setPeriod(period);
        if (pointView != null) {
            pointView.setPeriod(period);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (pointView != null) {
            pointView.setVisibility(visibility);
        }
    }

    public float getXAtIndex(int index) {
        return getWidth() * (index + 0.5f) / getDataSize();
    }

    @Override
    public int getIndexAtX(float x) {
        int index = (int) (x / Math.max(1f, getWidth()) * getDataSize());
        int last = data.isEmpty() ? 0 : data.size() - 1;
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
        List<String> list = setting == null ? null
                : (stock != null ? setting.getBottomIndicatorList(stock.getType()) : setting.getBottomIndicatorList());
        if (list != null && !list.isEmpty()) {
            availableBottomIndicators = new ArrayList<>(list);
            ArrayList<String> shown = new ArrayList<>(list);
            bottomIndicators = shown;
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

    @Override
    protected int getPaneCount() {
        return simpleMode || bottomIndicators.isEmpty() ? 0 : 1;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        if (empty || data.isEmpty()) {
            return;
        }
        double max = lastClose;
        double min = lastClose;
        for (TimeSharing t : data) {
            if (t.current != null) {
                max = Math.max(max, t.current);
                min = Math.min(min, t.current);
            }
            if (t.avgPrice != null) {
                max = Math.max(max, t.avgPrice);
                min = Math.min(min, t.avgPrice);
            }
        }
        // Symmetric about the previous close, so the middle line is the close.
        double span = Math.max(max - lastClose, lastClose - min);
        if (span == 0) {
            span = lastClose == 0 ? 1 : lastClose * 0.01;
        }
        max = lastClose + span;
        min = lastClose - span;
        float top = 2;
        float bottom = getTopChartHeight() - 2;
        linePaint.setColor(Color.GRAY);
        float yClose = yOf(lastClose, min, max, top, bottom);
        canvas.drawLine(0, yClose, getWidth(), yClose, gridPaint);
        drawPriceLine(canvas, true, min, max, top, bottom, Color.rgb(0x3A, 0x8E, 0xE6));
        drawPriceLine(canvas, false, min, max, top, bottom, Color.rgb(0xE6, 0xA2, 0x3C));
        if (getPaneCount() > 0) {
            drawVolume(canvas, "成交额".equals(bottomIndicators.get(0)));
        }
    }

    private void drawPriceLine(Canvas canvas, boolean price, double min, double max, float top, float bottom, int color) {
        linePaint.setColor(color);
        Float lastX = null;
        float lastY = 0;
        for (int i = 0; i < data.size(); i++) {
            Double value = price ? data.get(i).current : data.get(i).avgPrice;
            if (value == null) {
                lastX = null;
                continue;
            }
            float x = getXAtIndex(i);
            float y = yOf(value, min, max, top, bottom);
            if (lastX != null) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            lastX = x;
            lastY = y;
            if (price && pointView != null && i == data.size() - 1) {
                pointView.setPoint(x, y);
            }
        }
    }

    private void drawVolume(Canvas canvas, boolean amount) {
        float top = paneTop(0);
        float bottom = top + paneHeight;
        canvas.drawText(bottomIndicators.get(0), 4, top - 4, textPaint);
        double max = 0;
        for (TimeSharing t : data) {
            Double v = amount ? t.amount : t.volume;
            if (v != null) {
                max = Math.max(max, v);
            }
        }
        float width = Math.max(1f, (float) getWidth() / getDataSize() - 1);
        double previous = lastClose;
        for (int i = 0; i < data.size(); i++) {
            TimeSharing t = data.get(i);
            Double v = amount ? t.amount : t.volume;
            if (v == null) {
                continue;
            }
            double price = t.current == null ? previous : t.current;
            fillPaint.setColor(price >= previous ? StockColorHelper.getInstance().getRiseColor()
                    : StockColorHelper.getInstance().getFallColor());
            previous = price;
            float x = getXAtIndex(i) - width / 2;
            canvas.drawRect(x, yOf(v, 0, max, top, bottom), x + width, bottom, fillPaint);
        }
    }
}
