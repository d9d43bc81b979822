/*
 * Keeps column titles and cell rows in fields and rebuilds its whole child list from them through
 * render, on construction and on every setter. Each row is a horizontal LinearLayout of TextViews
 * with zero width and weight 1, so the cells of a row share its width equally. The setters replace
 * null with empty arrays, so render reads lengths without null checks; setTitlesAndData assigns
 * titles without rendering and lets setData render once.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;

/**
 * A small table: a header row of column titles (the infoTitles array attribute) and rows of cells,
 * all columns equally wide; the first column is aligned to the start, the others to the end.
 * With the separate line on, a thin line divides the rows.
 */
public class CommonInfoListView extends LinearLayout {

    /**
     * Empty by default, so no header row shows until titles come from XML or a setter.
     */
    private CharSequence[] titles = new CharSequence[0];
    private CharSequence[][] rows = new CharSequence[0][];
    /**
     * Both sizes are in sp and applied with COMPLEX_UNIT_SP.
     */
    private int titleTextSize = 12;
    private int contentTextSize = 14;
    private boolean separateLine;

    public CommonInfoListView(Context context) {
        this(context, null);
    }

    public CommonInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (attrs != null) {
            // Reads the infoTitles text array; recycle must follow so the TypedArray goes back to
            // the framework's pool.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonInfoListView);
            CharSequence[] fromXml = array.getTextArray(R.styleable.CommonInfoListView_infoTitles);
            if (fromXml != null) {
                titles = fromXml;
            }
            array.recycle();
        }
        // Renders once so titles from XML show as a header row even before any data arrives.
        render();
    }

    public void setTitles(CharSequence[] titles) {
        this.titles = titles == null ? new CharSequence[0] : titles;
        render();
    }

    public void setData(CharSequence[][] rows) {
        this.rows = rows == null ? new CharSequence[0][] : rows;
        render();
    }

    public void setTitlesAndData(CharSequence[] titles, CharSequence[][] rows) {
        this.titles = titles == null ? new CharSequence[0] : titles;
        setData(rows);
    }

    /** In sp. */
    public void setTitleTextSize(int size) {
        titleTextSize = size;
        render();
    }

    /** In sp. */
    public void setContentTextSize(int size) {
        contentTextSize = size;
        render();
    }

    public void setSeparateLine(boolean separateLine) {
        this.separateLine = separateLine;
        render();
    }

    private void render() {
        // Clears every child first, so each setter replaces the table rather than appending to it.
        removeAllViews();
        if (titles.length > 0) {
            addView(row(titles, titleTextSize, R.color.shared_info_title));
        }
        for (int i = 0; i < rows.length; i++) {
            // A line goes before each row except the first row when there is no header; e.g. a
            // header and three rows give three lines, no header and three rows give two.
            if (separateLine && (i > 0 || titles.length > 0)) {
                View line = new View(getContext());
                line.setBackgroundColor(ResourceUtils.getColor(R.color.shared_info_line));
                addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            // A null row becomes a row with padding only and no cells.
            addView(row(rows[i] == null ? new CharSequence[0] : rows[i], contentTextSize, R.color.shared_info_text));
        }
    }

    private LinearLayout row(CharSequence[] cells, int textSize, int colorRes) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // 8 dp in pixels; horizontal padding is doubled to 16 dp.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(getContext());
            cell.setText(cells[i]);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            cell.setTextColor(ResourceUtils.getColor(colorRes));
            cell.setGravity((i == 0 ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
            // Each row divides its own width by its own cell count, so rows with different counts
            // do not line up as columns.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }
}
