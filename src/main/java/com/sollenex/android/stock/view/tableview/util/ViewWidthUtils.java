/*
 * Sets a view's layout width when it has layout params, then measures it at exactly that width and
 * asks for a new layout, so the width applies before the next pass.
 */
package com.sollenex.android.stock.view.tableview.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a table cell a fixed width and measures it at that width.
 */
public class ViewWidthUtils {

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            view.setLayoutParams(params);
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // The height stays at the view's last measured height, which is 0 before its first
        // measure.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.requestLayout();
    }
}
