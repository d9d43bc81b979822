/*
 * Backs a two-axis scrollable table of A/H stock quotes with one header row of titles and one row
 * per quote. Column 0 shows name and symbol for the current market. Columns 1 and 2 use a two-line
 * cell for price and percent change, and the remaining columns use a single value text filled by
 * StockPortfolioTextFormatter according to the column's key. Sorting state lives in
 * defaultSortColumn and sortState: toggleSort updates them, and bindHeader reads them to draw each
 * header's arrow. Column widths are fixed in the constructor from the screen size and a
 * name-column dimension.
 */
package com.sollenex.android.stock.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.DrawableUtils;
import com.sollenex.android.base.util.FloatRounder;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.cache.TopListManager;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.List;

public class StockQuoteTableAdapter extends ScrollableTableAdapter<StockQuoteTableAdapter.HeaderViewHolder, StockQuoteTableAdapter.ItemViewHolder> {

    /**
     * Never null after construction, because a null argument is replaced by an empty list.
     */
    private List<AHStockQuote> quotes;
    /**
     * One title per column; its size is the column count.
     */
    private List<String> headerTitles;

    /**
     * Field key per column index; bindQuoteCells switches on the key to choose what a cell shows.
     */
    private List<String> columnKeys;
    private StockColorHelper stockColor;
    private int paddingPx;
    private final String emptySortState = "";
    /**
     * Columns listed here are treated as unsortable: toggleSort leaves the state unchanged for
     * them and bindHeader removes their icon.
     */
    private int[] sortableColumns;
    /**
     * Column whose header shows sortState; -1 marks no column.
     */
    private int defaultSortColumn = -1;
    private String sortState = "";
    private final String descSortState = "desc";
    /**
     * Width of every column after the first, derived in the constructor.
     */
    private int columnWidth;
    private int nameColumnWidth;

    private String marketType;
    private int selectedColumn = -1;
    private boolean redUpGreenDown;

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        FrameLayout contentLayout;
        TextView valueText;
        TextView firstLineText;
        TextView secondLineText;
        LinearLayout firstColumnLayout;
        ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            firstLineText = (TextView) itemView.findViewById(R.id.table_item_first_column_text1);
            secondLineText = (TextView) itemView.findViewById(R.id.table_item_first_column_text2);
            firstColumnLayout = (LinearLayout) itemView.findViewById(R.id.table_item_first_column);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.table_item_content);
            valueText = (TextView) itemView.findViewById(R.id.table_item_text);
            imageView = (ImageView) itemView.findViewById(R.id.table_item_image);
        }

        /**
         * Columns 0 to 2 use the two-line layout. Column 0 left-aligns it with a 12sp second line,
         * and columns 1 and 2 right-align it with 11sp. Every other column shows the single value
         * text, and the image stays hidden in all cases.
         */
        public void setCellMode(int position) {
            if (position == 0 || isValueColumn(position)) {
                valueText.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                firstColumnLayout.setVisibility(View.VISIBLE);
                if (position == 0) {
                    firstColumnLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    secondLineText.setTextSize(12f);
                } else {
                    firstColumnLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    secondLineText.setTextSize(11f);
                }
            } else {
                valueText.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                firstColumnLayout.setVisibility(View.GONE);
            }

        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        AutoAdjustSizeTextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (AutoAdjustSizeTextView) itemView.findViewById(R.id.table_item_text);
            itemView.setTag(titleText);
        }
    }

    public StockQuoteTableAdapter(List<AHStockQuote> quotes,
                                  ArrayList<String> headerTitles,
                                  List<String> columnKeys,
                                  int[] sortableColumns,
                                  int defaultSortColumn,
                                  String sortState,
                                  String marketType) {
        this.quotes = quotes;
        this.headerTitles = headerTitles;
        this.columnKeys = columnKeys;
        this.stockColor = StockColorHelper.getInstance();
        this.sortableColumns = sortableColumns;
        this.defaultSortColumn = defaultSortColumn;
        this.sortState = sortState;
        this.marketType = marketType;

        String stockColorKey = AppEngine.getInstance().getContext().getString(R.string.key_stock_color);
        String sc = AppPreferences.getInstance().getString(stockColorKey, AppEngine.getInstance().getContext().getString(R.string.value_red_down_green_up));
        this.redUpGreenDown = AppEngine.getInstance().getContext().getString(R.string.value_red_up_green_down).equals(sc);

        // Null titles or quotes become empty lists, so getColumnCount and getRowCount can use
        // their sizes directly.
        if (this.headerTitles == null)
            this.headerTitles = new ArrayList<>();

        if (this.quotes == null)
            this.quotes = new ArrayList<>();

        // Uses the shorter screen edge so widths do not change with orientation. The name column
        // gets its fixed dimension and the rest is split three ways; for example, a 1080px short
        // edge and a 300px name column give (1080-300)/3 = 260px.
        int screenWidth = Math.min(DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext()), DisplayUtils.getScreenHeight(AppEngine.getInstance().getContext()));
        nameColumnWidth = DisplayUtils.getDimensionPixelSize(R.dimen.quote_center_top_list_item_name_width);
        columnWidth = (int)((screenWidth - nameColumnWidth) / 3);
        paddingPx = (int) DisplayUtils.dp2px(16f);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int horizontalPosition) {
        return inflateItemHolder(parent, horizontalPosition);
    }

    public ItemViewHolder inflateItemHolder(ViewGroup parent, int horizontalPosition) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.all_top_list_table_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int horizontalPosition) {
        return inflateHeaderHolder(parent, horizontalPosition);
    }

    public HeaderViewHolder inflateHeaderHolder(ViewGroup parent, int horizontalPosition) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View titleView = inflater.inflate(R.layout.all_top_list_table_header, parent, false);
        return new HeaderViewHolder(titleView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int horizontalPosition) {
        bindHeader(holder, horizontalPosition);
    }

    protected void bindHeader(HeaderViewHolder holder, int horizontalPosition) {
        // Positions greater than the title count are left unbound.
        if (this.headerTitles.size() < horizontalPosition)
            return;

        String headerTitle = this.headerTitles.get(horizontalPosition);
        holder.titleText.setText(headerTitle);

        // The column reported by getFirstColumnIndex is left-aligned with left padding; the others
        // are right-aligned with right padding, matching applyColumnPadding for cells.
        if (horizontalPosition == getFirstColumnIndex()) {
            holder.titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            holder.titleText.setPadding(paddingPx, 0, 0, 0);
        } else {
            holder.titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            holder.titleText.setPadding(0, 0, paddingPx, 0);
        }

        boolean isSortColumn = false;
        // Looks for the position among sortableColumns, stopping at the first match.
        if (this.sortableColumns != null) {
            for (int sortableColumn : this.sortableColumns) {
                isSortColumn = sortableColumn == horizontalPosition ? true : false;
                if (isSortColumn)
                    break;
            }
        }
        // Listed columns lose any icon, the sorted column shows the current state, and every other
        // column shows the icon setSortIcon gives emptySortState.
        if (isSortColumn) {
            // 此列不可排序，不显示排序图标
            clearSortIcon(holder.titleText);
            return;
        } else if (horizontalPosition == this.defaultSortColumn) {
            setSortIcon(this.sortState, holder.titleText);
        } else {
            setSortIcon(emptySortState, holder.titleText);
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int verticalPosition, int horizontalPosition) {
        bindItem(holder, verticalPosition, horizontalPosition);
    }

    protected void bindItem(ItemViewHolder holder, int verticalPosition, int horizontalPosition) {
        // Rows past the end of quotes are left unbound.
        if (this.quotes.size() <= verticalPosition) {
            return;
        }

        // The layout mode is set before any text, so a recycled cell shows the right views for its
        // column.
        holder.setCellMode(horizontalPosition);
        AHStockQuote quote = this.quotes.get(verticalPosition);

        bindQuoteCells(holder, quote, horizontalPosition);
    }

    private void applyColumnPadding(TextView view, boolean isStockColumn) {
        if (isStockColumn) {
            view.setPadding(paddingPx, 0, 0, 0);
        } else {
            view.setPadding(0, 0, paddingPx, 0);
        }
    }


    /**
     * Column 0 shows name and symbol and returns early. Other columns pick content by their key,
     * and the formatter then writes valueText for every key.
     */
    private void bindQuoteCells(ItemViewHolder holder, AHStockQuote quote, int column) {
        if (holder.valueText == null)
            return;

        // Padding is set on both lines on every bind, because cells are recycled across columns.
        applyColumnPadding(holder.firstLineText, column == 0);
        applyColumnPadding(holder.secondLineText, column == 0);

        if (column == 0) {
            //第一列展示，股票名字和tag
            if (TopListManager.isHkMarket(marketType)) {
                //展示港股
                holder.firstLineText.setText(quote.getNameHk());
                holder.secondLineText.setText(quote.getSymbolHk());
                holder.secondLineText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                holder.firstLineText.setText(quote.getNameCn());
                holder.secondLineText.setText(quote.getSymbolCn());
                holder.secondLineText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return;
        }

        // Stops when column keys are missing or too few for this column.
        if (this.columnKeys == null || this.columnKeys.size() <= getFirstColumnIndex() + column) {
            return;
        }


        final TextView valueText = holder.valueText;
        String field = this.columnKeys.get(column);

        switch (field) {
            case "premium":
                setFormattedNumber(valueText, quote.getPremium(), false);
                break;
            // Price goes on the first line and percent change on the second, both colored from the
            // percent through stockColor.
            case "percent_cn":
                setPriceText(holder.firstLineText, quote.getCurrentCn());
                setPercentText(holder.secondLineText, quote.getPercentCn());
                holder.firstLineText.setTextColor(stockColor.getColor(quote.getPercentCn()));
                holder.secondLineText.setTextColor(stockColor.getColor(quote.getPercentCn()));
                break;
            case "percent_hk":
                setPriceText(holder.firstLineText, quote.getCurrentHk());
                setPercentText(holder.secondLineText, quote.getPercentHk());
                holder.firstLineText.setTextColor(stockColor.getColor(quote.getPercentHk()));
                holder.secondLineText.setTextColor(stockColor.getColor(quote.getPercentHk()));
                break;
        }
        //按字段设置文本和颜色
        StockPortfolioTextFormatter.Companion.setAhQuoteText(valueText, quote, field);
        StockPortfolioTextFormatter.Companion.setAhQuoteTextColor(valueText, stockColor, quote, field);
    }

    private void setPriceText(TextView textView, double value) {
        // A price of exactly 0 shows "--" instead of a formatted number.
        if (value == 0) {
            textView.setText("--");
        } else {
            textView.setText(FloatRounder.format(value));
        }
    }

    private void setFormattedNumber(TextView textView, double value, boolean hasPrefix) {
        if (value == 0 || !hasPrefix) {
            textView.setText(String.format("", value));
        } else {
            textView.setText(String.format("", value));
        }
    }

    private void setPercentText(TextView textView, double value) {
        setFormattedNumber(textView, value, true);
    }

    @Override
    public int getColumnWidth(int verticalPosition, int horizontalPosition) {
        // Column 0 uses the name width; all others share the computed column width.
        if (horizontalPosition == 0) {
            return nameColumnWidth;
        }
        return columnWidth;
    }

    @Override
    public int getRowCount() {
        return this.quotes.size();
    }

    @Override
    public int getColumnCount() {
        return this.headerTitles.size();
    }

    /**
     * Columns 1 and 2 are the ones setCellMode gives the right-aligned two-line layout.
     */
    private boolean isValueColumn(int position) {
        return (position == 1 || position == 2);
    }

    //排序
    public String toggleSort(int column) {
        //判断是否为不可排序的列
        boolean isValueColumn = false;
        // For listed columns the current state is returned unchanged, and defaultSortColumn keeps
        // its value.
        if (this.sortableColumns != null) {
            for (int sortableColumn : this.sortableColumns) {
                isValueColumn = sortableColumn == column;
                if (isValueColumn)
                    break;
            }
        }

        if (isValueColumn)
            return this.sortState;

        // Tapping the sorted column again flips between descSortState and emptySortState, and any
        // other stored value becomes emptySortState. A new column always starts at emptySortState.
        // For example, with column 1 sorted desc, tapping column 3 gives empty, and tapping column
        // 3 again gives desc.
        if (this.defaultSortColumn == column) {
            if (descSortState.equals(this.sortState)) {
                // desc
                this.sortState = emptySortState;
            } else if (emptySortState.equals(this.sortState)) {
                // empty
                this.sortState = descSortState;
            } else {
                this.sortState = emptySortState;
            }
        } else {
            this.sortState = emptySortState;
        }

        // Only stores the state; headers show it the next time they are bound.
        this.defaultSortColumn = column;
        return this.sortState;
    }

    private void setSortIcon(String sortState, TextView header) {
        // Starts with the no-sort arrow, which stays for any value other than the two named cases;
        // those cases pick the up and down arrows.
        int resId = R.drawable.arrow_no_sort_new;
        switch (sortState) {
            case "":
                resId = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                resId = R.drawable.arrow_down_sort_new;
                break;
        }

        Drawable d = DrawableUtils.getDrawable(ResourceUtils.getResources(), resId);
        // Places the drawable to the right of the title text; clearSortIcon removes all four
        // compound drawables.
        header.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    private void clearSortIcon(TextView header) {
        header.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }



}
