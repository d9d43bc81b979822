/*
 * Fills a scrollable warrant table with eighteen fixed header labels: a name/code column, then one
 * value column per remaining header, each formatted from a WarrantInfo field. The table's create
 * and bind hooks route header cells to a text view with a sort arrow. Body cells go to either a
 * two-line name/code holder or a single text view. setSort and header binding share sortColumn and
 * sortOrder, and the constructor computes the column widths once for every getColumnWidth call.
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
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.model.WarrantInfo;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.TableAdapter;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;

public class WarrantAdapter extends ScrollableTableAdapter {

    /**
     * A header's index in this array is its table column, and bindCellView's offsets from the
     * fixed column follow the same order, so adding or moving a header needs the matching branch
     * moved too.
     */
    private final String[] headers = {"名称/代码", "最新价", "涨跌幅", "涨跌额", "成交量", "成交额", "到期日", "行权价", "街货比",
            "溢价", "价内/价外", "引伸波幅", "有效杠杆", "回收价", "距回收率", "杠杆比率", "换股比率", "对冲值"};
    private final int[] columnWidths = new int[2];
    private final int horizontalPadding;
    private final int headerViewType = 1;
    private final int bodyViewType = 2;
    private int sortColumn;
    private String sortOrder;
    private StockColorHelper colorConfig;

    private ArrayList<WarrantInfo> warrants;

    public WarrantAdapter(ArrayList<WarrantInfo> warrants, int sortColumn, String sortOrder) {
        super();
        this.warrants = warrants;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.colorConfig = StockColorHelper.getInstance();

        final float offset16 = DisplayUtils.dpToPx(16.0F);
        horizontalPadding = (int) offset16;
        final int screenSize = DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext());

        // The name column is 16 dp of padding plus 150 dp, and every value column is half of the
        // remaining screen width, truncated. If dpToPx gives 3 px per dp on a 1080 px screen, that
        // is 48 + 450 = 498 px and (1080 - 498) / 2 = 291 px.
        final int nameColumnWidth = horizontalPadding + (int) DisplayUtils.dpToPx(150.0F);
        columnWidths[0] = nameColumnWidth;
        columnWidths[1] = (screenSize - nameColumnWidth) / 2;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeaderView((TableAdapter.ScrollableTableViewHolder) holder, column);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindCellView((WarrantViewHolder) holder, row, column);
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
            // Every column other than the sort column, the name column included, gets the neutral
            // arrow.
            if (column == sortColumn) {
                applySortArrow(sortOrder, textView);
            } else {
                applySortArrow("", textView);
            }

            if (column == getFixedColumn()) {
                textView.setPadding(horizontalPadding, 0, 0, 0);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                textView.setPadding(0, 0, horizontalPadding, 0);
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    private void applySortArrow(String sortOrder, TextView textView) {
        int sortArrowRes;
        // Anything other than "asc" or "desc" shows the neutral arrow; a null order throws
        // NullPointerException from the String switch.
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

    public WarrantViewHolder createCellHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            final View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item, parent, false);
            // Both cell kinds use 16 dp of padding, matching the header padding so headers and
            // values line up.
            inflated.setPadding(horizontalPadding, 0, 0, 0);
            return new WarrantViewHolder(inflated);
        } else {
            final TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
            textView.setPadding(0, 0, horizontalPadding, 0);
            // textView is declared TextView, so this picks the constructor that sets only
            // valueView; the View overload above sets only the name and code views.
            return new WarrantViewHolder(textView);
        }
    }

    public void bindCellView(WarrantViewHolder holder, int row, int column) {
        // A row index at or beyond the list size binds nothing and leaves the recycled view's old
        // content in place.
        if (row >= warrants.size()) {
            return;
        }
        WarrantInfo stockBean = warrants.get(row);
        if (column == getFixedColumn()) {
            holder.nameView.setText(stockBean.getName());
            holder.codeView.setText(stockBean.getSymbol());
            // Without real-time quotes, a delayed warrant gets the delay suffix after its symbol;
            // in every other case the plain symbol is set again.
            if (!AccountManager.getInstance().hasRealtimeQuotes()) {
                if (stockBean.isDelay()) {
                    holder.codeView.setText(String.format("%s 延时", stockBean.getSymbol()));
                } else {
                    holder.codeView.setText(stockBean.getSymbol());
                }
            } else {
                holder.codeView.setText(stockBean.getSymbol());
            }
            // The tag_hk drawable goes to the left of the code on every bind.
            holder.codeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
        } else {
            TextView valueView = holder.valueView;
            if (column == getFixedColumn() + 1) {
                valueView.setText(StockTypeUtils.formatPrice(3.0, stockBean.getCurrent()));
            } else if (column == getFixedColumn() + 2) {
                valueView.setText(NumberFormatUtil.formatChangePercent(stockBean.getPercent(), 2));
            } else if (column == getFixedColumn() + 3) {
                valueView.setText(StockTypeUtils.formatPrice(3.0, stockBean.getChg()));
            } else if (column == getFixedColumn() + 4) {
                valueView.setText(NumberFormatUtil.formatVolume(stockBean.getVolume()));
            } else if (column == getFixedColumn() + 5) {
                valueView.setText(NumberFormatUtil.formatVolume(stockBean.getAmount()));
            } else if (column == getFixedColumn() + 6) {
                valueView.setText(DateUtils.formatDate(stockBean.getExpirationDate()));
            } else if (column == getFixedColumn() + 7) {
                valueView.setText(StockTypeUtils.formatNumber(3.0, stockBean.getStrikePrice()));
            } else if (column == getFixedColumn() + 8) {
                valueView.setText(NumberFormatUtil.formatPercent(stockBean.getOutstandingRatio(), 2));
            } else if (column == getFixedColumn() + 9) {
                valueView.setText(NumberFormatUtil.formatPercent(stockBean.getPremiumRate(), 2));
            } else if (column == getFixedColumn() + 10) {
                valueView.setText(NumberFormatUtil.formatPercent(stockBean.getMoneyness(), 2));
            } else if (column == getFixedColumn() + 11) {
                valueView.setText(NumberFormatUtil.formatPercent(stockBean.getImpliedVolatility(), 2));
            } else if (column == getFixedColumn() + 12) {
                valueView.setText(StockTypeUtils.formatNumber(0.0, stockBean.getEffectiveGearing()));
            } else if (column == getFixedColumn() + 13) {
                valueView.setText(StockTypeUtils.formatNumber(3.0, stockBean.getCallPrice()));
            } else if (column == getFixedColumn() + 14) {
                valueView.setText(NumberFormatUtil.formatPercent(stockBean.getDistanceCallRate(), 2));
            } else if (column == getFixedColumn() + 15) {
                valueView.setText(StockTypeUtils.formatNumber(0.0, stockBean.getGearingRatio()));
            } else if (column == getFixedColumn() + 16) {
                valueView.setText(StockTypeUtils.formatNumber(0.0, stockBean.getConversionRatio()));
            } else if (column == getFixedColumn() + 17) {
                // The ternary mixes a String and a double, so a non-zero delta is boxed and
                // printed unformatted through String.valueOf: 0.5 shows as "0.5" and 0.12345 as
                // "0.12345". Exactly 0.0 shows "--".
                valueView.setText(String.valueOf(stockBean.getDelta() == 0.0 ? "--" : stockBean.getDelta()));
            }
            // The price, change percent and change amount columns are all coloured by the sign of
            // the change amount, not the percent, and other columns pass 0.0. A colour is set on
            // every bind because value views are recycled across columns.
            if (column == getFixedColumn() + 1 || column == getFixedColumn() + 2 || column == getFixedColumn() + 3) {
                holder.valueView.setTextColor(colorConfig.getChangeColor(stockBean.getChg()));
            } else {
                holder.valueView.setTextColor(colorConfig.getChangeColor(0.0));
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
        return warrants == null ? 0 : warrants.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    // 1: fixed name/code column, 2: value columns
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

    /**
     * Accepts any column, the name column included, and does not refresh; the arrow moves on the
     * next header bind.
     */
    public void setSort(int number, String order) {
        this.sortColumn = number;
        this.sortOrder = order;
    }

    /**
     * Holds either the name and code views or the single value view; the other fields stay null.
     */
    class WarrantViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        DINTextView codeView;
        TextView valueView;

        public WarrantViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_text1);
            codeView = itemView.findViewById(R.id.item_text2);
        }

        public WarrantViewHolder(TextView view) {
            super(view);
            valueView = view;
        }
    }
}
