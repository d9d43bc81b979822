/*
 * Holdings come in newest first, and offset counts how many days back from index 0 the window
 * starts. getVisibleItems reverses the window to oldest first, both for drawing and for callers. A
 * touch drag turns pixels into whole days and moves offset through dragBy, clamped between zero
 * and maxOffset. When a drag is released, endDrag notifies the listener if the window has reached
 * the oldest loaded day. setData may be called again with more holdings; it keeps the offset but
 * clamps it.
 */
package com.sollenex.android.stock.fragment.fundsharehold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The connect's holding ratio of the float, day by day, as a line over the latest days (oldest on
 * the left) with the top and bottom ratios and the first and last day. The holdings come newest
 * first. A horizontal drag moves the window back in time; a drag that ends with the oldest loaded
 * day in view tells the drag-end listener.
 */
public class FundShareHoldBusView extends View {

    /**
     * Sets both the window length and the drag scale, which is the view width divided by 30 pixels
     * per day.
     */
    static final int VISIBLE_DAYS = 30;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ShareHoldingBean.ShareHolding> items = new ArrayList<>();
    private DragEndListener dragEndListener;
    private StockQuote quote;
    /** How many days the window is moved back from the newest day. */
    private int offset;
    /**
     * The x position at which the last whole-day shift was applied; any remainder under a day is
     * dropped when the shift happens.
     */
    private float lastX;
    /**
     * Set only once a move has shifted at least one day, so a plain tap never calls endDrag.
     */
    private boolean dragging;

    public FundShareHoldBusView(Context context) {
        this(context, null);
    }

    public FundShareHoldBusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        gridPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
    }

    /**
     * Days without a ratio are left out of the line.
     */
    public void setData(List<ShareHoldingBean.ShareHolding> holdings, StockQuote quote) {
        this.quote = quote;
        items.clear();
        for (ShareHoldingBean.ShareHolding holding : holdings) {
            // Dropping null ratios lets onDraw unbox getFloatSharesRatio without checking for
            // null.
            if (holding.getFloatSharesRatio() != null) {
                items.add(holding);
            }
        }
        // For example, offset 20 with 40 kept items gives maxOffset 10, so offset becomes 10.
        offset = Math.min(offset, maxOffset());
        invalidate();
    }

    public void setOnDragEndListener(DragEndListener listener) {
        this.dragEndListener = listener;
    }

    /**
     * The holdings in the window, oldest first.
     */
    public List<ShareHoldingBean.ShareHolding> getVisibleItems() {
        List<ShareHoldingBean.ShareHolding> visible = new ArrayList<>();
        int end = Math.min(items.size(), offset + VISIBLE_DAYS);
        // For example, 50 items and offset 5 give end 35 and indices 34 down to 5, which is 30
        // days, oldest first. With 10 items, end is 10 and the loop walks 9 down to 0.
        for (int i = end - 1; i >= offset; i--) {
            visible.add(items.get(i));
        }
        return visible;
    }

    /**
     * Moves the window back (positive) or forward by days, within what is loaded.
     */
    public void dragBy(int days) {
        // With 30 or fewer items maxOffset is 0, so drags leave the window where it is.
        offset = Math.max(0, Math.min(maxOffset(), offset + days));
        invalidate();
    }

    /**
     * Tells the listener when the oldest loaded day is in view.
     */
    public void endDrag() {
        // Offset never exceeds maxOffset after clamping, so this means the oldest day is in view.
        // With 30 or fewer items, every drag that moved triggers the listener.
        if (offset >= maxOffset() && dragEndListener != null) {
            dragEndListener.onDragEnd();
        }
    }

    private int maxOffset() {
        return Math.max(0, items.size() - VISIBLE_DAYS);
    }

    private float dayWidth() {
        return getWidth() / (float) VISIBLE_DAYS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragging = false;
                // Keeps an enclosing scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A rightward move gives positive days and moves the window back in time. The cast
                // truncates toward zero, so each direction needs a full day of movement. For
                // example, width 300 gives 10 px per day, and a 25 px move gives 2 days. Math.max
                // avoids dividing by zero before layout.
                int days = (int) ((event.getX() - lastX) / Math.max(1f, dayWidth()));
                if (days != 0) {
                    dragging = true;
                    lastX = event.getX();
                    dragBy(days);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (dragging) {
                    endDrag();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<ShareHoldingBean.ShareHolding> visible = getVisibleItems();
        float textHeight = textPaint.getTextSize();
        float top = textHeight;
        // The top keeps room for the max label; the bottom keeps 1.5 text heights for the min
        // label and the dates.
        float bottom = getHeight() - textHeight * 1.5f;
        canvas.drawLine(0, bottom, getWidth(), bottom, gridPaint);
        if (visible.isEmpty() || bottom <= top) {
            return;
        }
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        for (ShareHoldingBean.ShareHolding holding : visible) {
            max = Math.max(max, holding.getFloatSharesRatio());
            min = Math.min(min, holding.getFloatSharesRatio());
        }
        // For a flat series, range 1 avoids dividing by zero and puts every point at top.
        double range = max == min ? 1 : max - min;
        Path path = new Path();
        // Points spread over the full width by the visible count, not VISIBLE_DAYS: 11 points on
        // 300 px give a step of 30. A single point only gets moveTo, so no line is drawn.
        float step = visible.size() > 1 ? getWidth() / (float) (visible.size() - 1) : 0;
        for (int i = 0; i < visible.size(); i++) {
            // Max maps to top and min to bottom. For example, with top 10, bottom 110, max 5 and
            // min 3, a value of 4 gives 10 + 0.5 × 100 = 60.
            float y = (float) (top + (max - visible.get(i).getFloatSharesRatio()) / range * (bottom - top));
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * step, y);
            }
        }
        linePaint.setColor(StockColorHelper.getInstance().getRiseColor());
        canvas.drawPath(path, linePaint);
        canvas.drawText(NumberFormatUtil.formatRatio(max, 2), 0, textHeight, textPaint);
        canvas.drawText(NumberFormatUtil.formatRatio(min, 2), 0, bottom - 2, textPaint);
        // The first visible day is the oldest, drawn at the left; the newest is right-aligned
        // using measureText.
        Long first = visible.get(0).getTimestamp();
        Long last = visible.get(visible.size() - 1).getTimestamp();
        if (first != null) {
            canvas.drawText(DateUtils.formatTimestamp(first, "yyyy-MM-dd"), 0, getHeight() - 2, textPaint);
        }
        if (last != null) {
            String text = DateUtils.formatTimestamp(last, "yyyy-MM-dd");
            canvas.drawText(text, getWidth() - textPaint.measureText(text), getHeight() - 2, textPaint);
        }
    }
}
