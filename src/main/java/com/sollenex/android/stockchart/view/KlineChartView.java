/*
 * Draws candles for a window of the loaded list, from startIndex up to but not including endIndex,
 * with the top indicator's lines over them and one bottom indicator per pane. moveCandles and
 * scroll shift the window, scale resizes it through the shared static zoom, and resetIndex snaps
 * it to the newest candles. A return of 0 from these tells the caller the oldest loaded candle was
 * reached. onDraw fits the window's price range to the top chart and hands lines to drawSeries,
 * where NaN values leave gaps.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmManager;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.LongHuEvent;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.base.preferences.SettingsStorage;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The K-line chart: candles of the window startIndex..endIndex (end exclusive) of the loaded
 * data, oldest first, with the top indicator (moving averages or Bollinger bands) over them and
 * one bottom indicator a pane (volume, amount, MACD, KDJ or RSI). Dragging, stepping and zooming
 * move or resize the window.
 */
public class KlineChartView extends ChartView {

    /** The zoom kept across charts; 1 for the normal candle width. */
    public static float scale = 1;

    /**
     * The top indicators cycled when no setting supplies its own list.
     */
    private static final List<String> DEFAULT_TOP = Arrays.asList("MA", "BOLL");
    /**
     * Sets both the cycle order and the initial pane order. The first two draw bars; the rest come
     * from IndicatorMath.
     */
    private static final List<String> DEFAULT_BOTTOM = Arrays.asList("成交量", "成交额", "MACD", "KDJ", "RSI");
    private static final int[] MA_COLORS = {0xFFE6A23C, 0xFF3A8EE6, 0xFFD63AE6, 0xFF45B649, 0xFF8E44AD, 0xFF16A085, 0xFF7F8C8D};

    private List<KlineData> data = new ArrayList<>();
    private int startIndex = 0;
    private int endIndex = 0;
    private final float baseCandleWidth;
    private final float candleGap;
    /**
     * True limits the chart to one bottom pane, whatever the setting says.
     */
    private boolean small = true;
    private String klineType = "before";
    private String topIndicator = "MA";
    private KlineSetting klineSetting;
    private List<LongHuEvent> exitRightData = new ArrayList<>();
    private boolean priceHidden = false;

    public KlineChartView(Context context) {
        this(context, null);
    }

    public KlineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels converted from dp; the candle width drawn is also multiplied by the static scale.
        baseCandleWidth = DensityUtil.dp2px(context, 6);
        candleGap = DensityUtil.dp2px(context, 2);
        availableBottomIndicators = new ArrayList<>(DEFAULT_BOTTOM);
        bottomIndicators = new ArrayList<>(DEFAULT_BOTTOM);
    }

    // ---- data and window ----

    public void setData(List<KlineData> data) {
        this.data = data == null ? new ArrayList<KlineData>() : data;
        // A window that is unset or past the new list's end is replaced by the newest candles.
        // Otherwise the same indices are kept even though the list changed.
        if (endIndex <= 0 || endIndex > this.data.size()) {
            resetIndex();
        }
    }

    public List<KlineData> getData() {
        return data;
    }

    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    /** The candles in the window. */
    public List<KlineData> getShowData() {
        if (!hasData()) {
            return new ArrayList<>();
        }
        // Both ends are clamped so a stale window cannot throw. With 50 candles, start 60 and end
        // 80 give end 50, start 50 and an empty list.
        int end = Math.min(endIndex, data.size());
        int start = Math.max(0, Math.min(startIndex, end));
        return data.subList(start, end);
    }

    /** The window's candle at index (clamped into the window); null with no data. */
    public KlineData getKlineData(int index) {
        List<KlineData> show = getShowData();
        if (show.isEmpty()) {
            return null;
        }
        // Out-of-range indices clamp to the first or last shown candle, so a touch past the last
        // candle reads that candle.
        return show.get(Math.max(0, Math.min(index, show.size() - 1)));
    }

    /** The candle index places after the window's start (negative: before it); null outside the data. */
    public KlineData getDataAt(int index) {
        // Unlike getKlineData, this is not clamped to the window and answers null past either end
        // of the data.
        int at = startIndex + index;
        return data == null || at < 0 || at >= data.size() ? null : data.get(at);
    }

    public KlineData getVolumeData(int index) {
        return getKlineData(index);
    }

    /** The window shows the newest candles. */
    public void resetIndex() {
        endIndex = data == null ? 0 : data.size();
        // With 200 candles and 60 fitting the width, the window becomes 140..200.
        startIndex = Math.max(0, endIndex - getCandleCount());
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getMaxIndex() {
        return data == null ? 0 : data.size();
    }

    public float getCandleWidth() {
        return baseCandleWidth * scale;
    }

    public float getCandleGap() {
        return candleGap;
    }

    /** How many candles fit the width. */
    public int calculateCandleCount(int width) {
        // Each candle takes its width plus the gap. With 6 px candles, a 2 px gap, scale 1 and
        // width 1080, 135 fit; the answer is at least 1 even for a zero width.
        return Math.max(1, (int) (width / (getCandleWidth() + candleGap)));
    }

    public int getCandleCount() {
        // Before the first layout the view width is 0, so the display width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return calculateCandleCount(width);
    }

    /**
     * Moves the window by step candles (negative: older); answers how far it moved, 0 when it
     * is at the oldest candle already and older ones are needed.
     */
    public int moveCandles(int step) {
        if (!hasData()) {
            return 0;
        }
        int count = endIndex - startIndex;
        // The count is kept and the start clamped to [0, size - count]. With 100 candles, window
        // 20..50 and step -30, the start becomes 0 and the shift is -20.
        int start = Math.max(0, Math.min(startIndex + step, data.size() - count));
        int shift = start - startIndex;
        startIndex = start;
        endIndex = start + count;
        invalidate();
        return shift;
    }

    /** Moves the window by dx pixels (positive: older); 0 when it can't move further back. */
    public int scroll(float dx) {
        // A positive dx (finger moving right) shows older candles, hence the minus. dx 20 with an
        // 8 px step rounds to 3 candles back.
        int step = -Math.round(dx / (getCandleWidth() + candleGap));
        if (step == 0) {
            // Movement under half a candle moves nothing but still answers 1, unless the window is
            // already at the start.
            return startIndex == 0 ? 0 : 1;
        }
        int shift = moveCandles(step);
        // A backward move that ends at index 0 answers 0 so the caller can load older candles. A
        // forward move that changed nothing still answers 1.
        return step < 0 && startIndex == 0 ? 0 : (shift == 0 ? 1 : shift);
    }

    /**
     * Zooms by factor, keeping the newest candle of the window; 0 when the wider window needs
     * more candles than are loaded.
     */
    public int scale(float factor) {
        // The zoom is clamped to 0.3..4 and, being static, applies to every K-line chart.
        float next = Math.max(0.3f, Math.min(4f, scale * factor));
        scale = next;
        int count = getCandleCount();
        int end = endIndex <= 0 ? getMaxIndex() : endIndex;
        // The end stays put and the start is recomputed. With end 100 and 120 candles now fitting,
        // the start clamps to 0 and the answer is 0, because 20 more candles are wanted.
        startIndex = Math.max(0, end - count);
        endIndex = end;
        invalidate();
        return end - count < 0 ? 0 : 1;
    }

    /** The window's index of the candle under x. */
    @Override
    public int getIndexAtX(float x) {
        // Counts whole steps from the left edge, so an x in the gap after a candle still maps to
        // that candle.
        int index = (int) (x / (getCandleWidth() + candleGap));
        int size = getShowData().size();
        return Math.max(0, Math.min(index, size - 1));
    }

    public int getKlineIndex(float x) {
        return getIndexAtX(x);
    }

    // ---- settings ----

    public void setIsSmall(boolean small) {
        this.small = small;
    }

    public void setKlineType(String klineType) {
        this.klineType = klineType;
    }

    public String getKlineType() {
        return klineType;
    }

    /** The adjustment type chosen in the K-line settings ("before" unless chosen). */
    public String getKeyKlineType() {
        return SnowballPreferences.getString(getContext(), "key_kline_type", "before");
    }

    public void setKlineSetting(KlineSetting setting) {
        this.klineSetting = setting;
        // Only a non-empty list replaces the cycle order; a null setting keeps the previous order.
        if (setting != null && setting.getBottomIndicatorList() != null && !setting.getBottomIndicatorList().isEmpty()) {
            availableBottomIndicators = new ArrayList<>(setting.getBottomIndicatorList());
        }
    }

    public KlineSetting getKlineSetting() {
        return klineSetting;
    }

    public void applyKlineSetting(KlineSetting setting, String topIndicator) {
        setKlineSetting(setting);
        // An unknown top indicator falls back to the first in the list.
        if (hasTopIndicator(topIndicator)) {
            this.topIndicator = topIndicator;
        } else if (!getTopIndicators().isEmpty()) {
            this.topIndicator = getTopIndicators().get(0);
        }
        invalidate();
    }

    /** Re-reads the settings the chart draws with. */
    public void reloadSetting() {
        // onDraw reads the K-line style from SettingsStorage on every draw, so a redraw is enough.
        invalidate();
    }

    /** Drops the window so the next data shows the newest candles. */
    public void reloadData() {
        // An end of 0 makes the next setData see an unset window and call resetIndex.
        endIndex = 0;
        startIndex = 0;
        invalidate();
    }

    private List<String> getTopIndicators() {
        if (klineSetting != null && klineSetting.getTopIndicatorList() != null) {
            return klineSetting.getTopIndicatorList();
        }
        return DEFAULT_TOP;
    }

    public void setTopIndicator(String topIndicator) {
        this.topIndicator = topIndicator;
        invalidate();
    }

    public String getTopIndicator() {
        return topIndicator;
    }

    public boolean hasTopIndicator(String name) {
        return name != null && getTopIndicators().contains(name);
    }

    public boolean isTopIndicator(String name) {
        return hasTopIndicator(name);
    }

    /** Shows the next top indicator and answers its name. */
    public String nextTopIndicator() {
        List<String> tops = getTopIndicators();
        if (tops.isEmpty()) {
            return topIndicator;
        }
        int at = tops.indexOf(topIndicator);
        // A current indicator missing from the list has index -1, so the cycle restarts at the
        // first entry.
        topIndicator = tops.get((at + 1) % tops.size());
        invalidate();
        return topIndicator;
    }

    /** The charts stacked: the main one and its panes, as chosen in the settings. */
    public int getMultiAuxNum() {
        // getPaneCount subtracts the main chart again, leaving the selected count as the number of
        // panes.
        return AlgorithmManager.getInstance().getSelectedAux(getContext()) + 1;
    }

    @Override
    protected int getPaneCount() {
        // Never more panes than indicators, and at most one on a small chart.
        return Math.min(bottomIndicators.size(), small ? 1 : getMultiAuxNum() - 1);
    }

    public void setExitRightData(List<LongHuEvent> events) {
        exitRightData = events == null ? new ArrayList<LongHuEvent>() : events;
    }

    public boolean isPriceHidden() {
        return priceHidden;
    }

    public void setPriceHidden(boolean priceHidden) {
        this.priceHidden = priceHidden;
        invalidate();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        List<KlineData> show = getShowData();
        if (show.isEmpty()) {
            return;
        }
        // The range covers every high and low in the window, plus the bands when BOLL is shown, so
        // the bands stay inside the top chart.
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (KlineData k : show) {
            max = Math.max(max, k.high);
            min = Math.min(min, k.low);
            if ("BOLL".equals(topIndicator) && k.ub != null) {
                max = Math.max(max, k.ub);
                min = Math.min(min, k.lb);
            }
        }
        // The top margin is one text line, and the bottom sits 2 px above the pane area.
        float top = textPaint.getTextSize();
        float bottom = getTopChartHeight() - 2;
        float step = getCandleWidth() + candleGap;
        // Style 0 draws rising candles as outlines; falling candles are always filled.
        boolean hollow = SettingsStorage.getKlineStyle(0) == 0;
        StockColorHelper colors = StockColorHelper.getInstance();
        for (int i = 0; i < show.size(); i++) {
            KlineData k = show.get(i);
            float left = i * step;
            float center = left + getCandleWidth() / 2;
            boolean rise = k.close >= k.open;
            int color = rise ? colors.getRiseColor() : colors.getFallColor();
            linePaint.setColor(color);
            fillPaint.setColor(color);
            float yOpen = yOf(k.open, min, max, top, bottom);
            float yClose = yOf(k.close, min, max, top, bottom);
            canvas.drawLine(center, yOf(k.high, min, max, top, bottom), center, Math.min(yOpen, yClose), linePaint);
            canvas.drawLine(center, Math.max(yOpen, yClose), center, yOf(k.low, min, max, top, bottom), linePaint);
            float bodyTop = Math.min(yOpen, yClose);
            // A body is at least 1 px tall, so an open equal to the close still shows as a line.
            float bodyBottom = Math.max(Math.max(yOpen, yClose), bodyTop + 1);
            if (rise && hollow) {
                canvas.drawRect(left, bodyTop, left + getCandleWidth(), bodyBottom, linePaint);
            } else {
                canvas.drawRect(left, bodyTop, left + getCandleWidth(), bodyBottom, fillPaint);
            }
            for (LongHuEvent event : exitRightData) {
                if (sameDay(event.timestamp, k.timestamp)) {
                    textPaint.setColor(Color.rgb(0x3A, 0x8E, 0xE6));
                    canvas.drawText("E", left, bottom, textPaint);
                    textPaint.setColor(Color.GRAY);
                }
            }
        }
        drawTopIndicator(canvas, show, min, max, top, bottom, step);
        for (int pane = 0; pane < getPaneCount(); pane++) {
            drawPane(canvas, pane, bottomIndicators.get(pane), show, step);
        }
    }

    private static boolean sameDay(long a, long b) {
        // Dividing milliseconds by one day counts whole days in UTC, not local time.
        return a / 86400000L == b / 86400000L;
    }

    private void drawTopIndicator(Canvas canvas, List<KlineData> show, double min, double max, float top, float bottom, float step) {
        if ("BOLL".equals(topIndicator)) {
            // Numbers 8, 9 and 10 select ub, md and lb in field.
            drawLine(canvas, show, 8, min, max, top, bottom, step, MA_COLORS[0]);
            drawLine(canvas, show, 9, min, max, top, bottom, step, MA_COLORS[1]);
            drawLine(canvas, show, 10, min, max, top, bottom, step, MA_COLORS[2]);
        } else if ("MA".equals(topIndicator)) {
            for (int m = 1; m <= 7; m++) {
                drawLine(canvas, show, m, min, max, top, bottom, step, MA_COLORS[m - 1]);
            }
        }
    }

    private static Double field(KlineData k, int which) {
        switch (which) {
            case 1: return k.ma1;
            case 2: return k.ma2;
            case 3: return k.ma3;
            case 4: return k.ma4;
            case 5: return k.ma5;
            case 6: return k.ma6;
            case 7: return k.ma7;
            case 8: return k.ub;
            case 9: return k.md;
            // Any number outside 1 to 9 reads lb.
            default: return k.lb;
        }
    }

    private void drawLine(Canvas canvas, List<KlineData> show, int which, double min, double max, float top, float bottom, float step, int color) {
        double[] values = new double[show.size()];
        for (int i = 0; i < values.length; i++) {
            Double value = field(show.get(i), which);
            // A missing value becomes NaN, which drawSeries leaves as a gap.
            values[i] = value == null ? Double.NaN : value;
        }
        drawSeries(canvas, values, 0, values.length, min, max, top, bottom, step, color);
    }

    /** Joins values[offset..offset+count) candle by candle; a NaN leaves a gap. */
    private void drawSeries(Canvas canvas, double[] values, int offset, int count, double min, double max,
                            float top, float bottom, float step, int color) {
        linePaint.setColor(color);
        // Null means there is no previous point to join, either at the start or after a NaN.
        Float lastX = null;
        float lastY = 0;
        for (int i = 0; i < count; i++) {
            double v = values[offset + i];
            if (Double.isNaN(v)) {
                lastX = null;
                continue;
            }
            // i counts from the window start, so x lines up with the candle drawn at the same
            // position.
            float x = i * step + getCandleWidth() / 2;
            float y = yOf(v, min, max, top, bottom);
            if (lastX != null) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            lastX = x;
            lastY = y;
        }
    }

    private void drawPane(Canvas canvas, int pane, String indicator, List<KlineData> show, float step) {
        float top = paneTop(pane);
        float bottom = top + paneHeight;
        canvas.drawText(indicator, 4, top - 4, textPaint);
        // The window's first index in the full list, clamped as in getShowData, used to read the
        // computed lines at the shown candles.
        int offset = Math.max(0, Math.min(startIndex, Math.min(endIndex, data.size())));
        if ("成交量".equals(indicator) || "成交额".equals(indicator)) {
            boolean amount = "成交额".equals(indicator);
            // Bars scale from 0 to the window's largest value. When every value is 0, yOf puts
            // them at half height.
            double max = 0;
            for (KlineData k : show) {
                max = Math.max(max, amount ? k.amount : k.volume);
            }
            for (int i = 0; i < show.size(); i++) {
                KlineData k = show.get(i);
                fillPaint.setColor(k.close >= k.open ? StockColorHelper.getInstance().getRiseColor() : StockColorHelper.getInstance().getFallColor());
                float y = yOf(amount ? k.amount : k.volume, 0, max, top, bottom);
                canvas.drawRect(i * step, y, i * step + getCandleWidth(), bottom, fillPaint);
            }
            return;
        }
        // Lines are computed over all loaded candles on each draw, so the averages include candles
        // before the window. An unknown name answers null and leaves only the pane's title.
        double[][] lines = IndicatorMath.compute(indicator, data);
        if (lines == null) {
            return;
        }
        // NaN entries are skipped, so the undefined start of RSI does not flatten the scale.
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (double[] line : lines) {
            for (int i = 0; i < show.size(); i++) {
                double v = line[offset + i];
                if (!Double.isNaN(v)) {
                    max = Math.max(max, v);
                    min = Math.min(min, v);
                }
            }
        }
        for (int l = 0; l < lines.length; l++) {
            drawSeries(canvas, lines[l], offset, show.size(), min, max, top, bottom, step, MA_COLORS[l % MA_COLORS.length]);
        }
    }

}
