/*
 * Per-column settings are parsed from comma-separated strings into parallel arrays, and the cells
 * come as a two-dimensional array of text. Setters only store; nothing shows until refresh drops
 * every row view and builds them again, so configs and data are set first and refresh is called
 * after each change. Every settings array is read by column index with a bounds check. A config
 * shorter than a row therefore leaves the extra columns at the defaults: left aligned, weight 1,
 * normal style, wrapping, default colour.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain table of text: an optional head row, then a row for each row of data, a cell a column.
 * Its look comes as the F10 configs write it, one comma-separated value a column: the head's
 * names, the columns' widths (weights), alignments ("left", "center", "right"), text styles
 * ("bold" or normal) and whether a column keeps to one line ("1").
 */
public class SNBTableView extends LinearLayout {

    /**
     * These arrays stay null until their setters run; buildRow treats null like an empty config.
     */
    private String[] headNames;
    private float[] widths;
    private int[] gravities;
    private boolean[] bold;
    private boolean[] singleLine;
    private int[] bodyColors;
    private int fontSizeSp = 14;
    private int columnPaddingPx;
    private int paddingTopBottomPx;
    /**
     * Starts empty so a refresh before setData builds at most the head row.
     */
    private String[][] data = new String[0][];

    public SNBTableView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SNBTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private static String[] split(String config) {
        // Limit -1 keeps trailing empty fields, so "a,," gives three entries rather than one; a
        // null or empty config gives none.
        return TextUtils.isEmpty(config) ? new String[0] : config.split(",", -1);
    }

    public void setHeadNames(String names) {
        headNames = split(names);
    }

    public void setColumnsWidth(String columnWidths) {
        String[] parts = split(columnWidths);
        widths = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                // An unparsable or empty field becomes weight 1, the same as a column with no
                // width given.
                widths[i] = Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                widths[i] = 1;
            }
        }
    }

    public void setColumnsAlign(String aligns) {
        String[] parts = split(aligns);
        gravities = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String align = parts[i].trim();
            // Any value other than "right" or "center", including an empty one, aligns left;
            // vertical centring is always added.
            gravities[i] = Gravity.CENTER_VERTICAL | ("right".equals(align) ? Gravity.RIGHT
                    : "center".equals(align) ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
        }
    }

    public void setFontSize(int sp) {
        // Zero or negative sizes are ignored and the previous size (14sp at first) stays.
        if (sp > 0) {
            fontSizeSp = sp;
        }
    }

    public void setTextStyle(String styles) {
        String[] parts = split(styles);
        bold = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Only an exact "bold" after trimming counts; head cells are bold whatever this says.
            bold[i] = "bold".equals(parts[i].trim());
        }
    }

    public void setSingleLineConfig(String config) {
        String[] parts = split(config);
        singleLine = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Only "1" turns single-line on; "true" or "yes" leave the column wrapping.
            singleLine[i] = "1".equals(parts[i].trim());
        }
    }

    /** Horizontal padding of each cell, in dp. */
    public void setColumnPadding(int dp) {
        columnPaddingPx = dpToPx(dp);
    }

    /** Vertical padding of each row, in dp. */
    public void setPaddingTopBottom(int dp) {
        paddingTopBottomPx = dpToPx(dp);
    }

    public void setColumnsBodyTextColor(int[] colors) {
        // Stored by reference, so later changes to the caller's array show at the next refresh.
        bodyColors = colors;
    }

    public void setData(String[][] rows) {
        // Null becomes an empty table, so refresh loops over nothing.
        data = rows == null ? new String[0][] : rows;
    }

    /** Builds the rows anew from the head and the data. */
    public void refresh() {
        // Old rows are removed first, so repeated refreshes do not stack rows.
        removeAllViews();
        if (headNames != null && headNames.length > 0) {
            addView(buildRow(headNames, true));
        }
        for (String[] row : data) {
            addView(buildRow(row, false));
        }
    }

    /**
     * The number of cells comes from this row, not from the configs, so rows may differ in length.
     */
    private LinearLayout buildRow(String[] cells, boolean head) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setPadding(0, paddingTopBottomPx, 0, paddingTopBottomPx);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(getContext());
            cell.setText(cells[i]);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp);
            cell.setPadding(columnPaddingPx, 0, columnPaddingPx, 0);
            cell.setGravity(gravities != null && i < gravities.length ? gravities[i] : Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Body colours apply to data rows only; head cells and columns beyond the array keep
            // the TextView's default colour.
            if (!head && bodyColors != null && i < bodyColors.length) {
                cell.setTextColor(bodyColors[i]);
            }
            if (head || (bold != null && i < bold.length && bold[i])) {
                cell.setTypeface(null, Typeface.BOLD);
            }
            // A single-line cell is cut with an ellipsis at its end instead of wrapping.
            if (singleLine != null && i < singleLine.length && singleLine[i]) {
                cell.setSingleLine(true);
                cell.setEllipsize(TextUtils.TruncateAt.END);
            }
            // Widths act as weights over a zero base width: "2,1,1" gives the first column half
            // the row and each other a quarter.
            float weight = widths != null && i < widths.length ? widths[i] : 1;
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        }
        return row;
    }

    private int dpToPx(int dp) {
        // For example 8dp at density 2.75 gives 22px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
