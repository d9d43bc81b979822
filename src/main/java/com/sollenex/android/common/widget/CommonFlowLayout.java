/*
 * Wraps visible children into lines from left to right. A child starts a new line when the current
 * line width plus spacing plus its own width passes the inner width, and onMeasure and onLayout
 * apply that same rule. Gone children are skipped entirely. Once maxLines lines are used,
 * onMeasure stops counting, and onLayout gives every later child empty bounds.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new line when a child no longer fits, up to
 * a number of lines; children past the last line are not shown.
 */
public class CommonFlowLayout extends ViewGroup {

    /**
     * Used both between children on a line and between lines.
     */
    private static final int SPACING_DP = 8;

    /**
     * Unlimited by default. setMaxLines does not request a layout, so a new value applies at the
     * next layout pass.
     */
    private int maxLines = Integer.MAX_VALUE;
    private final int spacing;

    public CommonFlowLayout(Context context) {
        this(context, null);
    }

    public CommonFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Truncated to whole pixels; for example, density 2.75 gives 22 px.
        spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLine() {
        return maxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        // With an unspecified width nothing wraps, and every child goes on one line.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            available = Integer.MAX_VALUE;
        }
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Example: available 300, spacing 16, line width 200 and a 90-wide child give 200 + 16
            // + 90 = 306 > 300, so the child starts a new line.
            if (lines == 0 || lineWidth + spacing + w > available) {
                if (lines == maxLines) {
                    break;
                }
                // Starting a line adds the finished line's height and one spacing; the first line
                // adds nothing.
                height += lines == 0 ? 0 : lineHeight + spacing;
                lines++;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += spacing + w;
                lineHeight = Math.max(lineHeight, h);
            }
            widest = Math.max(widest, lineWidth);
        }
        // The last open line's height is added after the loop.
        height += lines == 0 ? 0 : lineHeight;
        // An exact width is kept; otherwise the widest line plus padding is used, and resolveSize
        // caps it by an AT_MOST limit.
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? width : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed from the final bounds, which can differ from the measured width.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x - paddingLeft is the line width plus the trailing spacing added after the previous
            // child, which is the same test onMeasure uses.
            if (full || lines == 0 || x - getPaddingLeft() + w > available) {
                if (full || lines == maxLines) {
                    // Once set, full stays true, so every later child is hidden too, even a narrow
                    // one that would fit on the last line.
                    full = true;
                    // Past the last line: laid out empty, so it takes no room and isn't drawn.
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                if (lines > 0) {
                    y += lineHeight + spacing;
                }
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // Spacing is added after every child; the wrap test above relies on it.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
