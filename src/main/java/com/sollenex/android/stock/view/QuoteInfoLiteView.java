/*
 * Draws up to six quote fields as a strip of two rows and three columns, each cell showing a label
 * followed by a colored value. setData stores the list. Once the view has a width, onDraw rebuilds
 * the paint, deals the items into the two rows, sizes the columns from the current width and draws
 * each row at its own baseline. Each cell's value text is shrunk until it fits the room left after
 * its label. colorFor picks the value color from the item key, the quote's last close and the
 * placeholder flag.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.FloatRounder;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.stock.quote.model.QuoteItem;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuoteInfoLiteView extends View {
    private static final String[] quoteFieldKeys = {"high", "low", "open", "limit_up", "limit_down", "current"};
    private List<QuoteItem> quoteItems = null;
    private int rowHeight;
    private int textSize;
    private float valueGap;
    private int columnSpacing;
    private Canvas canvas = null;
    private TextPaint textPaint = null;
    private int[] columnWidths = new int[3];
    /**
     * Index 0 is attr_text_level1_color and index 1 is attr_text_level2_color, matching the
     * getResourceId(0, 0) and getResourceId(1, 0) calls in drawItem and colorFor.
     */
    public TypedArray styledAttrs;
    private StockColorHelper colorProvider;
    private List<QuoteItem> leftItems = new ArrayList<>();
    private List<QuoteItem> rightItems = new ArrayList<>();
    private StockQuote stockQuote;
    private List<String> quoteKeyList = new ArrayList<>();
    private boolean placeholderMode = false;

    public QuoteInfoLiteView(Context context, StockColorHelper stockColorHelper, StockQuote quote) {
        super(context);
        this.styledAttrs = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_level1_color, R.attr.attr_text_level2_color});
        this.colorProvider = stockColorHelper;
        this.stockQuote = quote;
        // Items whose key is in this list are colored in colorFor by the difference between their
        // value and the quote's last close.
        this.quoteKeyList = Arrays.asList(quoteFieldKeys);
        this.rowHeight = (int) ChartFormatUtil.dpToPx(getContext(), 24.0f);
        this.textSize = (int) ChartFormatUtil.dpToPx(getContext(), 12.0f);
        this.valueGap = ChartFormatUtil.dpToPx(getContext(), 5.0f);
        this.columnSpacing = (int) ChartFormatUtil.dpToPx(getContext(), 3.0f);
    }

    /**
     * Clears the row lists built from the old data but does not redraw, so call refresh to
     * repaint; the rows are rebuilt from quoteItems on every draw.
     */
    public void setData(List<QuoteItem> items) {
        this.quoteItems = items;
        this.leftItems.clear();
        this.rightItems.clear();
    }

    /**
     * When set, every value is drawn as "--" in the zero-change color from colorFor, and the view
     * repaints at once.
     */
    public void setPlaceholderMode(boolean placeholder) {
        this.placeholderMode = placeholder;
        invalidate();
    }

    /**
     * Nothing is drawn while the view has no width, because the column widths are fractions of it,
     * or while no data has been set; the Canvas is kept in a field only so the helpers called from
     * here can reach it.
     */
    @Override
    protected void onDraw(Canvas drawCanvas) {
        super.onDraw(drawCanvas);
        if (getWidth() != 0) {
            this.canvas = drawCanvas;
            if (this.quoteItems != null) {
                layoutItems();
            }
        }
    }

    // Even-indexed items go to the top row, odd-indexed items to the bottom row.
    private void splitColumns() {
        TextPaint measurePaint = new TextPaint();
        measurePaint.setTextSize(ChartFormatUtil.dpToPx(getContext(), 11.0f));
        // At most six items are used, so each row gets at most three, one per column; with five
        // items the third cell of the bottom row stays empty.
        int min = Math.min(this.quoteItems.size(), 6);
        this.leftItems.clear();
        this.rightItems.clear();
        for (int i = 0; i < min; i++) {
            if (i % 2 == 0) {
                this.leftItems.add(this.quoteItems.get(i));
            } else {
                this.rightItems.add(this.quoteItems.get(i));
            }
        }
    }

    private void computeColumnWidths() {
        if (getWidth() != 0) {
            int width = getWidth();
            // The widths are in the ratio 1 : 1 : 1.3, which sums to 3.3, so the three columns
            // fill the width; a 330 px view gets columns of 100, 100 and 130, giving the last
            // column more room.
            this.columnWidths = new int[]{(int) (((float) width) / 3.3f), (int) (((float) width) / 3.3f), (int) ((((double) width) * 1.3d) / 3.3f)};
        }
    }

    private void layoutItems() {
        // Each draw starts a fresh paint at the base text size, because fitTextSize shrinks the
        // shared paint cell by cell.
        this.textPaint = new TextPaint();
        this.textPaint.setTextSize((float) this.textSize);
        this.textPaint.setTypeface(FontSizeUtil.getTypeface(getContext()));
        this.textPaint.setAntiAlias(true);
        splitColumns();
        computeColumnWidths();
        // The top row's baseline sits one text height plus 3 dp below the top, and the bottom
        // row's sits 3 px plus 3 dp above the bottom edge, so the two rows hug opposite edges
        // whatever the view height.
        int topBaseline = (int) (((float) this.textSize) + DisplayUtils.dip2px(getContext(), 3.0f));
        drawColumn(this.leftItems, topBaseline);
        drawColumn(this.rightItems, (int) (((float) (getHeight() - 3)) - DisplayUtils.dip2px(getContext(), 3.0f)));
    }

    private void drawColumn(List<QuoteItem> items, int baseline) {
        // Walks the three columns left to right and draws the row's item at the same index if
        // there is one. Each column after the first starts columnSpacing further right and is
        // narrowed by the same amount. For columns of 100, 100 and 130 with 3 px spacing, the
        // cells start at 0, 103 and 203 with widths 100, 97 and 127, and the row still ends at
        // 330.
        int x = 0;
        int column = 0;
        while (column < 3) {
            int width = this.columnWidths[column];
            if (column != 0) {
                x += this.columnSpacing;
                width -= this.columnSpacing;
            }
            if (column < items.size()) {
                drawItem(items.get(column), x, baseline, width);
            }
            x += width;
            column++;
        }
    }

    // Shrinks the paint's text size until the text fits on one line or the size drops below 5.
    private float fitTextSize(float maxWidth, String text, TextPaint paint) {
        // The fitted size is also left set on the paint, and drawItem draws with that paint.
        // Starting from size 12, a value that still wraps leaves the loop at 4, the first size
        // below 5.
        float fittedSize = paint.getTextSize();
        StaticLayout staticLayout = new StaticLayout(text, paint, (int) maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false);
        if (staticLayout.getLineCount() <= 1) {
            return fittedSize;
        }
        do {
            fittedSize -= 1.0f;
            paint.setTextSize(fittedSize);
        } while (new StaticLayout(text, paint, (int) maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false).getLineCount() > 1 && !(fittedSize < 5.0f));
        return fittedSize;
    }

    private void drawItem(QuoteItem item, int x, int baseline, int width) {
        String label = item.label;
        String value = item.value.toString();
        // Resets the size for every cell, undoing the shrink that fitTextSize left on the shared
        // paint from the previous cell.
        this.textPaint.setTextSize((float) this.textSize);
        this.textPaint.setColor(getResources().getColor(this.styledAttrs.getResourceId(1, 0)));
        this.canvas.drawText(label, (float) x, (float) baseline, this.textPaint);
        int labelWidth = (int) this.textPaint.measureText(label);
        // The value starts valueGap after the label's measured width, and fitTextSize gets what is
        // left of the cell after the label and that gap.
        int valueX = (int) (((float) (x + labelWidth)) + this.valueGap);
        this.textPaint.setColor(colorFor(item));
        // The fit is measured against the real value even in placeholder mode, so "--" is drawn at
        // the size the value would need.
        fitTextSize(((float) (width - labelWidth)) - this.valueGap, value, this.textPaint);
        if (this.placeholderMode) {
            this.canvas.drawText("--", (float) valueX, (float) baseline, this.textPaint);
        } else {
            this.canvas.drawText(value, (float) valueX, (float) baseline, this.textPaint);
        }
    }

    public void refresh() {
        invalidate();
    }

    /**
     * In placeholder mode every value gets the zero-change color. For keys in quoteKeyList, the
     * numeric value minus the last close is passed to the color helper: 10.5 against a last close
     * of 10.0 passes 0.5. A non-numeric value or a last close of 0 passes 0.
     */
    private int colorFor(QuoteItem colorSourceQuoteItem) {
        if (this.placeholderMode) {
            return this.colorProvider.getColor(0.0d);
        }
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
        // The switch matches on the key's hash code and confirms with equals; any other key leaves
        // keyType at 65535 and ends at the first text-level color.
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
        // volume_ratio passes its value minus 1, so 1.3 gives 0.3 and a ratio of exactly 1 counts
        // as no change. pankou_ratio passes its value as is, and last_close always gets the
        // zero-change color. Non-numeric ratio values and unknown keys fall to the first
        // text-level color.
        if (keyType != 0) {
            if (keyType != 1) {
                if (keyType != 2) {
                    return getResources().getColor(this.styledAttrs.getResourceId(0, 0));
                }
                return this.colorProvider.getColor(0.0d);
            } else if (FloatRounder.isNumber(colorSourceQuoteItem.value)) {
                return this.colorProvider.getColor(Double.parseDouble(colorSourceQuoteItem.value.toString()));
            }
        } else if (FloatRounder.isNumber(colorSourceQuoteItem.value)) {
            return this.colorProvider.getColor(Double.parseDouble(colorSourceQuoteItem.value.toString()) - 1.0d);
        }
        return getResources().getColor(this.styledAttrs.getResourceId(0, 0));
    }
}
