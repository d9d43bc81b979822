/*
 * Draws horizontal divider lines below RecyclerView children. getItemOffsets reserves
 * dividerHeight pixels under every item, and onDraw paints into that gap only for the attached
 * children between leadingSkip and trailingSkip. Dividers between items in that range keep the
 * left and right insets. The last child in range gets a full-width line only when trailingSkip is
 * positive and drawLastDivider is set. One Paint is shared by all dividers and is recolored before
 * each one.
 */
package com.sollenex.android.commonui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixel height reserved under every item and painted by onDraw; resetDefaults sets it to 1 and
     * nothing in this class changes it afterwards.
     */
    private int dividerHeight;
    private int dividerColor;
    private Paint dividerPaint;
    /**
     * Read only for the last child in the drawing range, and only when trailingSkip is positive.
     */
    private boolean drawLastDivider;
    /**
     * drawing range starts from {@link #leadingSkip}th divider,
     * 0 for no skipping;
     */
    private int leadingSkip;
    /**
     * drawing range stops before {@link #trailingSkip}th divider,
     * 0 for no skipping
     */
    private int trailingSkip;
    // left/right inset of divider.
    private int leftInset;
    private int rightInset;

    /**
     * Both constructors call this first, so the values they assign afterwards override these
     * defaults.
     */
    private void resetDefaults() {
        leadingSkip = 0;
        trailingSkip = 0;
        dividerHeight = 1;
        leftInset = 0;
        rightInset = 0;
        drawLastDivider = true;
    }

    public ListDividerDecoration(int lineColor, int leadingSkip, int trailingSkip) {
        resetDefaults();

        dividerColor = lineColor;
        this.leadingSkip = leadingSkip;
        this.trailingSkip = trailingSkip;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(lineColor);
    }

    public ListDividerDecoration(int lineColor) {
        resetDefaults();

        dividerColor = lineColor;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(lineColor);
    }

    /**
     * Has no effect when trailingSkip is 0, because the final child in range then gets no divider
     * at all.
     */
    public void setDrawLastDivider(boolean drawLast) {
        drawLastDivider = drawLast;
    }

    /**
     * When non-zero, a full-width band in this color is painted under each inset divider, so the
     * inset margins show the band rather than the list background.
     */
    private int bandColor;

    /**
     * set left/right padding in pixel.
     * divider has empty space in left/right.
     * @param leftSpace left space of divider.
     * @param rightSpace right space of dicider.
     */
    public void setInsets(int leftSpace, int rightSpace) {
        leftInset = leftSpace;
        rightInset = rightSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, the last one included, gets this bottom space, so the gap exists even where
        // onDraw paints nothing.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // Indices count attached child views, not adapter positions, so both skips are counted
        // from the first visible child.
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int leftPadding = left + leftInset;
        int rightValidEnd = right - rightInset;

        // Example: with 5 children, leadingSkip 1 and trailingSkip 1 give endPosition 3. Children
        // 1 and 2 get inset dividers, child 3 gets a full-width line if drawLastDivider is set,
        // and children 0 and 4 get nothing. With trailingSkip 0 the range ends at the last child,
        // which gets no divider.
        for (int i = 0 + leadingSkip, endPosition = childCount - 1 - trailingSkip; i <= endPosition; i++) {
            View child = parent.getChildAt(i);

            int beginY = child.getBottom();
            int endY = beginY + dividerHeight;
            if (i < endPosition) {
                if (bandColor != 0) {
                    dividerPaint.setColor(bandColor);
                    Rect rect = new Rect(0, beginY, parent.getWidth(), endY);
                    c.drawRect(rect, dividerPaint);
                }

                // The band step may have recolored the shared paint, so the divider color is
                // restored before each divider.
                dividerPaint.setColor(dividerColor);
                Rect rect = new Rect(leftPadding, beginY, rightValidEnd, endY);
                c.drawRect(rect, dividerPaint);
            } else if (trailingSkip > 0) {
                /**
                 * for last one, draw bottom line if trailingSkip specified
                 * and drawLastDivider is true.
                 */
                if (drawLastDivider) {
                    dividerPaint.setColor(dividerColor);
                    Rect rect = new Rect(0, beginY, parent.getWidth(), endY);
                    c.drawRect(rect, dividerPaint);
                }
            }
        }
    }
}
