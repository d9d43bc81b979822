/*
 * Draws one F10ChartHoldBean: a bar per item scaled by position against the largest position, a
 * price line through the bar centres scaled between the lowest and highest price, and text for the
 * two titles and the first and last dates. setData only stores the bean and invalidates; all
 * scaling is redone in onDraw on each pass. Items are drawn left to right in list order.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.stock.model.F10ChartHoldBean;
import com.sollenex.android.stock.model.F10ChartItemBean;

/**
 * The holdings chart of a stock's profile: a bar of the holding ratio for each reporting date on
 * the left axis and the price as a line on the right axis, the axis titles above and the first
 * and last dates below.
 */
public class F10ChartView extends View {

    private static final int BAR_COLOR = 0xFF5C9DFF;
    private static final int LINE_COLOR = 0xFFF5A623;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once; every inset and size below is dp times this.
     */
    private final float density;
    private F10ChartHoldBean data;

    public F10ChartView(Context context) {
        this(context, null);
    }

    public F10ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setData(F10ChartHoldBean data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty list would otherwise divide the width by zero and fail on get(0).
        if (data == null || data.items.isEmpty()) {
            return;
        }
        float textSize = 10 * density;
        float left = 8 * density;
        float right = getWidth() - 8 * density;
        // Two text heights are kept at the top for the titles and at the bottom for the dates.
        float top = textSize * 2;
        float bottom = getHeight() - textSize * 2;
        // A view too small for the insets draws nothing rather than inverted shapes.
        if (right <= left || bottom <= top) {
            return;
        }

        float maxPosition = 0;
        float minPrice = Float.MAX_VALUE;
        // Starts below any price so the first item sets both bounds.
        float maxPrice = -Float.MAX_VALUE;
        for (F10ChartItemBean item : data.items) {
            maxPosition = Math.max(maxPosition, item.position);
            minPrice = Math.min(minPrice, item.price);
            maxPrice = Math.max(maxPrice, item.price);
        }
        // A flat price series uses a range of 1, so every point sits on the bottom edge instead of
        // dividing by zero.
        float priceRange = maxPrice - minPrice == 0 ? 1 : maxPrice - minPrice;
        float slot = (right - left) / data.items.size();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BAR_COLOR);
        Path line = new Path();
        for (int i = 0; i < data.items.size(); i++) {
            F10ChartItemBean item = data.items.get(i);
            float x = left + slot * i;
            // Bars share one scale from zero; e.g. positions 2, 4 and 8 over an 80 px tall area
            // give heights 20, 40 and 80. If no position is above zero, every bar has zero height.
            float barTop = maxPosition <= 0 ? bottom : bottom - (bottom - top) * item.position / maxPosition;
            // The bar fills the middle 60% of its slot.
            canvas.drawRect(x + slot * 0.2f, barTop, x + slot * 0.8f, bottom, paint);
            // The lowest price maps to the bottom and the highest to the top; e.g. prices 10, 12
            // and 14 over 80 px give y at bottom, bottom-40 and bottom-80.
            float y = bottom - (bottom - top) * (item.price - minPrice) / priceRange;
            if (i == 0) {
                line.moveTo(x + slot / 2, y);
            } else {
                line.lineTo(x + slot / 2, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * density);
        paint.setColor(LINE_COLOR);
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        // The titles carry the largest position and the highest price, formatted by StockUtils
        // with the bean.
        canvas.drawText(data.leftTitle + " " + StockUtils.formatF10Percent(data, maxPosition), left, textSize, paint);
        // A null date prints as an empty string.
        canvas.drawText(data.items.get(0).date == null ? "" : data.items.get(0).date, left, getHeight() - textSize / 2, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(data.rightTitle + " " + StockUtils.formatF10Plain(data, maxPrice), right, textSize, paint);
        String lastDate = data.items.get(data.items.size() - 1).date;
        canvas.drawText(lastDate == null ? "" : lastDate, right, getHeight() - textSize / 2, paint);
    }
}
