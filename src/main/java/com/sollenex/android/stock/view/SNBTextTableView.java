/*
 * Draws a table of text straight onto the canvas, with all content and styling supplied by a
 * TableAdapter. setAdapter stores the adapter, sets the view's height to the sum of the row
 * heights and requests a redraw. onDraw then walks rows top to bottom and columns left to right:
 * it sizes, shrinks and places each cell's text, and draws an optional divider under each row.
 * Border and column padding are plain fields read only in onDraw, so changes show on the next
 * redraw.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;

public class SNBTextTableView extends View {

    private Paint textPaint;
    private Paint linePaint;

    private TableAdapter adapter;

    private int borderPadding = 0;
    private int columnPadding = 0;

    public SNBTextTableView(Context context) {
        this(context, null);
    }

    public SNBTextTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);


        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        // The cast requires the context to be an Activity. The line color comes from a theme
        // attribute.
        linePaint.setColor(ResourceUtils.getThemeColor(R.attr.attr_line, (Activity) context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (adapter == null) {
            return;
        }

        int cellY = 0;

        for (int row = 0; row < adapter.getRowCount(); row++) {
            // Each row starts again at the left border padding.
            int cellX = borderPadding;

            // Moves cellY to the vertical center of the row. With integer division, an odd height
            // such as 45 advances 22 here and the remaining 23 after the row.
            cellY += adapter.getRowHeight(row) / 2;

            for(int column = 0; column < adapter.getColumnCount(); column++) {
                // Size and color are reset from the adapter for every cell, which undoes any
                // shrinking done for the previous cell.
                textPaint.setTextSize(adapter.getCellTextSize(row, column));
                textPaint.setColor(adapter.getCellTextColor(row, column));

                String text = adapter.getCellText(row, column);

                // This baseline centers the glyphs on cellY, since ascent is negative and descent
                // positive. For example, ascent -20 and descent 6 give textY = cellY + 7.
                float textY = cellY - (textPaint.descent() + textPaint.ascent()) / 2;

                float columnWeight = adapter.getColumnWeight(row, column);
                // Weights are fractions of the width inside the borders. For example, a width of
                // 300 with borderPadding 10 and weight 0.5 gives a cellWidth of 140.
                float cellWidth = getCanvasWidth() * columnWeight;

                Paint.Align align = adapter.getColumnAlign(column);

                textPaint.setTextAlign(align);

                float textWidth = measureText(textPaint, text);

                // Shrinks the text by half a unit until the text plus both column paddings fits
                // the cell. It stops once the size is 8 or less, so very long text can still
                // overflow.
                while(textWidth > cellWidth && textPaint.getTextSize() > 8) {
                    textPaint.setTextSize(textPaint.getTextSize() - 0.5f);
                    textWidth = measureText(textPaint, text);
                }

                // Each branch sets textX for the alignment already set on textPaint, and a
                // textOffset that leads to the next column's start. CENTER from cellX 10 with
                // cellWidth 140 draws at 80, and the next column starts at 150. RIGHT draws at 150
                // with offset 0. LEFT draws at cellX + columnPadding, so the next column starts
                // one columnPadding past cellX + cellWidth.
                float textX;
                float textOffset = cellWidth;
                if(align == Paint.Align.CENTER) {
                    textOffset = cellWidth / 2;
                    textX = (int) (cellX + textOffset);
                } else if(align == Paint.Align.RIGHT) {
                    textX = (int) (cellX + cellWidth);
                    textOffset = 0;
                } else {
                    textX = cellX + columnPadding;
                }

                canvas.drawText(text, 0, text.length(), textX, textY, textPaint);

                // the next column starts from the drawing position plus the remaining offset
                cellX = (int) (textX + textOffset);
            }

            // Together with the half added before the columns, this moves cellY exactly one row
            // height, so the divider lands on the row's bottom edge.
            cellY += adapter.getRowHeight(row) - adapter.getRowHeight(row) / 2;

            if(adapter.hasRowDivider(row)) {
                // The divider spans the full view width and ignores the border padding.
                canvas.drawLine(0, cellY, getWidth(), cellY, linePaint);
            }

        }
    }

    private int getCanvasWidth() {
        return getWidth() - borderPadding * 2;
    }

    private float measureText(Paint paint, String text) {
        return paint.measureText(text) + columnPadding * 2;
    }

    /**
     * The adapter must be non-null, and the view must already have layout params from inflation or
     * a parent; both are used without checks. The new height makes every row fit.
     */
    public void setAdapter(TableAdapter adapter) {
        this.adapter = adapter;

        int height = 0;
        for (int i = 0; i < adapter.getRowCount(); i++) {
            height += adapter.getRowHeight(i);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);

        invalidate();
    }

    /**
     * getColumnWeight also takes the row, so each row can split the width differently, while
     * alignment is set per column only.
     */
    public abstract static class TableAdapter {
        public abstract int getRowCount();
        public abstract int getColumnCount();
        public abstract String getCellText(int row, int column);
        public abstract int getRowHeight(int row);
        public abstract boolean hasRowDivider(int row);
        public abstract Paint.Align getColumnAlign(int column);
        public abstract float getColumnWeight(int row, int column);
        public abstract int getCellTextSize(int row, int column);
        public abstract int getCellTextColor(int row, int column);
    }

    public void setBorderPadding(int borderPadding) {
        this.borderPadding = borderPadding;
    }

    public void setColumnPadding(int columnPadding) {
        this.columnPadding = columnPadding;
    }
}
