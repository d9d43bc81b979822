/*
 * Feeds a scrollable table of new stock listings in four columns: name and code, offer price,
 * entry fee and subscription end date. The table asks this adapter for counts, widths and view
 * types, then calls the create and bind hooks, which forward to the public create and bind methods
 * here. First-column body cells use a two-line name/code layout, and the other body cells use a
 * single text view, each wrapped by its own holder constructor. Widths are fixed once in the
 * constructor from the screen width: the first column gets a set width, and the other three split
 * the remainder equally.
 */
package com.sollenex.android.stock.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.model.NewStock;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableView;

import java.util.ArrayList;

public class NewStockTableAdapter extends ScrollableTableAdapter {
    private final String[] columnTitles = {"名称/代码", "招股价", "入场费", "认购截止"};
    /**
     * Index 0 is the first column's width; index 1 is shared by every other column.
     */
    private final int[] columnWidths = new int[2];
    private ArrayList<NewStock> stocks;
    private final int cellPadding;
    /**
     * View types for body cells only. Header cells keep the base class's type, so
     * createHeaderViewHolder ignores viewType.
     */
    private final int typeRow = 1;
    private final int typeCell = 2;

    @Override
    public int getColumnWidth(int row, int column) {
        if (column == getFirstColumn()) {
            return columnWidths[0];
        }
        return columnWidths[1];
    }

    @Override
    public int getRowCount() {
        // A null list is shown as an empty table.
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public int getItemViewType(int row, int column) {
        if (row == getHeaderRow()) {
            return super.getItemViewType(row, column);
        } else {
            if (column == getFirstColumn()) {
                return typeRow;
            } else {
                return typeCell;
            }
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeaderCell((ScrollableTableView.ScrollableTableViewHolder) holder, column);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindItemCell((NewStockViewHolder) holder, row, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public NewStockTableAdapter(ArrayList<NewStock> stocks) {
        this.stocks = stocks;
        cellPadding = (int)DisplayUtils.dp2px(16.0f);
        int tableWidth = DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext());

        // At a density of 3 on a 1080px-wide screen, 130dp and 16dp become 390px and 48px, so the
        // first column is 438px. Each other column is (1080 - 438) / 3 = 214px, and integer
        // division drops any remainder.
        columnWidths[0] = (int)DisplayUtils.dp2px(130.0f) + cellPadding;
        columnWidths[1] = (tableWidth - columnWidths[0]) / 3;
    }

    public ScrollableTableView.ScrollableTableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_new_stock_calendar_table_head_item, parent, false);
        return new ScrollableTableView.ScrollableTableViewHolder(view);
    }

    public void bindHeaderCell(ScrollableTableView.ScrollableTableViewHolder parentViewHolder, int column) {
        // Only a header whose root is a TextView gets a title and styling.
        if (parentViewHolder.itemView instanceof TextView) {
            TextView headView = (TextView)parentViewHolder.itemView;
            headView.setText(columnTitles[column]);
            // The first column is left-aligned with left padding. The others are right-aligned
            // with right padding, so their text lines up at the cell's right edge.
            if (column == getFirstColumn()) {
                headView.setPadding(cellPadding, 0, 0, 0);
                headView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                headView.setPadding(0, 0, cellPadding, 0);
                headView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    public NewStockViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view type decides which holder constructor runs, and so whether nameView/codeView or
        // priceView is set. bindItemCell depends on the column matching that type.
        if (viewType == typeRow) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item, parent, false);
            view.setPadding(cellPadding, 0, 0, 0);
            return new NewStockViewHolder(view);
        }

        // The normal cell layout's root must be a DINTextView for this cast to succeed.
        DINTextView view = (DINTextView)LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_new_stock_calendar_table_item_normal, parent, false);
        view.setPadding(0, 0, cellPadding, 0);
        return new NewStockViewHolder(view);
    }

    public void bindItemCell(NewStockViewHolder viewHolder, int row, int column) {
        if (row > stocks.size()) {
            return;
        }

        NewStock newStock = stocks.get(row);

        if (column == getFirstColumn()) {
            viewHolder.nameView.setText(newStock.getName());
            viewHolder.codeView.setText(newStock.getSymbol());
            viewHolder.codeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
        } else if(column == getFirstColumn() + 1){
            // Both bounds are rounded to two decimals before they are compared. For example, 3.001
            // and 2.999 both become "3.00" and are shown as one price at 17sp. A real range is
            // shown on two lines as "min\n～max" at 14sp.
            String min = String.format("%.2f", newStock.getIsspriceMin());
            String max = String.format("%.2f", newStock.getIsspriceMax());
            if (TextUtils.equals(min, max)) {
                viewHolder.priceView.setSingleLine(true);
                viewHolder.priceView.setTextSize(17);
                viewHolder.priceView.setText(min);
            } else {
                viewHolder.priceView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                viewHolder.priceView.setSingleLine(false);
                viewHolder.priceView.setTextSize(14);
                viewHolder.priceView.setText(min + "\n～" + max);
            }
        } else if(column == getFirstColumn() + 2){
            double lotwinAmount = newStock.getLotwinAmount();
            // The int cast truncates the fee toward zero, so 3030.75 shows as "3030".
            viewHolder.priceView.setText(String.valueOf((int)lotwinAmount));
        } else if(column == getFirstColumn() + 3){
            viewHolder.priceView.setText(DateUtils.formatDate(newStock.getApplyEndDate()));
        }
    }

    /**
     * One constructor serves the name/code cells and the other the value cells, where the cell
     * view itself is the price view. Fields the chosen constructor does not set stay null.
     */
    class NewStockViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        DINTextView codeView;
        DINTextView priceView;

        public NewStockViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_text1);
            codeView = itemView.findViewById(R.id.item_text2);
        }

        public NewStockViewHolder(DINTextView dinTextView) {
            super(dinTextView);
            priceView = dinTextView;
        }
    }
}
