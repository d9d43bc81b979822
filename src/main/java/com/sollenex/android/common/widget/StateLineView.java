/*
 * Draws coloured bars side by side, one for each positive count in data, with widths in proportion
 * to the counts and a fixed gap between bars. A small filled triangle under the middle of each bar
 * points up at it. Settings pass through the single Builder the view owns: the setters change only
 * the Builder, and apply copies them into the view's fields and asks for a new layout and draw.
 * segments() turns the counts into bar positions for onDraw.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line split into coloured segments whose lengths follow the counts given (down, flat, up),
 * with gaps between them, rounded ends, and a small mark under the middle of each segment.
 * Counts of zero leave their segment out; no counts at all draw nothing. Set it up through its
 * Builder and apply.
 */
public class StateLineView extends View {

    /**
     * One paint serves every bar and mark; its colour is set again for each segment before
     * drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> data = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    /**
     * These sizes are raw pixels, not scaled by screen density.
     */
    private int lineHeight = 12;
    private int cornerRadius = 6;
    private int gap = 8;
    private int markHeight = 10;
    private int strokeWidth = 1;
    /**
     * Built after the size fields above are set, so it starts from their defaults; getBuilder
     * hands out this same instance each time, so values set on it carry over to every later apply.
     */
    private final Builder builder = new Builder(this);

    public StateLineView(Context context) {
        super(context);
    }

    public StateLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * Collects the settings; apply (or commit) draws the line with them.
     */
    public static class Builder {
        private final StateLineView view;
        private int lineHeight;
        private int cornerRadius;
        private int gap;
        private int markHeight;
        private int strokeWidth;
        private List<Integer> data;
        private List<Integer> colors;

        /**
         * Starts from the view's current values, so apply with no setter called leaves the sizes
         * unchanged.
         */
        Builder(StateLineView view) {
            this.view = view;
            lineHeight = view.lineHeight;
            cornerRadius = view.cornerRadius;
            gap = view.gap;
            markHeight = view.markHeight;
            strokeWidth = view.strokeWidth;
        }

        /**
         * Like of(), this returns the view's own Builder rather than a new one.
         */
        public static Builder from(StateLineView view) {
            return view.getBuilder();
        }

        public static Builder of(StateLineView view) {
            return view.getBuilder();
        }

        public Builder setLineHeight(int px) {
            lineHeight = px;
            return this;
        }

        public Builder setCornerRadius(int px) {
            cornerRadius = px;
            return this;
        }

        public Builder setGap(int px) {
            gap = px;
            return this;
        }

        public Builder setLineSpace(int px) {
            return setGap(px);
        }

        public Builder setIndicatorSize(int px) {
            markHeight = px;
            return this;
        }

        public Builder setMarkHeight(int px) {
            return setIndicatorSize(px);
        }

        public Builder setStrokeWidth(int px) {
            strokeWidth = px;
            return this;
        }

        /**
         * Colours set alone leave the last data applied in place.
         */
        public Builder setColors(List<Integer> colors) {
            this.colors = colors;
            return this;
        }

        /** Counts and their colours, in the same order. */
        public Builder setData(List<Integer> data, List<Integer> colors) {
            this.data = data;
            this.colors = colors;
            return this;
        }

        public void apply() {
            view.lineHeight = lineHeight;
            view.cornerRadius = cornerRadius;
            view.gap = gap;
            view.markHeight = markHeight;
            view.strokeWidth = strokeWidth;
            // A null list keeps what the view had; otherwise the view's list is cleared and
            // refilled, so later changes to the caller's list appear only after the next apply.
            if (data != null) {
                view.data.clear();
                view.data.addAll(data);
            }
            if (colors != null) {
                view.colors.clear();
                view.colors.addAll(colors);
            }
            // A new layout is needed because the measured height depends on lineHeight, markHeight
            // and strokeWidth.
            view.requestLayout();
            view.invalidate();
        }

        public void commit() {
            apply();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the bar, the mark under it and one strokeWidth above and below; with the
        // defaults that is 12 + 10 + 2 = 24 px plus padding, and resolveSize lets an exact size
        // from the parent win.
        int height = lineHeight + markHeight + strokeWidth * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /** The segments' [start, end) in px along the line, for counts above zero. */
    float[][] segments(float width) {
        // A long total keeps large counts from overflowing while they are summed.
        long total = 0;
        int shown = 0;
        for (Integer count : data) {
            if (count != null && count > 0) {
                total += count;
                shown++;
            }
        }
        // One slot per count, so index i still matches colors.get(i); zero, negative or null
        // counts keep a null slot.
        float[][] result = new float[data.size()][];
        if (total == 0) {
            return result;
        }
        // Gaps come only between the bars shown: width 300, gap 8, counts 2, 0, 1 give free 292,
        // then bars [0, 194.67) and [202.67, 300).
        float free = width - gap * Math.max(0, shown - 1);
        float x = 0;
        for (int i = 0; i < data.size(); i++) {
            Integer count = data.get(i);
            if (count == null || count <= 0) {
                continue;
            }
            float length = free * count / total;
            result[i] = new float[]{x, x + length};
            x += length + gap;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        // Bars start one strokeWidth below the top padding, matching the space onMeasure keeps.
        float top = getPaddingTop() + strokeWidth;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float[][] segments = segments(width);
        for (int i = 0; i < segments.length; i++) {
            if (segments[i] == null) {
                continue;
            }
            // A segment without a colour of its own is drawn grey.
            paint.setColor(i < colors.size() ? colors.get(i) : 0xFF999999);
            paint.setStyle(Paint.Style.FILL);
            RectF rect = new RectF(left + segments[i][0], top, left + segments[i][1], top + lineHeight);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            float middle = rect.centerX();
            Path mark = new Path();
            // The triangle's base, markHeight wide, lies markHeight below the bar, and its tip
            // touches the bar's bottom edge at its centre.
            mark.moveTo(middle - markHeight / 2f, rect.bottom + markHeight);
            mark.lineTo(middle + markHeight / 2f, rect.bottom + markHeight);
            mark.lineTo(middle, rect.bottom);
            mark.close();
            canvas.drawPath(mark, paint);
        }
    }
}
