package com.sollenex.android.stock.adapter;

import android.widget.TextView;

import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableView;

import java.util.ArrayList;

/**
 * The financing (long) side of the margin table: name, price and change as the short side shows
 * them, then the initial, maintenance and overnight margin rates of buying on margin.
 */
public class HkMarginFinancingAdapter extends HkMarginTradingAdapter {

    private final String[] financingHeaders = {"名称/代码", "最新价", "涨跌幅", "融资保证金率", "维持保证金率", "留仓保证金率"};
    private final ArrayList<MarginInfo> margins;

    public HkMarginFinancingAdapter(ArrayList<MarginInfo> margins, int sortColumn, String sortOrder) {
        super(margins, sortColumn, sortOrder);
        this.margins = margins;
    }

    @Override
    public int getColumnCount() {
        return financingHeaders.length;
    }

    @Override
    public void bindHeaderViewHolder(ScrollableTableView.CellViewHolder holder, int column) {
        super.bindHeaderViewHolder(holder, column);
        if (holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setText(financingHeaders[column]);
        }
    }

    @Override
    public void bindItemCell(ItemViewHolder holder, int row, int column) {
        super.bindItemCell(holder, row, column);
        if (row >= margins.size()) {
            return;
        }
        MarginInfo margin = margins.get(row);
        int offset = column - getFixedColumnIndex();
        if (offset == 3) {
            holder.textOnly.setText(String.format("%.2f%%", margin.getLongInitialMargin()));
        } else if (offset == 4) {
            holder.textOnly.setText(String.format("%.2f%%", margin.getLongMaintenanceMargin()));
        } else if (offset == 5) {
            holder.textOnly.setText(String.format("%.2f%%", margin.getOvernightMargin()));
        }
    }
}
