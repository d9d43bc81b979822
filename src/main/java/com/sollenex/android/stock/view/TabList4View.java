/*
 * Builds four equal-width text columns at construction and fills them in one call; every column
 * shares the same text size and a theme color resolved once from the context's theme, so header
 * and rows look alike.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.R;

/**
 * One row of four equal columns, used both as a table's header and as its rows; the first column
 * is aligned to the start, the others to the end.
 */
public class TabList4View extends LinearLayout {

    private final TextView[] columns = new TextView[4];

    public TabList4View(Context context) {
        this(context, null);
    }

    public TabList4View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 12 dp converted to pixels and rounded; at a density of 2 that is 24 px at the sides and
        // 12 px at top and bottom.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        for (int i = 0; i < columns.length; i++) {
            TextView column = new TextView(context);
            column.setTextSize(13);
            column.setTextColor(ResourceUtils.resolveThemeColor(R.attr.attr_text_level3_color, context.getTheme()));
            column.setGravity(i == 0 ? Gravity.START : Gravity.END);
            addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            columns[i] = column;
        }
    }

    public void setTexts(CharSequence first, CharSequence second, CharSequence third, CharSequence fourth) {
        // Arguments map to columns in order and all four are set on every call, so a row reused
        // for new data keeps none of its old text.
        CharSequence[] texts = {first, second, third, fourth};
        for (int i = 0; i < columns.length; i++) {
            columns[i].setText(texts[i]);
        }
    }
}
