/*
 * Supplies the cells of a scrollable table of per-stock margin data, with one row per MarginInfo
 * and eight columns. The name/code column stays fixed while the others scroll. The table view asks
 * for counts, view types and widths, then calls the create and bind hooks, which hand off to the
 * public create/bind methods here. Header cells show the column title plus a sort arrow taken from
 * sortColumn and sortOrder, which setSortState replaces. Data cells format price, percent change,
 * margin rates and short pool size, and colour them through the shared StockColorHelper.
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
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableView;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;

public class HkMarginTradingAdapter extends ScrollableTableAdapter {
    private final String[] headers = {"名称/代码", "最新价", "涨跌幅", "做空保证金率", "维持保证金率", "隔夜保证金率", "卖空费率", "卖空池剩余"};
    /**
     * View type for data-row cells in the fixed column, which use the two-line name/code layout;
     * itemType covers every other data cell.
     */
    private final int headerType = 1;
    private final int itemType = 2;
    private ArrayList<MarginInfo> margins;
    private StockColorHelper quoteConfig;
    private int sortColumn;
    private String sortOrder;
    private final int rightPadding;
    /**
     * Widths in pixels, set once in the constructor: [0] for the fixed column, [1] for the
     * narrower scrolling columns and [2] for the wider ones.
     */
    private final int[] columnWidths = new int[3];

    public HkMarginTradingAdapter(ArrayList<MarginInfo> margins, int sortColumn, String sortOrder) {
        super();
        this.margins = margins;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.quoteConfig = StockColorHelper.getInstance();
        rightPadding = (int) DisplayUtils.dpToPx(16.0F);
        int screenWidth = DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext());
        // Example at density 3 on a 1080px screen: rightPadding is 48, [0] is 426 + 48 = 474, [1]
        // is (1080 - 474) / 2 = 303 and [2] is 303 + 30 = 333, so the fixed column plus two narrow
        // columns fill the screen exactly.
        columnWidths[0] = (int) DisplayUtils.dpToPx(142.0F) + rightPadding;
        columnWidths[1] = (screenWidth - columnWidths[0]) / 2;
        columnWidths[2] = (int) (columnWidths[1] + DisplayUtils.dpToPx(10.0F));
    }


    @Override
    public int getRowCount() {
        // A null list counts as zero rows.
        if (margins == null)
            return 0;
        return margins.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The header row keeps the base class's type; in data rows the fixed column gets
        // headerType so createItemViewHolder inflates the two-line layout for it.
        if (row == getHeaderRowIndex())
            return super.getItemViewType(row, column);
        return column == getFixedColumnIndex() ? headerType : itemType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeaderViewHolder((ScrollableTableView.CellViewHolder) holder, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindItemCell((ItemViewHolder) holder, row, column);
    }

    public ScrollableTableView.CellViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        ScrollableTableView.CellViewHolder holder = new ScrollableTableView.CellViewHolder(view);
        return holder;
    }

    public void bindHeaderViewHolder(ScrollableTableView.CellViewHolder holder, int column) {
        // Only TextView headers are styled; their padding and gravity mirror the data cells, so
        // titles line up with the values below them.
        if (holder.itemView instanceof TextView) {
            TextView tv = (TextView) holder.itemView;
            tv.setText(headers[column]);
            if (column == sortColumn) {
                applySortIcon(sortOrder, tv);
            } else {
                // An empty order makes applySortIcon fall back to the no-sort arrow.
                applySortIcon("", tv);
            }
            if (column == getFixedColumnIndex()) {
                tv.setPadding(rightPadding, 0, 0, 0);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                tv.setPadding(0, 0, rightPadding, 0);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Maps "asc" to the up arrow, "desc" to the down arrow and anything else to the neutral arrow;
     * sortOrder must not be null, since switching on a null String throws NullPointerException.
     */
    private void applySortIcon(String sortOrder, TextView tv) {
        int resid = R.drawable.arrow_no_sort_new;
        switch (sortOrder) {
            case "asc":
                resid = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                resid = R.drawable.arrow_down_sort_new;
                break;
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);
    }

    /**
     * The argument's static type picks the holder constructor: the View overload fills text1 and
     * text2 for the fixed column, while the TextView overload fills only textOnly, which is why
     * the normal layout is cast to TextView first.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == headerType) {
            View view = inflater.inflate(R.layout.hk_margin_trading_table_item, parent, false);
            view.setPadding(rightPadding, 0, 0, 0);
            ItemViewHolder holder = new ItemViewHolder(view);
            return holder;
        } else {
            TextView tv = (TextView) inflater.inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
            tv.setPadding(0, 0, rightPadding, 0);
            ItemViewHolder holder = new ItemViewHolder(tv);
            return holder;
        }
    }

    public void bindItemCell(ItemViewHolder holder, int row, int column) {
        if (row > margins.size())
            return;
        MarginInfo margin = margins.get(row);
        if (column == getFixedColumnIndex()) {
            holder.text1.setText(margin.getName());
            holder.text2.setText(margin.getSymbol());
            // Without real-time quote access, a delayed quote gets a delay marker after its
            // symbol, e.g. symbol ABC becomes "ABC 延时"; otherwise the bare symbol is shown.
            if (!AccountManager.getInstance().hasRealtimeQuotes()) {
                if (margin.isDelay()) {
                    holder.text2.setText(String.format("%s 延时", margin.getSymbol()));
                } else {
                    holder.text2.setText(margin.getSymbol());
                }
            } else {
                holder.text2.setText(margin.getSymbol());
            }
            // resId stays 0 for other stock types, which clears any tag left on a recycled view.
            int resId = 0;
            if (StockTypeUtils.isUsStock(margin.getType())) {
                resId = R.drawable.tag_us;
            } else if (StockTypeUtils.isHkStock(margin.getType())) {
                resId = R.drawable.tag_hk;
            }
            holder.text2.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        } else {
            // Columns are identified by their offset from the fixed column, in the same order as
            // headers.
            if (column == (getFixedColumnIndex() + 1)) {
                holder.textOnly.setText(String.format("%.2f", margin.getCurrent()));
            } else if (column == (getFixedColumnIndex() + 2)) {
                // The change column keeps "--" when the percent string is empty or cannot be
                // parsed as a double; the parse failure is swallowed.
                holder.textOnly.setText("--");
                if (!TextUtils.isEmpty(margin.getPercent())) {
                    try {
                        double percent = Double.valueOf(margin.getPercent());
                        holder.textOnly.setText(NumberFormatUtil.formatPercent(percent, 2));
                    } catch (Exception e) {
                    }
                }
            } else if (column == (getFixedColumnIndex() + 3)) {
                // These rate columns append a percent sign without scaling, so a value of 12.5
                // shows as "12.50%".
                holder.textOnly.setText(String.format("%.2f%%", margin.getShortMargin()));
            } else if (column == (getFixedColumnIndex() + 4)) {
                holder.textOnly.setText(String.format("%.2f%%", margin.getShortMaintenanceMargin()));
            } else if (column == (getFixedColumnIndex() + 5)) {
                holder.textOnly.setText(String.format("%.2f%%", margin.getShortOvernightMargin()));
            } else if (column == (getFixedColumnIndex() + 6)) {
                holder.textOnly.setText(String.format("%.2f%%", margin.getShortFeeRate()));
            } else if (column == (getFixedColumnIndex() + 7)) {
                holder.textOnly.setText(NumberFormatUtil.formatAmount(margin.getShortAvailable()));
            }

            // Price and change take the colour for chg; a null percent string and every other
            // column use the colour for 0.0.
            if (column == (getFixedColumnIndex() + 1)) {
                holder.textOnly.setTextColor(quoteConfig.getColor(margin.getChg()));
            } else if (column == (getFixedColumnIndex() + 2)) {
                if (margin.getPercent() == null) {
                    holder.textOnly.setTextColor(quoteConfig.getColor(0.0));
                } else {
                    holder.textOnly.setTextColor(quoteConfig.getColor(margin.getChg()));
                }
            } else {
                holder.textOnly.setTextColor(quoteConfig.getColor(0.0));
            }
        }

    }

    @Override
    public int getColumnWidth(int row, int column) {
        // The fixed column gets columnWidths[0]; any other column above index 2 gets the wider
        // columnWidths[2], and the rest get columnWidths[1].
        if (column == getFixedColumnIndex()) {
            return columnWidths[0];
        }
        if (column > 2)
            return columnWidths[2];
        return columnWidths[1];
    }

    /**
     * Only stores the new state; header arrows change when the headers are next bound.
     */
    public void setSortState(int sortColumn, String sortOrder) {
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }

    /**
     * Holds either the two-line name/code views or a single TextView, depending on which
     * constructor built it; the fields the other constructor would set stay null.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView text1;
        DINTextView text2;
        TextView textOnly;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.text1 = itemView.findViewById(R.id.item_text1);
            this.text2 = itemView.findViewById(R.id.item_text2);
        }

        public ItemViewHolder(TextView textView) {
            super(textView);
            this.textOnly = textView;
        }

    }

}
