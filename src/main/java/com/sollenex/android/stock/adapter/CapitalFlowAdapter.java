/*
 * Feeds a scrollable table with one row per CapitalHistoryItem and seven columns: a date, then the
 * close price, the percent change and four net-flow amounts. The table framework asks for a view
 * type, creates a header or cell holder, and then binds it. getItemViewType sends the first body
 * column to a date layout and every other body column to a single auto-sizing text view, and
 * bindCell fills whichever field that holder has. Column widths and paddings are computed once in
 * the constructor from the screen width and shared by every cell. Positive values get the rise
 * colour, negative ones the fall colour, and zero the flat colour.
 */
package com.sollenex.android.stock.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.CapitalHistoryItem;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.TableAdapter.ScrollableTableViewHolder;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CapitalFlowAdapter extends ScrollableTableAdapter {

    /**
     * Header labels, one per column; getColumnCount returns this array's length, so a new title
     * adds a column that bindCell must also handle.
     */
    private final String[] headerTitles = new String[]{"日期", "收盘价", "涨跌幅", "总资金净流入", "大单净流入", "中单净流入", "小单净流入"};
    /**
     * Backing data; may be null, in which case getRowCount reports zero rows.
     */
    private List<CapitalHistoryItem> rows;
    /**
     * View type for first-column body cells, which inflate the date layout; typeBigDeal marks
     * every other body cell.
     */
    private final int typeNormal = 1;
    private final int typeBigDeal = 2;

    private StockQuote quote;
    // [0]: width of the first (date) column, [1]: width of every other column
    private final int[] columnWidths = new int[2];
    /**
     * Reads the item's timestamp as epoch milliseconds and prints it as a compact year-month-day
     * string in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private StockColorHelper colorHelper;
    private final int padLeft;
    private final int padRight;

    /**
     * Holds one of two views, depending on which constructor ran. The View constructor finds the
     * date text inside the inflated layout and leaves valueView null. The AutoAdjustSizeTextView
     * constructor uses the view itself as valueView and leaves dateView null. bindCell relies on
     * getItemViewType giving the first form to the first column only.
     */
    class CellViewHolder extends RecyclerView.ViewHolder {
        AutoAdjustSizeTextView dateView, valueView;

        public CellViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = (AutoAdjustSizeTextView) itemView.findViewById(R.id.stock_capital_flow_list_table_date);
        }

        public CellViewHolder(AutoAdjustSizeTextView itemView) {
            super(itemView);
            valueView = itemView;
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int yPosition) {
        bindHeadText((ScrollableTableViewHolder) holder, yPosition);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int yPosition, int xPosition) {
        bindCell((CellViewHolder) holder, yPosition, xPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return inflateHeadHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateCellHolder(parent, viewType);
    }

    public CapitalFlowAdapter(StockQuote quote, List<CapitalHistoryItem> rows) {
        this.rows = rows;
        this.quote = quote;
        colorHelper = StockColorHelper.getInstance();
        // Left padding goes on first-column cells and right padding on the rest, matching the left
        // and right gravity used for the headers.
        padLeft = (int) DisplayUtils.dp2px(
                16f);
        padRight = (int) DisplayUtils.dp2px(
                10f);
        // Example: on a 1080 px wide screen where dp2px(16f) gives 48 and dp2px(80f) gives 240,
        // the date column is 48 + 240 = 288 px and every other column is (1080 - 288) / 3 = 264
        // px, so the columns past the third value column scroll off screen.
        int totalWidth = DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext());
        columnWidths[0] = padLeft + (int) DisplayUtils.dp2px(80f);
        // the remaining width is shared by three visible columns
        columnWidths[1] = (totalWidth - columnWidths[0]) / 3;
    }


    public ScrollableTableViewHolder inflateHeadHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.stock_capital_flow_list_table_head_item, parent, false);

        return new ScrollableTableViewHolder(view);
    }

    /**
     * position indexes headerTitles directly, so it must lie in 0..6. A header view that is not a
     * TextView is left untouched.
     */
    public void bindHeadText(ScrollableTableViewHolder holder, int position) {
        if (holder.itemView instanceof TextView) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(headerTitles[position]);
            // The first header is left-aligned with left padding and the others are right-aligned
            // with right padding, so each header lines up with the cells below it.
            if (position == getFirstColumnIndex()) {
                textView.setPadding(padLeft, 0, 0, 0);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                textView.setPadding(0, 0, padRight, 0);
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    public CellViewHolder inflateCellHolder(ViewGroup parent, int viewType) {
        // Any viewType other than typeNormal, including an unexpected one, falls into the
        // value-cell branch.
        if (viewType == typeNormal) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.stock_capital_flow_list_table_normal, parent, false);
            view.setPadding(padLeft, 0, 0, 0);
            return new CellViewHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            AutoAdjustSizeTextView view = (AutoAdjustSizeTextView) inflater.inflate(R.layout.hs_big_deal_item_normal, parent, false);
            view.setPadding(0, 0, padRight, 0);
            return new CellViewHolder(view);
        }

    }

    public void bindCell(CellViewHolder holder, int rowPosition, int columnPosition) {
        // Rows past the end of the list are skipped rather than bound, so the holder keeps
        // whatever it showed last.
        if (rowPosition >= rows.size()) return;
        CapitalHistoryItem item = rows.get(rowPosition);
        String date = dateFormat.format(new Date(item.getTimestamp()));
        double close = item.getClose();
        double percent = item.getPercent();
        double amount = item.getAmount();
        double large = item.getLarge();
        double medium = item.getMedium();
        double small = item.getSmall();
        // Columns are matched as offsets from getFirstColumnIndex, in the same order as
        // headerTitles.
        if (columnPosition == getFirstColumnIndex()) {
            holder.dateView.setText(date);
        } else if (columnPosition == getFirstColumnIndex() + 1) {
            // A zero close counts as missing, so a placeholder is shown in the flat colour.
            if (close != 0) {
                holder.valueView.setText(StockTypeUtils.formatPrice(quote.tickSize, close));
                // The close price takes its colour from the day's percent change, not from its own
                // sign; for example, percent -1.5 gives the fall colour.
                if (percent != 0) {
                    holder.valueView.setTextColor(percent > 0 ? colorHelper.getRiseColor() : colorHelper.getFallColor());
                } else {
                    holder.valueView.setTextColor(colorHelper.getFlatColor());
                }
            } else {
                holder.valueView.setText("--");
                holder.valueView.setTextColor(colorHelper.getFlatColor());
            }
        } else if (columnPosition == getFirstColumnIndex() + 2) {
            // Formatted with two decimals and coloured by its own sign.
            holder.valueView.setText(NumberFormatUtil.formatPercent(percent, 2));
            if (percent != 0) {
                holder.valueView.setTextColor(percent > 0 ? colorHelper.getRiseColor() : colorHelper.getFallColor());
            } else {
                holder.valueView.setTextColor(colorHelper.getFlatColor());
            }
        } else if (columnPosition == getFirstColumnIndex() + 3) {
            // The four flow columns share one pattern: formatAmount text, the rise colour above
            // zero, the fall colour below zero, and the flat colour at exactly zero.
            holder.valueView.setText(NumberFormatUtil.formatAmount(amount));
            if (amount != 0) {
                holder.valueView.setTextColor(amount > 0 ? colorHelper.getRiseColor() : colorHelper.getFallColor());
            } else {
                holder.valueView.setTextColor(colorHelper.getFlatColor());
            }
        } else if (columnPosition == getFirstColumnIndex() + 4) {
            holder.valueView.setText(NumberFormatUtil.formatAmount(large));
            if (large != 0) {
                holder.valueView.setTextColor(large > 0 ? colorHelper.getRiseColor() : colorHelper.getFallColor());
            } else {
                holder.valueView.setTextColor(colorHelper.getFlatColor());
            }
        } else if (columnPosition == getFirstColumnIndex() + 5) {
            holder.valueView.setText(NumberFormatUtil.formatAmount(medium));
            if (medium != 0) {
                holder.valueView.setTextColor(medium > 0 ? colorHelper.getRiseColor() : colorHelper.getFallColor());
            } else {
                holder.valueView.setTextColor(colorHelper.getFlatColor());
            }
        } else if (columnPosition == getFirstColumnIndex() + 6) {
            holder.valueView.setText(NumberFormatUtil.formatAmount(small));
            if (small != 0) {
                holder.valueView.setTextColor(small > 0 ? colorHelper.getRiseColor() : colorHelper.getFallColor());
            } else {
                holder.valueView.setTextColor(colorHelper.getFlatColor());
            }
        }
    }

    @Override
    public int getColumnWidth(int yPosition, int xPosition) {
        // Only the date column gets the wider first width; every other column, header or body,
        // gets the shared width.
        if (xPosition == getFirstColumnIndex()) return columnWidths[0];
        return columnWidths[1];
    }

    @Override
    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return headerTitles.length;
    }

    @Override
    public int getItemViewType(int yPosition, int xPosition) {
        // Header cells keep the base class's type so they reach onCreateHeaderViewHolder; body
        // cells split by column so inflateCellHolder builds the matching holder form.
        if (yPosition == getHeadRowIndex()) return super.getItemViewType(yPosition, xPosition);
        else {
            if (xPosition == getFirstColumnIndex()) {
                return typeNormal;
            } else {
                return typeBigDeal;
            }
        }
    }
}
