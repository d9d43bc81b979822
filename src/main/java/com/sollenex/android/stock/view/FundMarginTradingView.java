/*
 * Draws a stock's margin trading per day and lets a long press inspect one day. bindData reverses
 * the bean's newest-first list into days, so index 0 is the oldest day and the leftmost column,
 * and every day gets an equal-width column. onDraw draws net-buy bars in the bottom third for type
 * 1, then a line of lineValue scaled between the smallest and largest non-null values, then the
 * pressed day's marker and text. A long press sets pressing; after that, moves re-pick the day and
 * up or cancel clear it. The listener hears start, move, release and end in that order.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock's margin trading over the loaded days (oldest on the left): type 1 draws the margin
 * balance as a line over the day's net buying as bars; types 2, 3 and 4 draw only the balance,
 * the amount bought or the net buying as a line. A long press shows the pressed day's values and
 * tells the press listener where it starts, moves, is released and ends.
 */
public class FundMarginTradingView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Oldest first and filled only by bindData. getDays hands out this same list.
     */
    private final List<FundMarginTradingBean.FundMarginTradingItem> days = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private ChartPressListener pressListener;
    private StockQuote quote;
    /**
     * Type 1 draws bars plus the balance line. Any type other than 3 or 4 plots the balance.
     */
    private int lineChartType = 1;
    /**
     * Only picks the empty-state text.
     */
    private boolean loading;
    /**
     * Set by onLongPress and cleared on up or cancel. Until it is set, onTouchEvent ignores moves
     * and ups.
     */
    private boolean pressing;
    /** The pressed day, or -1. */
    private int pressedIndex = -1;

    public FundMarginTradingView(Context context) {
        this(context, null);
    }

    public FundMarginTradingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        gridPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The day is picked before onPressStart, so the marker is already set when the
                // listener is told.
                pressing = true;
                pressAt(e.getX());
                if (pressListener != null) {
                    pressListener.onPressStart(e.getX(), e.getY());
                }
            }
        });
    }

    public void setStockQuote(StockQuote quote) {
        this.quote = quote;
    }

    public void setLineChartType(int type) {
        this.lineChartType = type;
        invalidate();
    }

    public void setOnPressListener(ChartPressListener listener) {
        this.pressListener = listener;
    }

    /**
     * The bean's days come newest first. Null or no days show "loading" while isLoading, else
     * "no data".
     */
    public void bindData(FundMarginTradingBean bean, boolean isLoading) {
        this.loading = isLoading;
        days.clear();
        if (bean != null && bean.marginTradingItemList != null) {
            // Copies in reverse, so a bean list of [D3, D2, D1] becomes [D1, D2, D3].
            for (int i = bean.marginTradingItemList.size() - 1; i >= 0; i--) {
                days.add(bean.marginTradingItemList.get(i));
            }
        }
        // The old index could lie past the end of the new list, so the press is cleared.
        pressedIndex = -1;
        invalidate();
    }

    /**
     * The days drawn, oldest first.
     */
    public List<FundMarginTradingBean.FundMarginTradingItem> getDays() {
        return days;
    }

    /**
     * The value that the line draws for a day under the current type.
     */
    public Double lineValue(FundMarginTradingBean.FundMarginTradingItem day) {
        // Type 2 and any unknown type fall through to the balance.
        switch (lineChartType) {
            case 3:
                return day.margin_trading_buy_amt;
            case 4:
                return day.margin_trading_net_buy_amt;
            default:
                return day.margin_trading_amt_balance;
        }
    }

    /**
     * Marks the day under x as pressed.
     */
    public int pressAt(float x) {
        if (days.isEmpty()) {
            pressedIndex = -1;
        } else {
            // x / step is the column under x, clamped to the days. With a width of 300 and 10 days
            // the step is 30, so x = 95 gives 3, and x < 0 or x > 300 clamps to 0 or 9. The floor
            // of 1 avoids dividing by zero when the width is 0.
            float step = getWidth() / (float) days.size();
            pressedIndex = Math.max(0, Math.min(days.size() - 1, (int) (x / Math.max(1f, step))));
        }
        invalidate();
        return pressedIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so a long press can set pressing before this
        // switch runs.
        gestureDetector.onTouchEvent(event);
        if (!pressing) {
            // Returning true keeps the rest of the gesture coming to this view even before a long
            // press.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pressAt(event.getX());
                if (pressListener != null) {
                    pressListener.onPressMove(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The marker is cleared before onPressRelease and onPressEnd are called.
                pressing = false;
                pressedIndex = -1;
                invalidate();
                if (pressListener != null) {
                    pressListener.onPressRelease(event.getX(), event.getY());
                    pressListener.onPressEnd();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        // Margins of 1.5 text heights leave room for the max label above and the pressed-day text
        // below.
        float top = textHeight * 1.5f;
        float bottom = getHeight() - textHeight * 1.5f;
        canvas.drawLine(0, bottom, getWidth(), bottom, gridPaint);
        if (days.isEmpty()) {
            canvas.drawText(loading ? "加载中..." : "暂无数据", 0, top, textPaint);
            return;
        }
        float step = getWidth() / (float) days.size();
        if (lineChartType == 1) {
            // Bars are drawn before the line so that the line stays on top.
            drawNetBars(canvas, step, top, bottom);
        }
        // The infinities make max >= min false only when no day has a value, and then no line is
        // drawn.
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        for (FundMarginTradingBean.FundMarginTradingItem day : days) {
            Double value = lineValue(day);
            if (value != null) {
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
        }
        if (max >= min) {
            // A flat series gets a range of 1 so the division works, and every point then lands at
            // the top.
            double range = max == min ? 1 : max - min;
            Path path = new Path();
            boolean started = false;
            for (int i = 0; i < days.size(); i++) {
                Double value = lineValue(days.get(i));
                if (value == null) {
                    continue;
                }
                float x = step * i + step / 2;
                // The largest value maps to the top and the smallest to the bottom. With min 100,
                // max 300, top 15 and bottom 185, a value of 200 gives y = 15 + 100 / 200 * 170 =
                // 100.
                float y = (float) (top + (max - value) / range * (bottom - top));
                if (started) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    started = true;
                }
            }
            canvas.drawPath(path, linePaint);
            canvas.drawText(NumberFormatUtil.formatMoney(max), 0, textHeight, textPaint);
        }
        // The index is within days because bindData resets it and pressAt clamps it.
        if (pressedIndex >= 0) {
            FundMarginTradingBean.FundMarginTradingItem day = days.get(pressedIndex);
            float x = step * pressedIndex + step / 2;
            canvas.drawLine(x, top, x, bottom, gridPaint);
            Double value = lineValue(day);
            String text = (day.td_date == null ? "--" : DateUtils.formatTimestamp(day.td_date, "yyyy-MM-dd"))
                    + "  " + (value == null ? "--" : NumberFormatUtil.formatMoney(value));
            canvas.drawText(text, 0, getHeight() - 2, textPaint);
        }
    }

    private void drawNetBars(Canvas canvas, float step, float top, float bottom) {
        double max = 0;
        for (FundMarginTradingBean.FundMarginTradingItem day : days) {
            if (day.margin_trading_net_buy_amt != null) {
                max = Math.max(max, Math.abs(day.margin_trading_net_buy_amt));
            }
        }
        // When every net buy is null or zero, no bars are drawn and the division by max is
        // avoided.
        if (max == 0) {
            return;
        }
        // Bars rise at most a third of the chart height. Each bar's height is its |net| relative
        // to the largest |net|, and it fills the middle half of its column.
        float room = (bottom - top) / 3;
        for (int i = 0; i < days.size(); i++) {
            Double net = days.get(i).margin_trading_net_buy_amt;
            if (net == null) {
                continue;
            }
            float height = (float) (Math.abs(net) / max * room);
            barPaint.setColor(StockColorHelper.getInstance().getColor(net));
            canvas.drawRect(step * i + step / 4, bottom - height, step * i + step * 3 / 4, bottom, barPaint);
        }
    }
}
