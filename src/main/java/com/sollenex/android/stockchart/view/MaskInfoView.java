/*
 * Draws the press overlay above whichever chart chartType selects (2 picks the K-line view, any
 * other value the intraday view) and records the boxes of the bottom-pane labels as it draws them.
 * The host pushes the charts, stock, press flag and press coordinates through the setters, then
 * calls refresh, which reports the press state to the listener and schedules onDraw. onDraw draws
 * the labels first, unless in simple mode, then the crosshair and price only while pressed with a
 * stock set.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.android.stockchart.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over a chart: the cross lines at the pressed point with its price, and the label of
 * each bottom pane with the pressed (or newest) value; the labels' boxes are where a tap opens
 * that pane's indicator menu. chartType 1 is the intraday chart, 2 the K-line.
 */
public class MaskInfoView extends View {

    public interface OnLongPressValueUpdateListener {
        void onPressValueChanged(boolean pressed, int selectedTagVisibility);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt on every frame, one box per drawn label, in pane order, so a box's index matches its
     * pane's index.
     */
    private final ArrayList<RectF> labelRects = new ArrayList<>();
    private KlineChartView klineChartView;
    private StockChartView stockChartView;
    private OnLongPressValueUpdateListener listener;
    private ChartStock stock;
    private String period;
    /**
     * Starts as 1, so the intraday chart is used until setChartType(2) is called.
     */
    private int chartType = 1;
    private boolean simpleMode;
    private boolean onPress;
    private boolean actionMove;
    /**
     * In this view's coordinates; for the K-line chart it only picks the candle, and the vertical
     * line snaps to that candle's centre.
     */
    private float pressEventX;
    private float pressEventY;

    public MaskInfoView(Context context) {
        this(context, null);
    }

    public MaskInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(1);
        ChartViewUtil.setupPaint(textPaint);
        textPaint.setColor(Color.DKGRAY);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.LTGRAY);
    }

    public void setKlineChartView(KlineChartView view) {
        klineChartView = view;
    }

    public void setStockChartView(StockChartView view) {
        stockChartView = view;
    }

    public void setOnLongPressValueUpdateListener(OnLongPressValueUpdateListener listener) {
        this.listener = listener;
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public void setIsOnPress(boolean onPress) {
        this.onPress = onPress;
        // Releasing the press also ends any step-button move, so the next press starts as a finger
        // press.
        if (!onPress) {
            actionMove = false;
        }
    }

    public boolean isOnPress() {
        return onPress;
    }

    /** The press moved by the step buttons rather than the finger. */
    public void setActionMove(boolean actionMove) {
        this.actionMove = actionMove;
    }

    public void setPressEventX(float x) {
        pressEventX = x;
    }

    public float getPressEventX() {
        return pressEventX;
    }

    public void setPressEventY(float y) {
        pressEventY = y;
    }

    /** The boxes of the bottom pane labels, pane by pane, as last drawn. */
    public ArrayList<RectF> getIndicatorLabelBorderRects() {
        return labelRects;
    }

    /** Redraws and tells the listener the press state. */
    public void refresh() {
        if (listener != null) {
            // The second argument follows the press: VISIBLE while pressed, GONE once released.
            listener.onPressValueChanged(onPress, onPress ? View.VISIBLE : View.GONE);
        }
        postInvalidate();
    }

    private ChartView activeChart() {
        return chartType == 2 ? klineChartView : stockChartView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared before any early return, so with no chart or in simple mode the list is empty
        // and no stale box can take a tap.
        labelRects.clear();
        ChartView chart = activeChart();
        if (chart == null) {
            return;
        }
        if (!simpleMode) {
            List<String> titles = chart.getBottomIndicators();
            int panes = chart.getPaneCount();
            float pad = DensityUtil.dp2px(getContext(), 2);
            // Stops at the shorter of the pane count and the title list, so a missing title never
            // throws.
            for (int i = 0; i < panes && i < titles.size(); i++) {
                String label = titles.get(i) + " ▾";
                // The box fills the gap strip just above pane i, from its top edge down to the
                // pane's top; with a 2 dp pad and a 40 px wide title, the box is 40 + 2·pad wide.
                float top = chart.paneTop(i) - chart.getTopBottomGap();
                float width = textPaint.measureText(label) + 2 * pad;
                RectF rect = new RectF(0, top, width, top + chart.getTopBottomGap());
                labelRects.add(rect);
                canvas.drawRect(rect, boxPaint);
                canvas.drawText(label, pad, rect.bottom - pad - textPaint.descent(), textPaint);
            }
        }
        if (!onPress || stock == null) {
            return;
        }
        int index = chart.getIndexAtX(pressEventX);
        Double price = null;
        float x = pressEventX;
        // Compared by reference, so this branch runs only when chartType is 2 and a K-line view is
        // set.
        if (chart == klineChartView) {
            KlineData k = klineChartView.getKlineData(index);
            if (k != null) {
                price = k.close;
                // Centres the line on the candle: with candle width 8 and gap 2, index 3 gives
                // 3·10 + 8/2 = 34.
                x = index * (klineChartView.getCandleWidth() + klineChartView.getCandleGap()) + klineChartView.getCandleWidth() / 2;
            }
        } else if (stockChartView != null && index < stockChartView.getData().size()) {
            TimeSharing t = stockChartView.getData().get(index);
            price = t.current;
            x = stockChartView.getXAtIndex(index);
        }
        float top = chart.getTopChartHeight();
        canvas.drawLine(x, 0, x, getHeight(), linePaint);
        // The horizontal line stays inside the top chart: a press below it, or above the view, is
        // clamped to its bottom or top edge.
        float y = Math.max(0, Math.min(pressEventY, top));
        canvas.drawLine(0, y, getWidth(), y, linePaint);
        if (price != null) {
            // The baseline is at least one text height down, so the price does not run off the top
            // of the view when the line is near it.
            canvas.drawText(ChartFormatUtil.formatPrice(stock.getTickSize(), price), 2, Math.max(textPaint.getTextSize(), y - 2), textPaint);
        }
    }
}
