/*
 * Holds the views of one table row header, namely a container, a text view and left and right
 * lines, each looked up by id in the constructor. It has no bind method of its own; callers set
 * text and visibility through the public final fields.
 */
package com.sollenex.android.stock.holder;

import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;

public class RowHeaderViewHolder extends AbstractViewHolder {
    public final View container;
    public final TextView headerText;
    public final View leftLine;
    public final View rightLine;

    public RowHeaderViewHolder(View headerView) {
        super(headerView);
        container = headerView.findViewById(R.id.row_header_container);
        headerText = (TextView) headerView.findViewById(R.id.row_header_textview);
        leftLine = headerView.findViewById(R.id.header_left_line);
        rightLine = headerView.findViewById(R.id.header_right_line);
    }

    @Override
    public void onStateChanged(int scrollState) {
        DisplayUtils.getColorFromAttr(R.attr.attr_color_bg, headerText.getContext());
    }

}
