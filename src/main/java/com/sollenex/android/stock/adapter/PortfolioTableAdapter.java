/*
 * Supplies the cells of a scrollable portfolio table whose rows are OldPortFolio items and whose
 * columns come from parallel titles and keys lists. Column 0 shows name, symbol and a market tag;
 * other columns are filled by StockPortfolioTextFormatter according to the key at that index, or
 * show a trend icon for the "increment" key. The table view asks for counts and widths and calls
 * the create/bind hooks, which forward to the public methods here. Sort state lives in sortColumn
 * and sortOrder: toggleSortColumn updates it and bindHeaderViewHolder draws the matching arrow
 * when headers are rebound.
 */
package com.sollenex.android.stock.adapter;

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
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.DrawableUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class PortfolioTableAdapter extends ScrollableTableAdapter {
    private List<OldPortFolio> folios;
    private List<String> titles;
    private List<String> keys;
    private final String placeholderText = "--";
    private boolean isRedUp;
    private int clickedIndex = -1;
    private String sortOrder = "";
    private static final String ASC = "asc";
    private static final String DESC = "desc";
    private final String defaultSortOrder = DESC;
    private int sortColumn;
    /**
     * Columns listed here are kept out of sorting: their headers show no arrow and
     * toggleSortColumn leaves the state unchanged for them.
     */
    private int[] sortableColumns;
    private StockColorHelper quoteConfig;
    private boolean showPercentChange = false;
    private int nameWidth;
    private int columnWidth;
    private int paddingPx;

    public PortfolioTableAdapter(List<OldPortFolio> folios, ArrayList<String> titles, List<String> keys, int[] sortableColumns, int sortColumn, String order_seq) {
        this.folios = folios;
        this.titles = titles;
        this.keys = keys;
        this.quoteConfig =  StockColorHelper.getInstance();
        this.sortableColumns = sortableColumns;
        this.sortColumn = sortColumn;
        this.sortOrder = order_seq;
        // 获取股票涨跌色设置
        String colorKey = AppEngine.getInstance().getContext().getString(R.string.key_stock_color);
        // Falls back to the red-down/green-up value when nothing is stored, so isRedUp is true
        // only when the stored value equals the red-up string.
        String colorValue = SnowballPreferences.edit().getString(colorKey, AppEngine.getInstance().getContext().getString(R.string.value_red_down_green_up));
        isRedUp = AppEngine.getInstance().getContext().getString(R.string.value_red_up_green_down).equals(colorValue);


        // Null titles or folios become empty lists so the counts report an empty table; keys gets
        // no such guard.
        if (this.titles == null) {
            this.titles = new ArrayList<>();
        }
        if (this.folios == null) {
            this.folios = new ArrayList<>();
        }
        // Using the shorter screen side keeps portrait widths in landscape. Example: on 1080x2340
        // with a 330px name column, each other column is (1080 - 330) / 3 = 250px, so three value
        // columns fit beside the name.
        int screenWidth = Math.min(DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext()), DisplayUtils.getScreenHeight(AppEngine.getInstance().getContext()));
        nameWidth = DisplayUtils.getDimensionPixelSize(R.dimen.quote_center_top_list_item_name_width);
        columnWidth =  (screenWidth - nameWidth) / 3;
        paddingPx = (int) DisplayUtils.dpToPx(16.0F);
        // keys must be non-null with at least three entries, or this throws; showPercentChange
        // becomes true only when the third key is "percent5m".
        if("percent5m".equals(keys.get(2))) {
            showPercentChange = true;
        }
    }

    @Override
    public int getRowCount() {
        return folios.size();
    }

    @Override
    public int getColumnCount() {
        return titles.size();
    }

    @Override
    public int getColumnWidth(int row, int column) {
        return column == 0 ? nameWidth : columnWidth;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindItemViewHolder((ItemViewHolder) holder, row, column);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeaderViewHolder((HeaderViewHolder) holder, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_top_list_table_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_top_list_table_header, parent, false);
        HeaderViewHolder holder = new HeaderViewHolder(view);
        return holder;
    }

    public void bindHeaderViewHolder(HeaderViewHolder holder, int column) {
        if (titles.size() < column)
            return;
        holder.text.setText(titles.get(column));
        if (column == getFixedColumnIndex()) {
            holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.text.setPadding(paddingPx, 0, 0, 0);
        } else {
            holder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            holder.text.setPadding(0, 0, paddingPx, 0);
        }
        // The loop ends true only on a match, because it breaks as soon as a listed column equals
        // this one.
        boolean isSortTitle = false;
        int[] sortableColumns = this.sortableColumns;
        if (sortableColumns != null) {
            for (int sortableColumn : sortableColumns) {
                isSortTitle = sortableColumn == column;
                if (isSortTitle)
                    break;
            }
        }
        // Listed columns lose any arrow, the current sort column shows its order, and all others
        // show the neutral arrow.
        if (isSortTitle) {
            clearSortIcon(holder.text);
        } else if (column == sortColumn) {
            applySortIcon(sortOrder, holder.text);
        } else {
            applySortIcon("", holder.text);
        }
    }

    public void bindItemViewHolder(ItemViewHolder holder, int row, int column) {
        // Rows past the end of folios are left unbound.
        if (folios.size() <= row)
            return;

        // Visibility is reset before binding because a recycled holder may have shown the other
        // kind of column.
        holder.showFirstColumn(column);
        OldPortFolio folio = folios.get(row);

        bindFolioCell(holder, folio, column);
    }

    private void bindFolioCell(ItemViewHolder holder, OldPortFolio folio, int column) {
        if (holder.text == null) return;
        if (column == 0) {
            holder.name.setText(folio.getName());
            holder.symbol.setText(folio.getSymbol());
            // type 11 is used when the type is not numeric
            int type = 11;
            try {
                type = Integer.parseInt(folio.getType());
            } catch (Exception e) {
            }
            // Tags go on the left of the symbol; the last branch clears the drawable so a recycled
            // view does not keep an earlier tag.
            if (StockTypeUtils.isUsStock(type)) {
                holder.symbol.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if (StockTypeUtils.isHkStock(type)) {
                holder.symbol.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                holder.symbol.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        else {
            // Only columns with a key entry are bound, and the key at the same index decides what
            // the cell shows.
            if (keys != null && keys.size() > getFixedColumnIndex() + column) {
                TextView text = holder.text;
                String key = keys.get(column);
                // The increment key swaps the text for a trend icon, coloured by the helper's
                // red-up setting.
                if("increment".equals(key)) {
                    holder.text.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                    StockPortfolioTextFormatter.Companion.setTrendIcon(holder.image, folio.getIncrement(), quoteConfig.isRedUp());
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.GONE);
                    StockPortfolioTextFormatter.Companion.setPortfolioText(text, folio, key);
                    StockPortfolioTextFormatter.Companion.setPortfolioColor(text, quoteConfig, folio, key);
                }
            }
        }
    }

    /**
     * Returns the order after the tap. Listed columns return the current order without moving the
     * sort. Tapping the current column flips desc to asc and asc to desc, and turns any other
     * value, empty or null, into desc; a new column starts at desc. Example: on column 2 with
     * "desc", tapping 2 gives "asc", then tapping 3 gives "desc" with sortColumn 3.
     */
    public String toggleSortColumn(int column) {
        boolean isSortTitle = false;
        if (sortableColumns != null) {
            for(int sortableColumn : sortableColumns) {
                if (sortableColumn == column) {
                    isSortTitle = true;
                    break;
                }
            }
        }
        if (isSortTitle)
            return sortOrder;

        if (sortColumn == column) {
            //UP(asc),DOWN(desc)
            if (DESC.equals(sortOrder)) {
                sortOrder = ASC;
            } else if (ASC.equals(sortOrder)) {
                sortOrder = DESC;
            } else {
                sortOrder = DESC;
            }
        } else {
            sortOrder = DESC;
        }
        sortColumn = column;


        return sortOrder;
    }

    /**
     * sortOrder must not be null, because switching on a null String throws NullPointerException;
     * the drawable is loaded through ResourceUtils' context.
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
            default:
                resid = R.drawable.arrow_no_sort_new;
                break;
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableUtils.getDrawable(ResourceUtils.getContext(), resid), null);
    }

    private void clearSortIcon(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView symbol;
        TextView text;
        ImageView image;
        LinearLayout firstColumn;
        FrameLayout content;

        public ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.table_item_first_column_text1);
            symbol = itemView.findViewById(R.id.table_item_first_column_text2);
            firstColumn = itemView.findViewById(R.id.table_item_first_column);
            content = itemView.findViewById(R.id.table_item_content);
            text = itemView.findViewById(R.id.table_item_text);
            image = itemView.findViewById(R.id.table_item_image);
        }

        /**
         * Column 0 shows only the name/symbol block; other columns show the text inside content,
         * with the image hidden until bindFolioCell picks the increment icon.
         */
        public void showFirstColumn(int column) {
            if (column == 0) {
                text.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                firstColumn.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                firstColumn.setVisibility(View.GONE);
            }

        }

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        AutoAdjustSizeTextView text;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.table_item_text);
            // The label is also stored as the item view's tag so code holding only the item view
            // can reach it.
            itemView.setTag(text);
        }
    }

}
