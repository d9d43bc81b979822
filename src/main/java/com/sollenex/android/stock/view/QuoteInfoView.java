/*
 * Lays out a list of quote fields as a two-column grid of label and value pairs. Items are grouped
 * four at a time, two rows per group, with a 20 dp gap and a pair of thin lines between groups.
 * onMeasure takes its height from getViewHeight, which grows with the item count. onDraw fills
 * that height with the background color, then drawItems places odd positions in the left column
 * and even positions in the right. getViewHeight and drawItems advance the vertical position by
 * the same rules, so a change to one must be matched in the other.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.FloatRounder;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.stock.quote.model.QuoteItem;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuoteInfoView extends View {
    private static final String[] quoteFieldKeys = {"high", "low", "open", "limit_up", "limit_down", "current"};
    private List<QuoteItem> quoteItems = null;
    private int rowHeight = 0;
    private int textSize = 0;
    private int headerSpacing = 0;
    private int footerSpacing = 0;
    private int topOffset = 0;
    private Canvas canvas = null;
    private TextPaint textPaint = null;
    private int columnWidth = 0;
    private final List<String> pendingKeys = new ArrayList();
    private List<String> quoteKeyList = new ArrayList();
    /**
     * getResourceId reads these indices: 0 is the fallback value color, 1 the label color, 2 the
     * background fill and 3 the separator line color.
     */
    public TypedArray styledAttrs;
    private StockColorHelper colorProvider;
    private StockQuote stockQuote;

    public QuoteInfoView(Context context, StockColorHelper stockColorHelper, StockQuote quote) {
        super(context);
        this.rowHeight = (int) ChartFormatUtil.dpToPx(getContext(), 19.0f);
        this.textSize = (int) ChartFormatUtil.dpToPx(getContext(), 12.0f);
        this.headerSpacing = (int) ChartFormatUtil.dpToPx(getContext(), 16.0f);
        this.footerSpacing = (int) ChartFormatUtil.dpToPx(getContext(), 22.0f);
        this.styledAttrs = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_level1_color, R.attr.attr_text_level2_color, R.attr.attr_bg_color, R.attr.attr_background_color});
        this.colorProvider = stockColorHelper;
        this.stockQuote = quote;
        this.quoteKeyList = Arrays.asList(quoteFieldKeys);
    }

    public void setData(List<QuoteItem> items) {
        this.quoteItems = items;
    }

    /**
     * The measured height is replaced only once data is set; the width is then taken from the
     * spec's size whatever its mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.quoteItems != null) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getViewHeight());
        }
    }

    /**
     * Starts half a row below topOffset, which stays 0 in this class. It adds one row per
     * completed pair of items, 20 dp more per completed group of four, and a final 10 dp. At
     * density 3 (57 px rows, 60 px gaps), eight items give 28 + 4×57 + 2×60 + 30 = 406 px.
     */
    private int getViewHeight() {
        int height = this.topOffset + (this.rowHeight / 2);
        int size = this.quoteItems.size();
        for (int position = 1; position <= size; position++) {
            if (position % 2 == 0) {
                height += this.rowHeight;
                if (position % 4 == 0) {
                    height = (int) (((float) height) + ChartFormatUtil.dpToPx(getContext(), 20.0f));
                }
            }
        }
        return height + ((int) ChartFormatUtil.dpToPx(getContext(), 10.0f));
    }

    @Override
    protected void onDraw(Canvas drawCanvas) {
        super.onDraw(drawCanvas);
        this.canvas = drawCanvas;
        if (this.quoteItems != null) {
            drawBackground();
            drawItems();
        }
    }

    /**
     * The fill covers getViewHeight rather than getHeight, so it matches the height that onMeasure
     * requested.
     */
    private void drawBackground() {
        int width = getWidth();
        int viewHeight = getViewHeight();
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(this.styledAttrs.getResourceId(2, 0)));
        this.canvas.drawRect(0.0f, 0.0f, (float) width, (float) viewHeight, paint);
    }

    private void drawItems() {
        this.textPaint = new TextPaint();
        this.textPaint.setTextSize((float) this.textSize);
        this.textPaint.setTypeface(FontSizeUtil.getTypeface(getContext()));
        this.textPaint.setAntiAlias(true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws one-pixel hairlines regardless of canvas scale.
        paint.setStrokeWidth(0.0f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(this.styledAttrs.getResourceId(3, 0)));
        int margin = (int) ChartFormatUtil.dpToPx(getContext(), 20.0f);
        // Three 20 dp margins (left, between and right) are taken out before halving: a 1080 px
        // width with 60 px margins gives 450 px columns, the left one starting at x 60 and the
        // right one at x 570.
        this.columnWidth = (getWidth() - (margin * 3)) / 2;
        int y = this.topOffset + (this.rowHeight / 2);
        int size = this.quoteItems.size();
        int x = margin;
        int index = 0;
        while (index < size) {
            QuoteItem item = this.quoteItems.get(index);
            int position = index + 1;
            // Odd positions (1, 3, 5 and so on) go in the left column and leave x at the right
            // column's start. Even positions fill the right column, then move down one row and
            // back to the left margin.
            if (position % 2 != 0) {
                drawItem(item, x, y);
                x += this.columnWidth + margin;
            } else {
                drawItem(item, x, y);
                // After every fourth item the 20 dp group gap is added before the usual row
                // advance.
                if (position % 4 == 0) {
                    y = (int) (((float) y) + ChartFormatUtil.dpToPx(getContext(), 20.0f));
                    // Separator between groups of four items, skipped after the last item.
                    if (index != size - 1) {
                        // x still holds the right column's start here, so stepping back one column
                        // and one margin recovers the left column's start.
                        int leftX = (x - this.columnWidth) - margin;
                        // Measured from the already advanced y: half a row down, then back up 10
                        // dp and half the text size. This places the lines between the last
                        // baseline of one group and the first baseline of the next.
                        int lineY = (int) ((((float) ((this.rowHeight / 2) + y)) - ChartFormatUtil.dpToPx(getContext(), 10.0f)) - ((float) (this.textSize / 2)));
                        this.canvas.drawLine((float) leftX, (float) lineY, (float) (leftX + this.columnWidth), (float) lineY, paint);
                        this.canvas.drawLine((float) x, (float) lineY, (float) (x + this.columnWidth), (float) lineY, paint);
                    }
                }
                y += this.rowHeight;
                x = margin;
            }
            index = position;
        }
    }

    private void drawItem(QuoteItem item, int x, int y) {
        String label = item.label;
        String value = item.value.toString();
        // Alignment and color are set on every call because the shared paint is left right-aligned
        // and value-colored by the previous item.
        if (TextUtils.isEmpty(value)) {
            value = "--";
        }
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setColor(getResources().getColor(this.styledAttrs.getResourceId(1, 0)));
        float baseline = (float) y;
        this.canvas.drawText(label, (float) x, baseline, this.textPaint);
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        this.textPaint.setColor(colorFor(item));
        // With RIGHT alignment the x passed is the text's right edge, so every value ends at its
        // column's right side.
        this.canvas.drawText(value, (float) (x + this.columnWidth), baseline, this.textPaint);
    }

    public void refresh() {
        invalidate();
    }

    /**
     * This method has no placeholder branch. Keys in quoteKeyList get their value minus the last
     * close, or 0 when the value is not numeric or the last close is 0. volume_ratio gets its
     * value minus 1. pankou_ratio gets its number after "%" is dropped, so "12.5%" passes 12.5.
     * last_close gets a zero change, and any other key gets the first text-level color.
     */
    private int colorFor(QuoteItem colorSourceQuoteItem) {
        if (this.quoteKeyList.contains(colorSourceQuoteItem.key)) {
            double change = 0.0d;
            if (FloatRounder.isNumber(colorSourceQuoteItem.value)) {
                double parsed = Double.parseDouble(colorSourceQuoteItem.value.toString());
                double lastClose = this.stockQuote.lastClose;
                if (this.stockQuote.lastClose != 0.0d) {
                    change = parsed - lastClose;
                }
            }
            return this.colorProvider.getColor(change);
        }
        String key = colorSourceQuoteItem.key;
        char keyType = 65535;
        // Matches on the key's hash code and confirms with equals; keys that do not match keep
        // keyType 65535.
        switch (key.hashCode()) {
            case -2027549937:
                if (key.equals("last_close")) {
                    keyType = 2;
                    break;
                }
                break;
            case -1728753184:
                if (key.equals("pankou_ratio")) {
                    keyType = 1;
                    break;
                }
                break;
            case -1349230938:
                if (key.equals("volume_ratio")) {
                    keyType = 0;
                    break;
                }
                break;
        }
        if (keyType == 0) {
            if (FloatRounder.isNumber(colorSourceQuoteItem.value)) {
                return this.colorProvider.getColor(Double.parseDouble(colorSourceQuoteItem.value.toString()) - 1.0d);
            }
        } else if (keyType == 1) {
            String ratio = colorSourceQuoteItem.value.toString().replace("%", "");
            if (FloatRounder.isNumber(ratio)) {
                return this.colorProvider.getColor(Double.parseDouble(ratio));
            }
        } else if (keyType == 2) {
            return this.colorProvider.getColor(0.0d);
        }
        return getResources().getColor(this.styledAttrs.getResourceId(0, 0));
    }
}
