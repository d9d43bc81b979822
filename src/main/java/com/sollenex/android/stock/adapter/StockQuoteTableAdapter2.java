/*
 * Adapts a list of stock quotes to a nine-column scrollable table. The columns are name and code,
 * latest price, change percent, and net inflow with its share of turnover over one, three and ten
 * days. The table calls the create and bind hooks, which forward to the public methods here. Four
 * view types separate the first header cell, the other header cells, first-column body cells and
 * the other body cells, so each kind gets its own holder. The sort column and order, set at
 * construction or through setSort, drive the header arrows and the first header cell's icon. Price
 * changes passed to setPriceChanges make onRowBound flash a row background, using rise and fall
 * drawables that updateColorScheme picks from the color preference and night mode.
 */
package com.sollenex.android.stock.adapter;

import android.animation.ObjectAnimator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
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
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.fragment.PortfolioStockFragment;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableView;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StockQuoteTableAdapter2 extends ScrollableTableAdapter {
    private final String[] headerTitles = {"股票", "最新价", "涨跌幅", "当日净流入", "占成交额", "3日净流入", "占成交额", "10日净流入", "占成交额"};
    /**
     * Index 0 is the first column's width; index 1 is shared by all eight other columns.
     */
    private final int[] columnWidths = new int[2];
    private final PortfolioStockFragment fragment;
    private final int cellPadding;
    private ArrayList<StockQuote> quotes;
    private StockColorHelper colorProvider;
    /**
     * Keyed by symbol. A positive value flashes the rise background, a negative one flashes the
     * fall background, and the entry is set to 0.0 after a flash.
     */
    private Map<String, Double> priceChanges = new HashMap<>();
    private int riseBackground, fallBackground;
    /**
     * The four types are kept distinct so the table never hands one kind of holder to another kind
     * of cell.
     */
    private final int typeRow = 1;
    private final int typeCell = 2;
    private final int typeHeadFirst = 5;
    private final int typeHeadCell = 6;

    private int sortColumn;
    /**
     * "asc" and "desc" select the up and down arrows, and any other value, including empty, shows
     * the neutral arrow.
     */
    private String sortOrder;

    public StockQuoteTableAdapter2(ArrayList<StockQuote> quotes, int sortColumn, String sortOrder,
                                   PortfolioStockFragment fragment) {
        this.quotes = quotes;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.fragment = fragment;
        colorProvider = StockColorHelper.getInstance();
        cellPadding = (int) DisplayUtils.dp2px(16.0f);
        int tableWidth = DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext());

        // At a density of 3 on a 1080px-wide screen, this gives 240 + 48 = 288px for the first
        // column. Each other column is (1080 - 288) / 3 = 264px, so only three value columns fit
        // in the screen width at once.
        columnWidths[0] = (int) DisplayUtils.dp2px(80.f) + cellPadding;
        columnWidths[1] = (tableWidth - columnWidths[0]) / 3;
        // The color preference is read through the fragment, so the fragment must already have its
        // activity when the adapter is built.
        updateColorScheme();
    }

    @Override
    public int getColumnWidth(int row, int column) {
        if (column == getFirstColumn()) {
            return columnWidths[0];
        }
        return columnWidths[1];
    }

    @Override
    public int getRowCount() {
        return quotes == null ? 0 : quotes.size();
    }

    @Override
    public int getColumnCount() {
        return headerTitles.length;
    }

    @Override
    public int getItemViewType(int row, int column) {
        if (row == getHeaderRow()) {
            if (column == getFirstColumn()) {
                return typeHeadFirst;
            } else {
                return typeHeadCell;
            }
        } else {
            if (column == getFirstColumn()) {
                return typeRow;
            } else {
                return typeCell;
            }
        }
    }

    /**
     * The first header cell shows either its title or a single icon: the title while no sort order
     * is set, and the icon once any order is set.
     */
    private class FirstColumnHeaderHolder extends ScrollableTableView.ScrollableTableViewHolder {
        ImageView icon;
        TextView title;

        public FirstColumnHeaderHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.restore_default);
            title = itemView.findViewById(R.id.stock_title);

            // The icon image is set once per inflated header, and rebinding only switches
            // visibility.
            icon.setImageResource(R.drawable.icon_fund_cancel_order);
        }

        public void setTitle(String _title) {
            title.setText(_title);
        }

        public void refresh() {
            if (TextUtils.isEmpty(sortOrder)) {
                icon.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
            } else {
                showIconOnly();
            }
        }

        private void showIconOnly() {
            icon.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        }


    }

    /** Header cells take the header row's view types. */
    @Override
    public int getHeaderViewType(int column) {
        // Header cells take the same view types here as in getItemViewType, so typeHeadFirst and
        // typeHeadCell reach createHeaderViewHolder.
        return getItemViewType(getHeaderRow(), column);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeaderCell((ScrollableTableView.ScrollableTableViewHolder) holder, column);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindItemCell((QuoteViewHolder) holder, row, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ScrollableTableView.ScrollableTableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeHeadFirst) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_fund_table_head_first_column, parent, false);
            return new FirstColumnHeaderHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new ScrollableTableView.ScrollableTableViewHolder(view);
    }

    public void bindHeaderCell(ScrollableTableView.ScrollableTableViewHolder parentViewHolder, int column) {
        // Uses the same type mapping as creation, so the cast below matches the
        // FirstColumnHeaderHolder made for typeHeadFirst.
        switch (getItemViewType(getHeaderRow(), column)) {
            case typeHeadFirst:
                FirstColumnHeaderHolder holder = (FirstColumnHeaderHolder) parentViewHolder;
                // refresh reads the adapter's current sortOrder, so the header switches between
                // title and icon only when it is rebound.
                holder.refresh();
                holder.setTitle("股票");
                break;

            case typeHeadCell:
                if (parentViewHolder.itemView instanceof TextView) {
                    TextView headView = (TextView) parentViewHolder.itemView;
                    headView.setText(headerTitles[column]);
                    // Only the sorted column shows a direction arrow. Passing "" gives every other
                    // header the neutral arrow.
                    if (column == sortColumn) {
                        applySortIcon(sortOrder, headView);
                    } else {
                        applySortIcon("", headView);
                    }

                    // Column 0 has the arrow it just received removed, so it never shows a sort
                    // icon in this branch.
                    if (column == 0) {
                        headView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    if (column == getFirstColumn()) {
                        headView.setPadding(cellPadding, 0, 0, 0);
                        headView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else {
                        headView.setPadding(0, 0, cellPadding, 0);
                        headView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                }
                break;

            default:
                break;
        }
    }

    // Flashes the row background when its price changed since the last update
    @Override
    public void onRowBound(View view, int row) {
        if (row > quotes.size()) {
            return;
        }
        StockQuote quote = quotes.get(row);
        if (quote == null) {
            return;
        }
        String code = quote.getSymbol();
        // Only symbols present in the map flash. A value of zero or null leaves bgID at 0, which
        // clears the background, and the fade still runs.
        if (priceChanges.containsKey(code)) {
            Double pc = priceChanges.get(code);
            int bgID = 0;
            if (pc != null) {
                if (pc > 0) {
                    bgID = riseBackground;
                } else if (pc < 0) {
                    bgID = fallBackground;
                }
            }
            view.setBackgroundResource(bgID);
            highlightView(view);
            // Setting 0.0 instead of removing the key keeps this branch active. Later binds of the
            // row, such as when it scrolls back, rerun the fade with a cleared background.
            priceChanges.put(code, 0.0);
        }
    }

    public void setPriceChanges(Map<String, Double> priceChanges) {
        // Keeps the caller's map by reference, so the 0.0 writes in onRowBound show up in that map
        // too.
        this.priceChanges = priceChanges;
    }

    private void highlightView(View view) {
        // Animates the view's alpha through 0, 1 and 0 over one second, starting from fully
        // transparent.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 0f);
        anim.setDuration(1000);
        anim.start();
    }

    public void updateColorScheme() {
        // When no choice is saved, the value defaults to red-down-green-up, so rises get the green
        // cell background and falls get the red one.
        String type = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                .getString(fragment.getString(R.string.key_stock_color),
                        fragment.getString(R.string.value_red_down_green_up));
        if (type.equals(fragment.getString(R.string.value_red_down_green_up))) {
            riseBackground = R.drawable.bg_portfolio_cell_green;
            fallBackground = R.drawable.bg_portfolio_cell_red;
            // Night mode replaces both drawables with their night variants and keeps the same
            // rise/fall mapping.
            if (AppEngine.getInstance().isNightMode()) {
                riseBackground = R.drawable.bg_portfolio_cell_green_night;
                fallBackground = R.drawable.bg_portfolio_cell_red_night;
            }
        } else {
            riseBackground = R.drawable.bg_portfolio_cell_red;
            fallBackground = R.drawable.bg_portfolio_cell_green;
            if (AppEngine.getInstance().isNightMode()) {
                riseBackground = R.drawable.bg_portfolio_cell_red_night;
                fallBackground = R.drawable.bg_portfolio_cell_green_night;
            }
        }
    }

    private void applySortIcon(String sortValue, TextView view) {
        int iconResources = R.drawable.arrow_no_sort_new;
        switch (sortValue) {
            case "asc":
                iconResources = R.drawable.arrow_up_sort_new;
                break;

            case "desc":
                iconResources = R.drawable.arrow_down_sort_new;
                break;

            default:
                break;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResources, 0);
    }

    /**
     * Does not redraw anything; the header arrows and the first header icon change only when the
     * header is rebound.
     */
    public void setSort(int column, String order) {
        sortColumn = column;
        sortOrder = order;
    }

    public QuoteViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // As in header creation, the view type picks the layout and the holder constructor, and so
        // which holder fields are set.
        if (viewType == typeRow) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_fund_table_item, parent, false);
            view.setPadding(cellPadding, 0, 0, 0);
            return new QuoteViewHolder(view);
        }

        // The normal cell layout's root must be a TextView for this cast to succeed.
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
        view.setPadding(0, 0, cellPadding, 0);
        return new QuoteViewHolder(view);
    }

    public void bindItemCell(QuoteViewHolder holder, int row, int column) {
        if (row > quotes.size()) {
            return;
        }

        StockQuote quote = quotes.get(row);
        if (column == getFirstColumn()) {
            // A delayed quote has " 延时" appended to its symbol, so symbol X shows as "X 延时".
            String preTag = quote.isDelayed() ? String.format("%s 延时", quote.getSymbol()) : quote.getSymbol();
            holder.nameView.setText(quote.getName());
            holder.codeView.setText(preTag);
            int tagRes = 0;
            // Types that are neither US nor HK get resource 0, which clears any tag icon left on a
            // recycled cell.
            if (StockTypeUtils.isUsStock(quote.getType())) {
                tagRes = R.drawable.tag_us;
            } else if (StockTypeUtils.isHkStock(quote.getType())) {
                tagRes = R.drawable.tag_hk;
            }
            holder.codeView.setCompoundDrawablesWithIntrinsicBounds(tagRes, 0, 0, 0);
        } else if (column == getFirstColumn() + 1) {
            holder.valueView.setText(StockTypeUtils.formatPrice(quote.getTickSize(), quote.getCurrent()));
            // The price is colored by the change percent, so it matches the color of the change
            // column.
            holder.valueView.setTextColor(colorProvider.getColor(quote.getPercent()));
        } else if (column == getFirstColumn() + 2) {
            // A change of exactly zero shows "--" in the flat color instead of a formatted 0%.
            if (quote.getPercent() != 0.0f) {
                holder.valueView.setText(NumberFormatUtil.formatSignedPercent(quote.getPercent(), 2));
                holder.valueView.setTextColor(colorProvider.getColor(quote.getPercent()));
            } else {
                holder.valueView.setText("--");
                holder.valueView.setTextColor(colorProvider.getFlatColor());
            }
        } else if (column == getFirstColumn() + 3) {
            // Each inflow and ratio column is colored by its own value, not by the price change.
            holder.valueView.setText(NumberFormatUtil.formatAmount(quote.getAmountNet()));
            holder.valueView.setTextColor(colorProvider.getColor(quote.getAmountNet()));
        } else if (column == getFirstColumn() + 4) {
            holder.valueView.setText(NumberFormatUtil.formatPercent(quote.getAmountRatio(), 2));
            holder.valueView.setTextColor(colorProvider.getColor(quote.getAmountRatio()));
        } else if (column == getFirstColumn() + 5) {
            holder.valueView.setText(NumberFormatUtil.formatAmount(quote.getSum3()));
            holder.valueView.setTextColor(colorProvider.getColor(quote.getSum3()));
        } else if (column == getFirstColumn() + 6) {
            holder.valueView.setText(NumberFormatUtil.formatPercent(quote.getSum3Ratio(), 2));
            holder.valueView.setTextColor(colorProvider.getColor(quote.getSum3Ratio()));
        } else if (column == getFirstColumn() + 7) {
            holder.valueView.setText(NumberFormatUtil.formatAmount(quote.getSum10()));
            holder.valueView.setTextColor(colorProvider.getColor(quote.getSum10()));
        } else if (column == getFirstColumn() + 8) {
            holder.valueView.setText(NumberFormatUtil.formatPercent(quote.getSum10Ratio(), 2));
            holder.valueView.setTextColor(colorProvider.getColor(quote.getSum10Ratio()));
        }
    }

    /**
     * The two constructors match the two body view types. First-column cells get nameView and
     * codeView, while value cells use the cell view itself as valueView. The other fields stay
     * null.
     */
    class QuoteViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        AutoAdjustSizeTextView codeView;
        TextView valueView;

        public QuoteViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_text1);
            codeView = itemView.findViewById(R.id.item_text2);
        }

        public QuoteViewHolder(TextView view) {
            super(view);
            valueView = view;
        }
    }

    /**
     * Swaps the list reference without redrawing. Flashes still follow symbols, because
     * priceChanges is keyed by symbol, not by row.
     */
    public void setQuotes(ArrayList<StockQuote> quotes) {
        this.quotes = quotes;
    }
}
