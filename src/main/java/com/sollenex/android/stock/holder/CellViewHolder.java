/*
 * Holds one table cell: a text view and its container, both looked up by id when the holder is
 * built. Binding stores the cell data, shows its value as text and forces the container to the
 * given column width. Widths come from the caller, so every cell in a column can match.
 */
package com.sollenex.android.stock.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.sollenex.android.stock.view.tableview.uidata.CellData;

public class CellViewHolder extends AbstractViewHolder {

    public final LinearLayout container;
    public final TextView dataText;
    private CellData cellData;

    public CellViewHolder(final View itemView) {
        super(itemView);
        dataText = (TextView) itemView.findViewById(R.id.cell_data);
        container = (LinearLayout) itemView.findViewById(R.id.cell_container);
    }

    /**
     * getData() must return a CharSequence, because the cast throws for other types.
     */
    public void bindCell(CellData cellData, int width) {
        this.cellData = cellData;
        dataText.setText((CharSequence) cellData.getData());
        // Changes the existing layout params in place; requestLayout then makes the new width take
        // effect.
        container.getLayoutParams().width = width;
        dataText.requestLayout();
    }

    @Override
    public void onStateChanged(int scrollState) {
        DisplayUtils.getColorFromAttr(R.attr.attr_color_bg, dataText.getContext());
    }
}
