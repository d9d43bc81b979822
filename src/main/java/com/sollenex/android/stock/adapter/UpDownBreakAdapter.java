/*
 * Fills a scrollable table of limit-up, limit-down or last-limit-up stocks. The extraType chosen
 * at construction picks the header set, and that set fixes the column count and how each value
 * column is formatted and coloured. The table's create and bind hooks route header cells to a
 * single text view with a sort arrow. Body cells go to one of two holders: a name, symbol and
 * limit-tag block for the fixed column, or a single auto-sizing text view for each other column.
 * setSort and header binding share sortColumn and sortOrder, and the constructor and
 * getColumnWidth share columnWidths.
 */
package com.sollenex.android.stock.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.model.UpDownBreakStockBean;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.TableAdapter;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;

public class UpDownBreakAdapter extends ScrollableTableAdapter {

    private final String[] headers;
    private final int[] columnWidths = new int[2];
    private final int horizontalPadding;
    private final int rightPadding;
    private final int headerViewType = 1;
    private final int bodyViewType = 2;
    private int sortColumn;
    private String sortOrder;
    private FragmentActivity activity;
    private StockColorHelper colorConfig;

    /**
     * Compared against "extra_type_down" and "extra_type_last_top"; any other string gets the
     * limit-up header set and formatting, and a null value throws NullPointerException at the
     * constructor's equals call.
     */
    private final String extraType;

    private ArrayList<UpDownBreakStockBean> stocks;

    public UpDownBreakAdapter(FragmentActivity activity, ArrayList<UpDownBreakStockBean> stocks, int sortColumn, String sortOrder, String extraType) {
        super();
        this.activity = activity;
        this.stocks = stocks;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.extraType = extraType;
        this.colorConfig = StockColorHelper.getInstance();

        final float offset16 = DisplayUtils.dpToPx(16.0F);
        horizontalPadding = (int) offset16;
        rightPadding = (int) DisplayUtils.dpToPx(10.0F);
        final int screenSize = DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext());

        // The name column is 16 dp of leading padding plus 142 dp, and every other column gets
        // half of the remaining screen width. For example, if 16 dp and 142 dp convert to 48 and
        // 426 px on a 1080 px screen, the name column is 474 px and each value column is (1080 -
        // 474) / 2 = 303 px.
        final int nameColumnWidth = horizontalPadding + (int) DisplayUtils.dpToPx(142.0F);
        columnWidths[0] = nameColumnWidth;
        columnWidths[1] = (screenSize - nameColumnWidth) / 2;

        // The limit-down set and the default limit-up set have eight headers each, and the
        // last-limit-up set has five. getColumnCount returns this length, so the chosen set bounds
        // which column branches bindCellView can reach.
        if (this.extraType.equals("extra_type_down")) {
            headers = new String[]{
                    this.activity.getString(R.string.market_stock_name),
                    this.activity.getString(R.string.current_price),
                    this.activity.getString(R.string.stock_change_percentage),
                    this.activity.getString(R.string.market_down_time),
                    this.activity.getString(R.string.market_break_rule),
                    this.activity.getString(R.string.market_stop_ratio),
                    this.activity.getString(R.string.market_open_times),
                    this.activity.getString(R.string.market_open_time)
            };
        } else if (this.extraType.equals("extra_type_last_top")) {
            headers = new String[]{
                    this.activity.getString(R.string.market_stock_name),
                    this.activity.getString(R.string.current_price),
                    this.activity.getString(R.string.stock_change_percentage),
                    this.activity.getString(R.string.market_break_rule),
                    this.activity.getString(R.string.market_open_change)
            };
        } else {
            headers = new String[]{
                    this.activity.getString(R.string.market_stock_name),
                    this.activity.getString(R.string.current_price),
                    this.activity.getString(R.string.stock_change_percentage),
                    this.activity.getString(R.string.market_up_time),
                    this.activity.getString(R.string.market_break_rule),
                    this.activity.getString(R.string.market_stop_ratio),
                    this.activity.getString(R.string.market_break_times),
                    this.activity.getString(R.string.market_break_time)
            };
        }


    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeaderView((TableAdapter.ScrollableTableViewHolder) holder, column);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindCellView((UpDownBreakViewHolder) holder, row, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createCellHolder(parent, viewType);
    }

    public TableAdapter.ScrollableTableViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        final View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new TableAdapter.ScrollableTableViewHolder(inflated);
    }

    public void bindHeaderView(TableAdapter.ScrollableTableViewHolder holder, int column) {
        final View child = holder.itemView;
        if (child instanceof TextView) {
            TextView textView = (TextView) child;
            textView.setText(headers[column]);
            // Only the current sort column shows its direction; the other value columns get the
            // neutral arrow.
            if (column == sortColumn) {
                applySortArrow(sortOrder, textView);
            } else {
                if (column == 0) {
                    // The name column never shows a sort arrow
                    textView.setCompoundDrawables(null, null, null, null);
                    // Both calls clear the drawables, so a recycled header view that carried an
                    // arrow for another column shows none when it is rebound as the name column.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    applySortArrow("", textView);
                }
            }

            // Header alignment and padding match the body cells made in createCellHolder:
            // left-aligned with 16 dp on the fixed column, right-aligned with 10 dp on the rest.
            if (column == getFixedColumn()) {
                textView.setPadding(horizontalPadding, 0, 0, 0);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                textView.setPadding(0, 0, rightPadding, 0);
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    private void applySortArrow(String sortOrder, TextView textView) {
        int sortArrowRes;
        // Any value other than "asc" or "desc", including the empty string passed for unsorted
        // columns, selects the neutral arrow; a null order throws NullPointerException, because a
        // switch on a String calls hashCode.
        switch (sortOrder) {
            case "asc":
                sortArrowRes = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                sortArrowRes = R.drawable.arrow_down_sort_new;
                break;
            default:
                sortArrowRes = R.drawable.arrow_no_sort_new;
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortArrowRes, 0);
    }

    public UpDownBreakViewHolder createCellHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 1 for the fixed column and 2 for value
        // columns.
        if (viewType == 1) {
            final View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.up_down_break_table_item, parent, false);
            inflated.setPadding(horizontalPadding, 0, 0, 0);
            // inflated is declared as View, so this picks the holder constructor that looks up the
            // name, symbol and tag views and leaves valueView null.
            return new UpDownBreakViewHolder(inflated);
        } else {
            final AutoAdjustSizeTextView textView = (AutoAdjustSizeTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_item_normal, parent, false);
            textView.setPadding(0, 0, rightPadding, 0);
            // The AutoAdjustSizeTextView static type picks the other constructor, which sets only
            // valueView; bindCellView relies on this split and touches only the fields that the
            // column's holder has.
            return new UpDownBreakViewHolder(textView);
        }
    }

    public void bindCellView(UpDownBreakViewHolder holder, int row, int column) {
        if (row > stocks.size()) {
            return;
        }
        UpDownBreakStockBean stockBean = stocks.get(row);
        if (column == getFixedColumn()) {
            holder.nameView.setText(TextUtils.isEmpty(stockBean.getName()) ? "--" : stockBean.getName());
            holder.symbolView.setText(TextUtils.isEmpty(stockBean.getSymbol()) ? "--" : stockBean.getSymbol());

            // The tag shows when either flag is set; if both are set the limit-up icon wins
            // because it is checked first.
            holder.limitTagView.setVisibility((stockBean.isKeep_limit_up() | stockBean.isKeep_limit_down()) ? View.VISIBLE : View.GONE);
            if (stockBean.isKeep_limit_up()) {
                // Under the red-for-rise scheme the limit-up icon is red and the limit-down icon
                // green; the other scheme swaps both.
                holder.limitTagView.setImageResource(colorConfig.isRedUp()
                        ? R.drawable.icon_straight_limit_up_red
                        : R.drawable.icon_straight_limit_up_green);
            } else if (stockBean.isKeep_limit_down()) {
                holder.limitTagView.setImageResource(colorConfig.isRedUp()
                        ? R.drawable.icon_straight_limit_down_green
                        : R.drawable.icon_straight_limit_down_red);
            }
        } else {
            if (column == getFixedColumn() + 1) {
                // Boxed values are checked for null and shown as "--". String.format uses the
                // default locale, so the decimal separator follows it.
                holder.valueView.setText(stockBean.getCurrent() == null ? "--" : String.format("%.2f", stockBean.getCurrent()));
            } else if (column == getFixedColumn() + 2) {
                String str = NumberFormatUtil.formatSignedPercent(stockBean.getPercent(), 2);
                holder.valueView.setText(stockBean.getPercent() == null ? "--" : str);
            } else if (column == getFixedColumn() + 3) {
                // The third value column is the limit-down time, the last limit-up day or the
                // limit-up time, depending on extraType.
                if (extraType.equals("extra_type_down")) {
                    holder.valueView.setText(stockBean.getLimit_down_time() == null ? "--" :
                            DateUtils.formatTime(stockBean.getLimit_down_time()));
                } else if (extraType.equals("extra_type_last_top")) {
                    holder.valueView.setText(TextUtils.isEmpty(stockBean.getLast_limit_up_day()) ? "--" : stockBean.getLast_limit_up_day());
                } else {
                    holder.valueView.setText(stockBean.getLimit_up_time() == null ? "--" :
                            DateUtils.formatTime(stockBean.getLimit_up_time()));
                }
            } else if (column == getFixedColumn() + 4) {
                if (extraType.equals("extra_type_last_top")) {
                    if (stockBean.getOpen_percent() == null) {
                        holder.valueView.setText("--");
                    } else {
                        // Positive values get an explicit plus sign: 3.456 shows as "+3.46%", -1.2
                        // as "-1.20%" and 0 as "0.00%".
                        String temp = String.format("%.2f%%", stockBean.getOpen_percent());
                        holder.valueView.setText(stockBean.getOpen_percent() > 0 ? "+" + temp : temp);
                    }
                } else {
                    holder.valueView.setText(TextUtils.isEmpty(stockBean.getLast_limit_up_day()) ? "--" : stockBean.getLast_limit_up_day());
                }
            } else if (column == getFixedColumn() + 5) {
                holder.valueView.setText(stockBean.getSeal_percent() == null ? "--" : String.format("%.2f%%", stockBean.getSeal_percent()));
            } else if (column == getFixedColumn() + 6) {
                if (extraType.equals("extra_type_down")) {
                    holder.valueView.setText(stockBean.getOnce_limit_down_count() == null ? "--" : String.valueOf(stockBean.getOnce_limit_down_count()));
                } else {
                    holder.valueView.setText(stockBean.getOnce_limit_up_count() == null ? "--" : String.valueOf(stockBean.getOnce_limit_up_count()));
                }
            } else if (column == getFixedColumn() + 7) {
                if (extraType.equals("extra_type_down")) {
                    holder.valueView.setText(stockBean.getOnce_limit_down_time() == null ? "--" :
                            DateUtils.formatTime(stockBean.getOnce_limit_down_time()));
                } else {
                    holder.valueView.setText(stockBean.getOnce_limit_up_time() == null ? "--" :
                            DateUtils.formatTime(stockBean.getOnce_limit_up_time()));
                }
            }
            // A colour is set on every bind because a value view may be recycled from a
            // differently coloured column. The price takes the colour of the percent change, and a
            // missing percent is passed as 0.0. The percent column, and the open percent in the
            // last-limit-up set, use getNullableChangeColor. Every other column uses the default
            // colour.
            if (column == getFixedColumn() + 1) {
                if (stockBean.getCurrent() == null) {
                    holder.valueView.setTextColor(colorConfig.getDefaultColor());
                } else {
                    holder.valueView.setTextColor(colorConfig.getChangeColor(stockBean.getPercent() == null ? 0.0 : stockBean.getPercent()));
                }
            } else if (column == getFixedColumn() + 2) {
                if (stockBean.getPercent() == null) {
                    holder.valueView.setTextColor(colorConfig.getDefaultColor());
                } else {
                    holder.valueView.setTextColor(colorConfig.getNullableChangeColor(stockBean.getPercent()));
                }
            } else if (column == getFixedColumn() + 4) {
                if (extraType.equals("extra_type_last_top")) {
                    if (stockBean.getOpen_percent() == null) {
                        holder.valueView.setTextColor(colorConfig.getDefaultColor());
                    } else {
                        holder.valueView.setTextColor(colorConfig.getNullableChangeColor(stockBean.getOpen_percent()));
                    }
                } else {
                    holder.valueView.setTextColor(colorConfig.getDefaultColor());
                }
            } else {
                holder.valueView.setTextColor(colorConfig.getDefaultColor());
            }
        }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        if (column == getFixedColumn()) {
            return columnWidths[0];
        }
        return columnWidths[1];
    }

    @Override
    public int getRowCount() {
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    // 1: fixed name/symbol column, 2: value columns
    @Override
    public int getItemViewType(int row, int column) {
        if (row == getHeaderRow()) {
            return super.getItemViewType(row, column);
        } else {
            if (column == getFixedColumn()) {
                return 1;
            }
            return 2;
        }
    }

    public void setSort(int column, String orderType) {
        // Column 0 is never made the sort column, so a request for it leaves the current sort in
        // place. Neither field change refreshes the table; the arrows change on the next header
        // bind.
        if (column == 0) {
            return;
        }
        this.sortColumn = column;
        this.sortOrder = orderType;
    }

    /**
     * Holds either the fixed-column views or the single value view, never both; which fields are
     * set depends on the constructor used.
     */
    class UpDownBreakViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        DINTextView symbolView;
        ImageView limitTagView;
        AutoAdjustSizeTextView valueView;

        public UpDownBreakViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.up_down_break_name);
            symbolView = itemView.findViewById(R.id.up_down_break_symbol);
            limitTagView = itemView.findViewById(R.id.up_down_break_limit_tag);
        }

        public UpDownBreakViewHolder(AutoAdjustSizeTextView view) {
            super(view);
            valueView = view;
        }
    }
}
