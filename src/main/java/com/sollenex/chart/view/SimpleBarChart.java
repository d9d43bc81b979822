/*
 * Draws grouped bars from BarData onto the canvas and turns a tap into a group index. layoutBars
 * builds each bar's rectangle from the view size, padding, grid offsets, text heights and the
 * data's range. It fills barRects together with barGroups, a parallel list of group indices, and
 * both onDraw and indexAt rebuild them before use. onDraw walks groups and sets in the same order
 * as layoutBars, so the k-th bar it draws takes the k-th rectangle. The setters and the nested
 * Legend, XGrid, XLabel and YLabel objects only store values; notifyDataChanged or one of its
 * aliases requests the redraw.
 */
package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.chart.data.BarData;
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.BarItem;
import com.sollenex.chart.formatter.AxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain bar chart drawn on the canvas: one group of bars per item index, the value above each
 * bar, the item's label under the zero line, and a tap reported as the group's index (-1 when no
 * bar is hit). Callers name the same settings in several ways; each name sets the same value.
 */
public class SimpleBarChart extends View {

    /** Formats the value text drawn above each bar. */
    public interface ValueTextFormatter {
        String format(float value);
    }

    /**
     * Gets the chart and the tapped group index each time a finger lifts, or -1 when the lift
     * falls outside every bar's column.
     */
    public interface OnBarClickListener {
        void onBarClick(SimpleBarChart chart, int index);
    }

    /** The data sets' names drawn at the top; hidden when disabled. */
    public static class Legend {
        /**
         * Starts true, so layoutBars reserves a legend row at the top until disable or hide is
         * called.
         */
        private boolean enabled = true;

        public void disable() {
            enabled = false;
        }

        public void hide() {
            disable();
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The vertical grid: its line count and the insets of the bar area at both ends. */
    public static class XGrid {
        private int count;
        /**
         * layoutBars adds startOffset to the padding at the left edge of the bar area, and
         * endOffset at the right edge; onDraw insets the zero line by the same amounts.
         */
        private float startOffset;
        private float endOffset;

        public void setCount(int count) {
            this.count = count;
        }

        public void setLineCount(int count) {
            setCount(count);
        }

        public void setGridCount(int count) {
            setCount(count);
        }

        public void setStartOffset(float offset) {
            startOffset = offset;
        }

        public void setStartPadding(float offset) {
            setStartOffset(offset);
        }

        public void setLeftOffset(float offset) {
            setStartOffset(offset);
        }

        public void setEndOffset(float offset) {
            endOffset = offset;
        }

        public void setEndPadding(float offset) {
            setEndOffset(offset);
        }

        public void setRightOffset(float offset) {
            setEndOffset(offset);
        }

        public int getCount() {
            return count;
        }
    }

    /** The labels under the bars: spacing above and below, and which of them are drawn. */
    public static class XLabel {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int topSpacing;
        private int bottomSpacing;
        /**
         * The default of Integer.MAX_VALUE means every label is drawn, whatever the group count.
         */
        private int maxLabelCount = Integer.MAX_VALUE;
        private int labelSpan = 1;

        XLabel() {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(24f);
            paint.setColor(Color.DKGRAY);
        }

        public Paint getPaint() {
            return paint;
        }

        public Paint getTextPaint() {
            return paint;
        }

        public void setTopSpacing(int spacing) {
            topSpacing = spacing;
        }

        public void setLabelOffset(int spacing) {
            setTopSpacing(spacing);
        }

        public void setPaddingTop(int spacing) {
            setTopSpacing(spacing);
        }

        public void setBottomSpacing(int spacing) {
            bottomSpacing = spacing;
        }

        public void setLabelPadding(int spacing) {
            setBottomSpacing(spacing);
        }

        public void setPaddingBottom(int spacing) {
            setBottomSpacing(spacing);
        }

        public void setMaxLabelCount(int count) {
            maxLabelCount = count;
        }

        public void setLabelSpan(int span) {
            // Clamping to at least 1 keeps the modulo in isShown from dividing by zero; a span of
            // 0 or less becomes 1.
            labelSpan = Math.max(1, span);
        }

        /** All labels show up to the max count; past it, every span-th one. */
        public boolean isShown(int index, int total) {
            // Example: with 30 groups, a max count of 12 and a span of 5, only indexes 0, 5, 10,
            // 15, 20 and 25 are drawn; with 10 groups, all are drawn.
            return total <= maxLabelCount || index % labelSpan == 0;
        }
    }

    /** The y axis' top value label, drawn through its formatter. */
    public static class YLabel {
        private AxisValueFormatter valueFormatter;

        public void setValueFormatter(AxisValueFormatter formatter) {
            valueFormatter = formatter;
        }

        public String format(float value) {
            // Without a formatter, Java's float text is used, so 12f gives "12.0".
            return valueFormatter == null ? String.valueOf(value) : valueFormatter.format(value);
        }
    }

    /**
     * drawPaint draws both the legend and the y label, and its text height sets the legend row in
     * layoutBars.
     */
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Legend legend = new Legend();
    private final XGrid xGrid = new XGrid();
    private final XLabel xLabel = new XLabel();
    private final YLabel yLabel = new YLabel();
    /**
     * barRects and barGroups always grow together, so the same index gives a bar's rectangle and
     * its group.
     */
    private final List<RectF> barRects = new ArrayList<>();
    private final List<Integer> barGroups = new ArrayList<>();

    private BarData data;
    private ValueTextFormatter valueTextFormatter;
    private OnBarClickListener onBarClickListener;
    private float barSpace;
    private float groupSpace;
    /**
     * A width of zero or less makes layoutBars share the free width equally among all bars.
     */
    private float barWidth;
    private float minHeight;
    private int padding;
    /**
     * The default of Integer.MAX_VALUE leaves labels uncut.
     */
    private int maxXLabelTextLength = Integer.MAX_VALUE;
    private boolean reverseDrawing;
    private boolean drawValueText;

    public SimpleBarChart(Context context) {
        this(context, null);
    }

    public SimpleBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(24f);
        valuePaint.setColor(Color.DKGRAY);
        drawPaint.setTextSize(24f);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    /** Lays the bars out again for the current data and redraws. */
    public void notifyDataChanged() {
        // requestLayout alone would not redraw an unchanged size, so invalidate is needed; the bar
        // positions themselves are rebuilt inside onDraw.
        requestLayout();
        invalidate();
    }

    // The settings take effect on the next layout; each of these names applies them.
    public void applySettings() {
        notifyDataChanged();
    }

    public void applyStyle() {
        applySettings();
    }

    public void applyDefaultStyle() {
        applySettings();
    }

    public void applyDefaults() {
        applySettings();
    }

    public void prepare() {
        applySettings();
    }

    public Legend getLegend() {
        return legend;
    }

    public XGrid getXGrid() {
        return xGrid;
    }

    public XLabel getXLabel() {
        return xLabel;
    }

    public YLabel getYLabel() {
        return yLabel;
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    public void setBarSpace(float space) {
        barSpace = space;
    }

    public void setGroupSpace(float space) {
        groupSpace = space;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public void setBarWidth(int width) {
        setBarWidth((float) width);
    }

    /** The least height of a drawn bar, so that a zero still shows. */
    public void setMinHeight(float height) {
        minHeight = height;
    }

    /** The same inset on all four sides. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setMaxXLabelTextLength(int length) {
        maxXLabelTextLength = length;
    }

    /** With reverse drawing, negative values are drawn downwards from the zero line. */
    public void setReverseDrawing(boolean reverse) {
        reverseDrawing = reverse;
    }

    public void setDrawValueText(boolean draw) {
        drawValueText = draw;
    }

    public void setValueTextColor(int color) {
        valuePaint.setColor(color);
    }

    public void setLabelTextColor(int color) {
        xLabel.getPaint().setColor(color);
    }

    public void setZeroLineColor(int color) {
        linePaint.setColor(color);
    }

    public void setSimpleBarChartValueTextFormatter(ValueTextFormatter formatter) {
        valueTextFormatter = formatter;
    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        onBarClickListener = listener;
    }

    /** The label as drawn: cut to the longest label length. */
    public String labelText(String label) {
        if (label == null) return "";
        // Example: with a length of 4, "Technology" is drawn as "Tech".
        return label.length() > maxXLabelTextLength ? label.substring(0, maxXLabelTextLength) : label;
    }

    /** The value text as drawn: through the formatter when one is set. */
    public String valueText(float value) {
        return valueTextFormatter == null ? String.valueOf(value) : valueTextFormatter.format(value);
    }

    /** The group index of the bar under a point, or -1 when no bar's column is hit. */
    public int indexAt(float x, float y) {
        // The layout is rebuilt first so that hits match the current size and data. Only x is
        // tested, so a tap above or below a bar in its column still counts, and the first
        // rectangle in layout order wins.
        layoutBars();
        for (int i = 0; i < barRects.size(); i++) {
            RectF rect = barRects.get(i);
            if (x >= rect.left && x <= rect.right) {
                return barGroups.get(i);
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a listener set, every event is consumed; returning true on ACTION_DOWN is what
        // makes the view receive the later ACTION_UP.
        if (onBarClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onBarClickListener.onBarClick(this, indexAt(event.getX(), event.getY()));
        }
        return true;
    }

    private float textHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so the subtraction gives the full line height.
        return metrics.descent - metrics.ascent;
    }

    /** Where the zero line lies: from the top of the bar area by the share of positive values. */
    private float zeroLineY(float top, float bottom) {
        // Example with reverse drawing, max 30, min -10, top 0 and bottom 200: the zero line is at
        // 0 + 200 * 30 / 40 = 150. Without reverse drawing min is 0, so with a positive max the
        // line is at the bottom. An empty range, such as all zeros, also puts it at the bottom.
        float max = reverseDrawing ? Math.max(0f, data.getMax()) : data.getMax();
        float min = reverseDrawing ? Math.min(0f, data.getMin()) : 0f;
        if (max - min <= 0f) return bottom;
        return top + (bottom - top) * max / (max - min);
    }

    /** Computes each bar's rectangle for the current size, settings and data. */
    private void layoutBars() {
        // The lists are cleared before the early returns, so a chart with no data, no size or no
        // groups draws nothing and indexAt gives -1.
        barRects.clear();
        barGroups.clear();
        if (data == null || getWidth() == 0 || getHeight() == 0) return;
        List<BarDataSet> sets = data.getDataSets();
        int groups = data.getGroupCount();
        if (groups == 0 || sets.isEmpty()) return;

        float left = padding + xGrid.startOffset;
        float right = getWidth() - padding - xGrid.endOffset;
        float valueHeight = drawValueText ? textHeight(valuePaint) : 0f;
        float legendHeight = legend.isEnabled() ? textHeight(drawPaint) : 0f;
        float labelHeight = xLabel.topSpacing + textHeight(xLabel.paint) + xLabel.bottomSpacing;
        // The top is lowered by the legend row and the value text above the tallest bar; the
        // bottom is raised by the label band.
        float top = padding + legendHeight + valueHeight;
        float bottom = getHeight() - padding - labelHeight;
        // Bars hanging below zero need room under them for their value text.
        if (reverseDrawing && data.getMin() < 0f) bottom -= valueHeight;

        int setCount = sets.size();
        float width = barWidth;
        if (width <= 0f) {
            // Here barSpace separates groups and groupSpace separates the bars inside one group.
            // Example with a 300 px area, 3 groups, 2 sets, barSpace 20 and groupSpace 5: free =
            // 300 - 40 - 15 = 245, so each bar is about 40.8 px wide and the total comes back to
            // 300.
            float free = right - left - barSpace * (groups - 1) - groupSpace * (setCount - 1) * groups;
            width = Math.max(1f, free / (groups * setCount));
        }
        float groupWidth = width * setCount + groupSpace * (setCount - 1);
        float total = groupWidth * groups + barSpace * (groups - 1);
        // A row narrower than the area is centred; a wider one starts at the left edge and runs
        // past the right.
        float start = left + Math.max(0f, (right - left - total) / 2f);

        float zero = zeroLineY(top, bottom);
        float max = reverseDrawing ? Math.max(0f, data.getMax()) : data.getMax();
        float min = reverseDrawing ? Math.min(0f, data.getMin()) : 0f;
        // scale is pixels per unit of value; it is 0 for an empty range, so every bar then gets
        // minHeight.
        float scale = max - min <= 0f ? 0f : (bottom - top) / (max - min);
        for (int g = 0; g < groups; g++) {
            for (int s = 0; s < setCount; s++) {
                List<BarItem> items = sets.get(s).getItems();
                // A set shorter than the longest one adds no bar for this group, and its
                // neighbours keep their slots.
                if (g >= items.size()) continue;
                float value = items.get(g).getValue();
                // The height is the value's magnitude times the scale, but never below minHeight.
                // Without reverse drawing a negative value rises from the zero line like a
                // positive one.
                float height = Math.max(minHeight, Math.abs(reverseDrawing ? value : Math.abs(value)) * scale);
                float x = start + g * (groupWidth + barSpace) + s * (width + groupSpace);
                boolean down = reverseDrawing && value < 0f;
                // A downward bar hangs from the zero line, and an upward one stands on it.
                barRects.add(down ? new RectF(x, zero, x + width, zero + height)
                        : new RectF(x, zero - height, x + width, zero));
                barGroups.add(g);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout is rebuilt on every draw so that it follows the current size, settings and
        // data.
        layoutBars();
        if (barRects.isEmpty()) return;
        List<BarDataSet> sets = data.getDataSets();

        if (legend.isEnabled()) {
            float x = padding;
            // Drawing the baseline at padding minus ascent puts the top of the text at the
            // padding.
            float y = padding - drawPaint.getFontMetrics().ascent;
            for (BarDataSet set : sets) {
                String name = set.getName() == null ? "" : set.getName();
                canvas.drawText(name, x, y, drawPaint);
                // Each name starts after the previous name's width plus barSpace.
                x += drawPaint.measureText(name) + barSpace;
            }
        }
        // The y label formats the data's maximum at the top right; a null or empty text is not
        // drawn.
        String yText = yLabel.format(data.getMax());
        if (yText != null && yText.length() > 0) {
            canvas.drawText(yText, getWidth() - padding - drawPaint.measureText(yText),
                    padding - drawPaint.getFontMetrics().ascent, drawPaint);
        }

        float zero = 0f;
        int index = 0;
        for (int g = 0; g < data.getGroupCount(); g++) {
            for (BarDataSet set : sets) {
                if (g >= set.getItems().size()) continue;
                BarItem item = set.getItems().get(g);
                // The index follows layoutBars' order, group by group and set by set, skipping the
                // same short sets.
                RectF rect = barRects.get(index++);
                Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                barPaint.setColor(set.getColor(item));
                canvas.drawRect(rect, barPaint);
                boolean down = reverseDrawing && item.getValue() < 0f;
                // Every bar's base lies on the layout's zero line, so the last bar gives the y at
                // which the zero line is drawn below.
                zero = down ? rect.top : rect.bottom;
                if (drawValueText) {
                    // A downward bar's value sits under its bottom, with the baseline lowered by
                    // the ascent. An upward bar's value sits just above its top, raised by the
                    // descent.
                    float y = down ? rect.bottom - valuePaint.getFontMetrics().ascent : rect.bottom - rect.height() - valuePaint.getFontMetrics().descent;
                    canvas.drawText(valueText(item.getValue()), rect.centerX(), y, valuePaint);
                }
            }
        }

        canvas.drawLine(padding + xGrid.startOffset, zero, getWidth() - padding - xGrid.endOffset, zero, linePaint);

        int groups = data.getGroupCount();
        index = 0;
        // The baseline is placed so that the descent ends right above the bottom spacing.
        float labelTop = getHeight() - padding - xLabel.bottomSpacing - xLabel.paint.getFontMetrics().descent;
        for (int g = 0; g < groups; g++) {
            // The label is centred over the span from the group's leftmost bar to its rightmost.
            // The text is the first non-null label among the sets that have this item.
            float groupLeft = Float.MAX_VALUE;
            float groupRight = 0f;
            String label = null;
            for (BarDataSet set : sets) {
                if (g >= set.getItems().size()) continue;
                RectF rect = barRects.get(index++);
                groupLeft = Math.min(groupLeft, rect.left);
                groupRight = Math.max(groupRight, rect.right);
                if (label == null) label = set.getItems().get(g).getLabel();
            }
            // A group whose sets give no label draws nothing, as does any index that isShown
            // skips.
            if (label != null && xLabel.isShown(g, groups)) {
                canvas.drawText(labelText(label), (groupLeft + groupRight) / 2f, labelTop, xLabel.paint);
            }
        }
    }
}
