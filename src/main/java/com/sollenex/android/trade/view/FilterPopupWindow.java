/*
 * Builds a vertical list of TextViews, one per label in the given order, inside a popup of fixed
 * width whose rows have a fixed height. The index in selected marks one row, which showSelection
 * draws bold in the highlight colour while the others use the plain filter colour. A tap on a row
 * sets selected and redraws the styling. It then closes the popup and reports the label and its
 * index to whichever of the two listeners are set.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * A drop-down list of filter labels, one of them selected (the first, or the one named when it is
 * made). A tap selects the label, tells both listeners and closes the list.
 */
public class FilterPopupWindow extends PopupWindow {

    /** Told of the label chosen and its index. */
    public interface OnFilterSelectedListener {
        void onFilterSelected(String label, int index);
    }

    /** Told of the item chosen and its position. */
    public interface OnItemSelectedListener {
        void onItemSelected(String title, int position);
    }

    private static final int ITEM_HEIGHT_DP = 40;
    private static final int WIDTH_DP = 110;

    private final float density;
    private final String[] labels;
    private final LinearLayout list;
    private int selected;
    private OnFilterSelectedListener filterListener;
    private OnItemSelectedListener itemListener;

    public FilterPopupWindow(Context context, String[] labels) {
        this(context, labels, null);
    }

    public FilterPopupWindow(Context context, String[] labels, String selectedLabel) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        // The array is copied, so later changes to the caller's array don't reach the list; a null
        // array gives an empty list with no rows.
        this.labels = labels == null ? new String[0] : labels.clone();
        for (int i = 0; i < this.labels.length; i++) {
            // With no match, or a null selectedLabel, selected stays 0. If a label occurs twice,
            // the later index wins because the loop doesn't stop at the first match.
            if (this.labels[i].equals(selectedLabel)) {
                selected = i;
            }
        }
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(context.getResources().getColor(R.color.shared_filter_background));
        for (int i = 0; i < this.labels.length; i++) {
            // Rows are added in index order, so child i of list shows label i, which showSelection
            // relies on when it styles child i by comparing i with selected.
            list.addView(item(context, i), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        }
        setContentView(list);
        setWidth(getPopupWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        showSelection();
    }

    private TextView item(Context context, final int index) {
        TextView item = new TextView(context);
        item.setText(labels[index]);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners receive the same label and index, the filter listener first.
                selected = index;
                showSelection();
                dismiss();
                if (filterListener != null) {
                    filterListener.onFilterSelected(labels[index], index);
                }
                if (itemListener != null) {
                    itemListener.onItemSelected(labels[index], index);
                }
            }
        });
        return item;
    }

    private void showSelection() {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i);
            boolean on = i == selected;
            item.setTextColor(list.getResources().getColor(on ? R.color.shared_highlight_color : R.color.shared_filter_text));
            item.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        filterListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemListener = listener;
    }

    /** The list's width, in pixels. */
    public int getPopupWidth() {
        return dp(WIDTH_DP);
    }

    /** The height of one item, in pixels. */
    public int getItemHeight() {
        return dp(ITEM_HEIGHT_DP);
    }

    /**
     * Rounds to the nearest pixel. At density 2.75 the width of 110 dp is 302.5, which becomes
     * 303, and a row of 40 dp becomes 110.
     */
    private int dp(int value) {
        return Math.round(value * density);
    }
}
