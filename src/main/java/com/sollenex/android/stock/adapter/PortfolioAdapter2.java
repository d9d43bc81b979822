/*
 * Lays out stock quotes as a two-dimensional table for a ScrollableTableAdapter, with a header row
 * plus one row per quote and one column per title in columnNames. The table asks
 * getItemViewType(row, column) which holder class a cell needs, builds it in onCreateViewHolder or
 * onCreateHeaderViewHolder, and binds it through the holder's own methods. Those methods share
 * adapter state: viewMode, isSimpleMode, sortField, sortOrder, columnNames, the market regions
 * gathered by setData, and the drawables and colours resolved in initThemeResources. Clicks go to
 * the StockActionListener from setCellListener, a currency flip goes out as an EventBus SortEvent,
 * and flashPriceChange animates a cell from the priceChanges map. setViewMode should run before
 * setData, because setData gathers regions only when viewMode is already 1.
 */
package com.sollenex.android.stock.adapter;

import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.StockUtils2;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.cache.StockSettingManager;
import com.sollenex.android.stock.listener.StockActionListener;
import com.sollenex.android.stock.fragment.PortfolioFragment;
import com.sollenex.android.stock.fragment.QuoteSortController;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row and column numbers handed to the bind methods index quotes and columnNames directly, so both
 * lists must cover every index the table asks for. getRowCount and getColumnCount report their
 * sizes, or 0 when a list is null or empty.
 */
public class PortfolioAdapter2 extends ScrollableTableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    /**
     * Set in initThemeResources; it gives the rising, falling or neutral text colour for a signed
     * value, and its isRedUp flag decides which hue stands for a rise.
     */
    private StockColorHelper colorHelper;

    private FragmentActivity activity;
    private LayoutInflater inflater;

    /**
     * Shown wherever a value is missing, zero or not applicable, for example a zero price-to-book,
     * a status-0 price or a null N-day base price.
     */
    private final String placeholderText = "--";

    /**
     * Fixed at construction. In simple mode the US price and pre/post cell types, the wide column
     * 1, the coloured column 2 and the fullscreen button are all off, and the non-name columns
     * share the width evenly.
     */
    private boolean isSimpleMode;

    /**
     * View types returned by getItemViewType. Types 1 to 4 are data cells built by
     * onCreateViewHolder, and 5 and 6 are header cells built by onCreateHeaderViewHolder.
     */
    private final int TYPE_ROW_HEADER = 1;
    private final int TYPE_NORMAL_ROW = 2;
    private final int TYPE_US_PRICE = 3; // 美股最新价格
    private final int TYPE_US_PREPOST = 4; // 美股盘前盘后
    private final int TYPE_FIRST_COLUMN_HEADER = 5;
    private final int TYPE_HEADER_ITEM = 6;

    /**
     * Pixel width of the name column, fixed at 150dp; both width formulas subtract it from the
     * screen width.
     */
    private int firstColumnWidth = (int) DisplayUtils.dp2px(150F);
    /**
     * Pixel widths set by updateColumnWidths or updateDynamicColumnWidth. remainingColumnWidth is
     * only returned for column 1 outside simple mode, and both start at 0 until one of those
     * methods runs.
     */
    private int normalColumnWidth = 0;
    private int remainingColumnWidth = 0;
    private int screenWidth = 0;
    /**
     * Held by reference from setData and returned as is by getQuotes. onBindViewHolder,
     * getItemViewType and flashPriceChange index it by row.
     */
    private List<StockQuote> quotes = new ArrayList<>();
    /**
     * Sort column title and direction from setData. sortField starts empty and must never be null,
     * because shouldShowCurrencyToggle calls equals on it.
     */
    private String sortField = "";
    private int sortOrder;
    /**
     * Header titles, indexed by column. The cell binders switch on these exact strings to choose a
     * value, so a title must match a case label character for character to be formatted.
     */
    private ArrayList<String> columnNames;
    /**
     * Chooses the formatting rules: 1 uses the long list of field columns, 2 and 3 use a short
     * list of titles. Only 1 enables flashing, region gathering and the fullscreen button.
     */
    private int viewMode;
    /**
     * Drawable resource ids, not colours. The default one backs a coloured cell whose sign is zero
     * and a closed entry in viewMode 3.
     */
    private int defaultCellBackground;


    /**
     * upBackground and downBackground back coloured column-2 cells by sign; upCellBackground and
     * downCellBackground back the flash in flashPriceChange. initThemeResources swaps them by
     * colour convention, and night mode only changes the flash pair.
     */
    private int upBackground;
    private int downBackground;

    /**
     * Resolved colour int, not a resource id, used for values that carry no sign colour.
     */
    private int textColor;
    private int upCellBackground;
    private int downCellBackground;

    private StockActionListener cellListener;

    /**
     * Maps a symbol to its latest price delta. flashPriceChange reads the sign and then writes 0.0
     * back; after setPriceChanges this field is the caller's own map, so those writes land there
     * too.
     */
    private Map<String, Double> priceChanges = new HashMap<>();

    /**
     * Distinct market regions among the quotes, filled only in viewMode 1 and stopped at two; only
     * its size matters, to shouldShowCurrencyToggle.
     */
    private ArrayList<String> markets = new ArrayList<>();

    /**
     * The order matters: the screen width must be read before column widths are worked out, and
     * since columnNames is still null here a simple-mode table starts by splitting the remaining
     * width by five. The inflater is needed by both create methods.
     */
    public PortfolioAdapter2(FragmentActivity activity, boolean isSimpleMode) {
        this.activity = activity;
        this.isSimpleMode = isSimpleMode;
        initScreenWidth();
        initThemeResources();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TYPE_NORMAL_ROW and any unmatched type fall through to NormalViewHolder. The FrameLayout
        // casts require the three cell layouts to have a FrameLayout root.
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_ROW_HEADER) {
            vh = new NameViewHolder(inflater.inflate(R.layout.portfolio_item_row_header, parent, false));
        } else if (viewType == TYPE_US_PRICE) {
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.portfolio_item_row_us_price, parent, false);
            vh = new PriceViewHolder(view);
        } else if (viewType == TYPE_US_PREPOST) {
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.portfolio_item_row_us_prepost, parent, false);
            vh = new PrePostViewHolder(view);
        } else {
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.portfolio_item_row_normal, parent, false);
            vh = new NormalViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        // The type is worked out again here rather than read from the holder, so it must agree
        // with the one onCreateViewHolder got, or the casts below throw ClassCastException.
        int itemViewType = getItemViewType(row, column);

        StockQuote stockQuote = quotes.get(row);
        // Listeners are set again on every bind because holders are recycled; each bind captures
        // its own quote, row and column.
        bindClickListeners(holder.itemView, stockQuote, row, column);


        if (itemViewType == TYPE_ROW_HEADER) {
            ((NameViewHolder) holder).bind(stockQuote);
        } else if (itemViewType == TYPE_US_PRICE) {
            ((PriceViewHolder) holder).bind(stockQuote);
        } else if (itemViewType == TYPE_US_PREPOST) {
            // Visibility first, then the main change value through the shared cell binder, then
            // the pre/post label and value.
            PrePostViewHolder prePostViewHolder = (PrePostViewHolder) holder;
            prePostViewHolder.updatePrePostVisibility(stockQuote);
            prePostViewHolder.bindChange(stockQuote, row, column);
            prePostViewHolder.bindPrePostValue(stockQuote, row, column);
        } else {
            NormalViewHolder normalViewHolder = ((NormalViewHolder) holder);
            normalViewHolder.bind(stockQuote, row, column);
        }
    }


    //region 价格更新
    @Override
    public void flashPriceChange(View stockView, int row) {
        // A row at or past quotes.size() is ignored, so a flash asked for a row that setData has
        // since removed does nothing.
        if (row >= quotes.size()) {
            return;
        }
        StockQuote stockQuote = quotes.get(row);
        // A null entry in the list is skipped.
        if (stockQuote == null) {
            return;
        }
        String symbol = stockQuote.getSymbol();
        // Only viewMode 1 flashes, and only for a symbol that has an entry in priceChanges.
        if (viewMode == 1) {
            if (priceChanges.containsKey(symbol)) {
                // A delta of +0.5 picks upCellBackground and -0.5 picks downCellBackground; 0.0 or
                // a null value leaves resource 0, which removes the background.
                int background = 0;
                Double d = priceChanges.get(symbol);
                if (d != null) {
                    if (d > 0.0) {
                        background = upCellBackground;
                    } else if (d < 0.0) {
                        background = downCellBackground;
                    }
                }
                stockView.setBackgroundResource(background);
                animateFlash(stockView);
                // The entry is kept but reset to 0.0, so a later call for the same symbol before a
                // new delta arrives still animates, with no background.
                priceChanges.put(symbol, 0.0);
            }
        }
    }


    //endregion

    // region 表头
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any header type other than the first-column one gets a plain title cell.
        if (viewType == TYPE_FIRST_COLUMN_HEADER) {
            vh = new FirstColumnViewHolder(inflater.inflate(R.layout.portfolio_table_head_first_column, parent, false));
        } else {
            vh = new HeaderViewHolder(inflater.inflate(R.layout.portfolio_table_head_item, parent, false));
        }
        return vh;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        // Header cells reuse getItemViewType with the header row index, so header and data types
        // come from one place.
        int itemViewType = getItemViewType(getHeaderRowIndex(), column);
        if (itemViewType == TYPE_FIRST_COLUMN_HEADER) {
            FirstColumnViewHolder vh = (FirstColumnViewHolder) holder;
            // Must run with columnNames set, since bindState may read the title at index 2 when
            // nothing is sorted.
            vh.bindState();
            vh.bindFullscreenVisibility(column);
            vh.bindTitle(columnNames.get(column));
        } else if (itemViewType == TYPE_HEADER_ITEM) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // The title is set before the sort arrow, and bindClickListener replaces any listener
            // left from a column this holder showed earlier.
            vh.bindTitle(columnNames.get(column), column);
            vh.bindSortState(column);
            vh.bindClickListener(column);

        }
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The header row is checked first, so header cells never read quotes.
        if (row == getHeaderRowIndex()) {
            if (column == getFirstColumnIndex()) {
                return TYPE_FIRST_COLUMN_HEADER;
            }
            return TYPE_HEADER_ITEM;
        }

        StockQuote stockQuote = quotes.get(row);
        // The US types need the column to be 1 or 2 for isExtendedMarket and also to equal the
        // first column index plus one or two. In simple mode US quotes fall through to the normal
        // types.
        if (isExtendedMarket(stockQuote.type, column)) {
            if (column == getFirstColumnIndex() + 1 && !isSimpleMode) {
                return TYPE_US_PRICE;
            } else if (column == getFirstColumnIndex() + 2 && !isSimpleMode) {
                return TYPE_US_PREPOST;
            }
        }

        // The first column of a data row always gets the name cell, since it can never equal the
        // first column index plus one or two.
        if (column == getFirstColumnIndex()) {
            return TYPE_ROW_HEADER;
        }

        return TYPE_NORMAL_ROW;
    }

    @Override
    public int getRowCount() {
        // A null or empty list reports zero rows, so the table binds nothing.
        if (quotes == null || quotes.size() <= 0) {
            return 0;
        }
        return quotes.size();
    }

    @Override
    public int getColumnCount() {
        if (columnNames == null || columnNames.size() <= 0) {
            return 0;
        }
        return columnNames.size();
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // Outside simple mode, on a 1080px screen with a 450px name column and a 300px normal
        // column, column 1 gets 1080 - 450 - 300 = 330px and every other column gets 300px.
        if (column == getFirstColumnIndex()) {
            return firstColumnWidth;
        } else if (column == 1 && !isSimpleMode) {
            return remainingColumnWidth;
        } else {
            return normalColumnWidth;
        }
    }

    //endregion

    private void initScreenWidth() {
        // Read once at construction and not refreshed in this class, so every later width
        // calculation uses this value.
        screenWidth = DisplayUtils.getScreenWidth(activity);
        updateColumnWidths();
    }

    public void updateColumnWidths() {
        // Full mode uses a fixed 100dp column and gives column 1 whatever is left; simple mode
        // divides the rest evenly.
        if (!isSimpleMode) {
            normalColumnWidth = (int) DisplayUtils.dp2px(100F);
            remainingColumnWidth = screenWidth - firstColumnWidth - normalColumnWidth;
        } else {
            updateDynamicColumnWidth();
        }
    }

    private void updateDynamicColumnWidth() {
        if (!isSimpleMode) {
            return;
        }
        // The divisor is the number of non-name columns, capped at five: 4 titles give 3, 9 titles
        // give 5, and null or a single title fall back to 5. With a 1080px screen, a 450px name
        // column and 4 titles, each column gets (1080 - 450) / 3 = 210px, and integer division
        // drops any remainder.
        int splitColumnSize = 5;
        if (columnNames != null && columnNames.size() > 1) {
            if (columnNames.size() <= 5) {
                splitColumnSize = columnNames.size() - 1;
            }
        }
        normalColumnWidth = (screenWidth - firstColumnWidth) / splitColumnSize;
    }

    // region 绑定数据

    public void initThemeResources() {
        // Public, so it can be called again; the values are read at bind time, so rows already on
        // screen keep their old look until they are bound again.
        colorHelper = StockColorHelper.getInstance();

        if (AppEngine.getInstance().isNightMode()) {
            textColor = activity.getResources().getColor(R.color.blk_level1_night);
        } else {
            textColor = activity.getResources().getColor(R.color.blk_level1);
        }

        // The neutral drawable is the same for both colour conventions.
        defaultCellBackground = R.drawable.round_corner_portfolio_default_padding;

        // isRedUp decides which hue means a rise; night mode then swaps only the flash drawables,
        // not the coloured-cell ones.
        if (!colorHelper.isRedUp()) {// 绿涨红跌
            upBackground = R.drawable.round_corner_portfolio_green_padding;
            downBackground = R.drawable.round_corner_portfolio_red_padding;

            upCellBackground = R.drawable.bg_portfolio_cell_green;
            downCellBackground = R.drawable.bg_portfolio_cell_red;

            if (AppEngine.getInstance().isNightMode()) {// 夜间模式
                upCellBackground = R.drawable.bg_portfolio_cell_green_night;
                downCellBackground = R.drawable.bg_portfolio_cell_red_night;
            }
        } else {// 红涨绿跌
            upBackground = R.drawable.round_corner_portfolio_red_padding;
            downBackground = R.drawable.round_corner_portfolio_green_padding;

            upCellBackground = R.drawable.bg_portfolio_cell_red;
            downCellBackground = R.drawable.bg_portfolio_cell_green;

            if (AppEngine.getInstance().isNightMode()) {// 夜间模式
                upCellBackground = R.drawable.bg_portfolio_cell_red_night;
                downCellBackground = R.drawable.bg_portfolio_cell_green_night;
            }
        }
    }

    /**
     * Every path that calls this listener checks it for null first, so taps before it is set do
     * nothing, though long presses are still consumed.
     */
    public void setCellListener(StockActionListener cellListener) {
        this.cellListener = cellListener;
    }

    /**
     * Only column 2 is ever coloured, and only with colour blocks enabled in settings and outside
     * simple mode. The setting is read on every call, so a change shows on the next bind.
     */
    private boolean isColoredCell(int column) {
        return !StockSettingManager.isColorBlockDisabled() && column == 2 && !isSimpleMode;
    }

    private boolean shouldShowFullscreenButton() {
        return !StockSettingManager.isColorBlockDisabled() && !isSimpleMode;
    }

    /**
     * True only for columns 1 and 2 of a US stock type; every other column returns false before
     * the type is checked.
     */
    private boolean isExtendedMarket(int stockType, int column) {
        if (column == 1 || column == 2) {
            return StockTypeUtils.isUsStock(stockType);
        } else {
            return false;
        }
    }


    /**
     * Recomputes the simple-mode widths; in full mode the call returns early and the widths stay
     * as they were.
     */
    public void setColumnNames(ArrayList<String> columnNames) {
        this.columnNames = columnNames;
        updateDynamicColumnWidth();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Should follow setViewMode: markets is cleared here and refilled only when viewMode is
     * already 1, so in any other mode the currency toggle stays off. quotes must not be null in
     * viewMode 1, since the loop walks it.
     */
    public void setData(List<StockQuote> quotes, ArrayList<String> columnNames, String field, int order) {
        this.sortField = field;
        this.sortOrder = order;
        this.quotes = quotes;
        this.columnNames = columnNames;
        updateDynamicColumnWidth();
        // 计算是否显示货币切换 shouldShowCurrencyToggle
        markets.clear();
        if (viewMode == 1) {
            // Collects distinct regions and stops once a second one appears: regions A, A, B give
            // [A, B] and the loop breaks. Null quotes and quotes without a market are skipped.
            for (StockQuote item : quotes) {
                if (item != null && item.market != null) {
                    String region = item.market.region;
                    if (!markets.contains(region)) {
                        markets.add(region);
                        if (markets.size() > 1) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /** Header cells take the header row's view types. */
    @Override
    public int getHeaderViewType(int column) {
        return getItemViewType(getHeaderRowIndex(), column);
    }

    public List<StockQuote> getQuotes() {
        return quotes;
    }

    /**
     * The argument must not be null, since flashPriceChange calls containsKey on it without a
     * check.
     */
    public void setPriceChanges(Map<String, Double> priceChanges) {
        this.priceChanges = priceChanges;
    }

    /**
     * Compares the title with a fixed pair of names chosen by viewMode: one pair for 2, one for 3,
     * and one for every other mode. bindState uses the result to decide between title and restore
     * button.
     */
    private boolean isChangeColumn(String columnName) {
        if (this.viewMode == 2) {
            return "\u6700\u65b0\u51c0\u503c".equals(columnName) || "\u6da8\u8dcc\u5e45".equals(columnName);
        } else if (this.viewMode == 3) {
            return "\u51c0\u503c".equals(columnName) || "\u65e5\u6536\u76ca".equals(columnName);
        } else {
            return "\u6da8\u8dcc\u5e45".equals(columnName) || "\u6700\u65b0\u4ef7".equals(columnName);
        }
    }

    /**
     * All three must hold: sorted by "总市值", a non-zero direction, and at least two regions found
     * by setData. Both the header icon and the value of that column depend on this.
     */
    public boolean shouldShowCurrencyToggle() {
        return sortField.equals("总市值") && sortOrder != 0 && markets.size() > 1;
    }

    // endregion

    //region TableViewHolder

    public void bindClickListeners(View view, StockQuote quote, int row, int column) {
        // The coloured column 2 uses a plain lambda that reports the column title and sort order
        // through onItemAction; every other cell goes through a SafeClickListener to onItemClick
        // with the quote and row.
        if (isColoredCell(column)) {
            view.setOnClickListener((v -> dispatchCellClick(quote, row, column, v)));
        } else {
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (cellListener != null) {
                        cellListener.onItemClick(quote, row);
                    }
                }
            });
        }
        // Returning true consumes the long press even with no listener, so it never also fires the
        // click listener.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (cellListener != null) {
                    cellListener.onItemLongClick(quote, row);
                }
                return true;
            }
        });
    }

    private void dispatchCellClick(StockQuote quote, int row, int column, View v) {
        if (cellListener != null) {
            // The title is read from columnNames when the tap happens, not when the cell was
            // bound, so it reflects the current titles.
            cellListener.onItemAction(quote, row, columnNames.get(column), sortOrder);
        }
    }

    public boolean hasExtendedSession(StockQuote quote) {
        // All three must hold: status 1, a market statusId of 2, 6, 7 or 8, and a non-zero
        // ppCurrent. getMarket() must not return null here.
        int status = quote.getStatus();
        int statusId = quote.getMarket().statusId;
        return status == 1 &&
                (statusId == 2 || statusId == 6 || statusId == 7 || statusId == 8) &&
                quote.getPpCurrent() != 0.0;
    }

    private void animateFlash(View view) {
        // Alpha runs 0, 1, 0 over one second, so the view is only seen during the animation and
        // ends fully transparent.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f, 0.0f);
        animator.setDuration(1000);
        animator.start();
    }

    //endregion

    //region ViewHolder

    class NameViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nameContainer;
        TextView nameView;
        ImageView cubeTypeIcon;
        ImageView tagIcon;
        ImageView topListIcon;
        TextView codeView;
        TextView statusView;

        public NameViewHolder(@NonNull View itemView) {
            super(itemView);
            nameContainer = itemView.findViewById(R.id.name_and_symbol);
            nameView = itemView.findViewById(R.id.portfolio_stockName);
            cubeTypeIcon = itemView.findViewById(R.id.portfolio_stock_cube_type_icon);
            tagIcon = itemView.findViewById(R.id.portfolio_stockTag);
            topListIcon = itemView.findViewById(R.id.portfolio_cube_in_top_list);
            codeView = itemView.findViewById(R.id.portfolio_stockCode);
            statusView = itemView.findViewById(R.id.portfolio_status_notify);
        }

        /**
         * Quotes with type info get name and symbol from the StockTypeUtils formatters; others
         * show the raw values, and a delayed quote's symbol ABC becomes "ABC 延时".
         */
        public void bind(StockQuote quote) {
            String name = "";

            String symbol = "";

            boolean isTypeInfoExist = StockTypeUtils.hasTypeInfo(quote.type);
            if (isTypeInfoExist) {
                name = StockTypeUtils.formatName(quote.getName(), quote.getType());
                symbol = StockTypeUtils.formatSymbol(quote.getName(), quote.getSymbol(), quote.getType());
            } else {
                name = quote.getName();
                symbol = quote.getSymbol();
                if (quote.isDelayed()) {
                    symbol = String.format("%s 延时", symbol);
                }
            }

            codeView.setText(symbol);
            nameView.setText(name);

            // viewMode 1 and 2 choose the tag from the stock type and return early, so topListIcon
            // and cubeTypeIcon keep the visibility from the layout or from this holder's earlier
            // bind.
            if (viewMode == 1 || viewMode == 2) {
                if (StockTypeUtils.isUsStock(quote.getType())) { // 美股
                    if (80 == quote.getType()) {
                        // 类型 80 不显示 tag
                        tagIcon.setVisibility(View.GONE);
                    } else {
                        tagIcon.setVisibility(View.VISIBLE);
                        tagIcon.setImageResource(R.drawable.tag_us);
                    }
                } else if (StockTypeUtils.isHkStock(quote.getType())) { // 港股
                    tagIcon.setVisibility(View.VISIBLE);
                    tagIcon.setImageResource(R.drawable.tag_hk);
                } else {
                    tagIcon.setVisibility(View.GONE);
                }

                return;
            }

            // Other modes choose the tag from the region string, matched without regard to case,
            // and also set the top-list and cube icons.
            if ("us".equalsIgnoreCase(quote.getRegion())) { // 美股
                tagIcon.setVisibility(View.VISIBLE);
                tagIcon.setImageResource(R.drawable.tag_us);

            } else if ("hk".equalsIgnoreCase(quote.getRegion())) { // 港股
                tagIcon.setVisibility(View.VISIBLE);
                tagIcon.setImageResource(R.drawable.tag_hk);
            } else {
                tagIcon.setVisibility(View.GONE);
            }

            if (!quote.isInTopList()) {
                topListIcon.setVisibility(View.GONE);
            } else {
                topListIcon.setVisibility(View.VISIBLE);
            }

            if (StockUtils2.isCubeSymbol(quote.getSymbol())) { // 组合
                cubeTypeIcon.setVisibility(View.VISIBLE);
            } else {
                cubeTypeIcon.setVisibility(View.GONE);
            }
        }
    }

    class PrePostViewHolder extends CellViewHolder {

        AutoAdjustSizeTextView changeView;
        View prePostLayout;
        DINTextView prePostValue;
        TextView prePostLabel;

        public PrePostViewHolder(@NonNull View v) {
            super(v);
            changeView = v.findViewById(R.id.portfolio_change);
            prePostLayout = v.findViewById(R.id.portfolio_percentage_ext_ll);
            prePostValue = v.findViewById(R.id.portfolio_percentage_ext_tv);
            prePostLabel = v.findViewById(R.id.portfolio_percentage_ext_pre_post_tv);
        }

        /**
         * Hidden whenever hasExtendedSession is false, so the value that bindPrePostValue still
         * writes is only seen during an extended session.
         */
        public void updatePrePostVisibility(StockQuote data) {
            if (!hasExtendedSession(data)) {
                prePostLayout.setVisibility(View.GONE);
            } else {
                prePostLayout.setVisibility(View.VISIBLE);
            }
        }

        public void bindChange(StockQuote quote, int row, int column) {
            // Uses the normal cell rules, so this column also gets the coloured background when
            // column 2 is coloured.
            bindCell(changeView, quote, row, column);
        }

        public void bindPrePostValue(StockQuote quote, int row, int column) {
            String columnName = columnNames.get(column);

            // statusId 2 labels the value "盘前"; every other status labels it "盘后".
            if (quote.getMarket().statusId == 2) {
                prePostLabel.setText("盘前");
            } else {
                prePostLabel.setText("盘后");
            }

            String value = placeholderText;

            // Only the "涨跌幅" and "涨跌额" columns get a value; any other title leaves the
            // placeholder. The title must not be null, since a switch on a null String throws.
            switch (columnName) {
                case "涨跌幅": {
                    value = NumberFormatUtil.formatPercentSigned(quote.getPpPercent(), 2);
                    break;
                }
                case "涨跌额": {
                    value = StockTypeUtils.formatChange(0, quote.getPpChange());
                    break;
                }
            }

            prePostValue.setText(value);
        }


    }

    class PriceViewHolder extends RecyclerView.ViewHolder {
        TextView priceView;
        TextView changeView;

        public PriceViewHolder(@NonNull View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.portfolio_currentPrice);
            changeView = itemView.findViewById(R.id.portfolio_current_ext_tv);
        }

        public void bind(StockQuote quote) {
            // Status 0 shows the placeholder instead of a price; the colour follows the sign of
            // the day's percent whatever the status.
            String currentPrice = quote.getStatus() == 0 ?
                    placeholderText : StockTypeUtils.formatPrice(quote.getTickSize(), quote.getCurrent());
            // The extended-session price is formatted and written even when the line below hides
            // it.
            String ppCurrentPrice = StockTypeUtils.formatPrice(quote.getTickSize(), quote.getPpCurrent());
            int textColor = colorHelper.getChangeColor(quote.getPercent());

            priceView.setText(currentPrice);
            priceView.setTextColor(textColor);
            changeView.setText(ppCurrentPrice);

            changeView.setVisibility(hasExtendedSession(quote) ? View.VISIBLE : View.GONE);
        }

    }

    class FirstColumnViewHolder extends RecyclerView.ViewHolder {
        ImageView fullscreenIcon;
        ImageView restoreIcon;
        TextView titleView;

        public FirstColumnViewHolder(@NonNull View itemView) {
            super(itemView);
            fullscreenIcon = itemView.findViewById(R.id.portfolio_turn_to_fullscreen);
            restoreIcon = itemView.findViewById(R.id.restore_default);
            titleView = itemView.findViewById(R.id.stock_title);
        }

        public void bindFullscreenVisibility(int column) {
            // Shown only in viewMode 1, outside simple mode and with colour blocks enabled; a tap
            // reports onCancel.
            if (shouldShowFullscreenButton() && viewMode == 1) {
                fullscreenIcon.setVisibility(View.VISIBLE);
                fullscreenIcon.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (cellListener != null) {
                            cellListener.onCancel();
                        }
                    }
                });
            } else {
                fullscreenIcon.setVisibility(View.GONE);
            }
        }

        public void bindTitle(String title) {
            titleView.setText(title);
        }

        public void bindState() {
            // The title shows and the restore button hides only when nothing is sorted and either
            // the sort field is a change column, or no field is set and column 2's title is one.
            // Every other state shows the restore button; for example sortOrder 1 on any column
            // shows it.
            if (sortOrder == 0 && !TextUtils.isEmpty(sortField) && isChangeColumn(sortField)) {
                restoreIcon.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                return;
            }
            if (sortOrder == 0 && TextUtils.isEmpty(sortField)) {
                // Needs at least three titles, since it reads index 2.
                String columnName = columnNames.get(2);
                if (isChangeColumn(columnName)) {
                    restoreIcon.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            showRestoreButton();
        }

        private void showRestoreButton() {
            restoreIcon.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);

            // The listener is set again on each call; a tap reports onReset.
            restoreIcon.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (cellListener != null) {
                        cellListener.onReset();
                    }
                }
            });
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView moneyTypeIcon;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_layout);
            moneyTypeIcon = itemView.findViewById(R.id.iv_money_type);
            // Set once here rather than per bind, so the listener stays with this holder whichever
            // column it later shows.
            moneyTypeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // displayCurrency is static on PortfolioFragment, so the flip is shared by every
                    // adapter. It only toggles between 1 and 2, and any other value is left
                    // unchanged. The sort event is posted in all cases, with the viewMode read at
                    // click time.
                    if (PortfolioFragment.displayCurrency == 1) {
                        PortfolioFragment.displayCurrency = 2;
                    } else if (PortfolioFragment.displayCurrency == 2) {
                        PortfolioFragment.displayCurrency = 1;
                    }

                    QuoteSortController.SortEvent sortEvent = new QuoteSortController.SortEvent(viewMode, 3);
                    EventBus.getDefault().post(sortEvent);
                }
            });
        }

        public void bindSortState(int column) {
            // indexOf gives -1 when sortField is empty or not among the titles, so no column
            // matches and every arrow is neutral.
            if (column == columnNames.indexOf(sortField)) {
                applySortArrow(sortOrder, titleView);
            } else {
                applySortArrow(0, titleView);
            }
        }

        public void bindTitle(String title, int column) {
            titleView.setText(title);
            // Gravity is set again on each bind because the holder may be reused for another
            // column.
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            // The icon only appears on the "总市值" column when the currency toggle applies. A
            // displayCurrency other than 1 or 2 leaves the image from the previous bind.
            if (title.equals("总市值") && shouldShowCurrencyToggle()) {
                moneyTypeIcon.setVisibility(View.VISIBLE);
                if (PortfolioFragment.displayCurrency == 1) {
                    moneyTypeIcon.setImageResource(R.drawable.money_type_cny);
                } else if (PortfolioFragment.displayCurrency == 2) {
                    moneyTypeIcon.setImageResource(R.drawable.money_type_usd);
                }
            } else {
                moneyTypeIcon.setVisibility(View.GONE);
            }
        }

        public void bindClickListener(int column) {
            // The column title is captured at bind time, while sortOrder is read when the title is
            // tapped, so the listener reports the direction current at that moment.
            final String columnName = columnNames.get(column);
            titleView.setOnClickListener((v) -> onTitleClick(columnName, v));
        }

        private void onTitleClick(String cname, View v) {
            if (cellListener != null) {
                cellListener.onTabSelected(cname, sortOrder);
            }
        }

        private void applySortArrow(int order, TextView textView) {
            int imageResource;
            switch (order) {
                case -1:
                    imageResource = R.drawable.arrow_down_sort_new;
                    break;
                case 1:
                    imageResource = R.drawable.arrow_up_sort_new;
                    break;
                case 0:
                default:
                    imageResource = R.drawable.arrow_no_sort_new;
                    break;
            }
            // The arrow goes in as the right compound drawable, and the left, top and bottom
            // drawables are cleared.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResource, 0);
        }
    }

    /** A plain value cell: one text, bound by the column's rules. */
    class NormalViewHolder extends CellViewHolder {
        TextView valueView;

        public NormalViewHolder(@NonNull View v) {
            super(v);
            valueView = v.findViewById(R.id.portfolio_cell_value);
        }

        public void bind(StockQuote quote, int row, int column) {
            bindCell(valueView, quote, row, column);
        }
    }

    class CellViewHolder extends RecyclerView.ViewHolder {
        public CellViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bindCell(TextView view, StockQuote data, int row, int column) {
            // The background goes on before the text, so applyCellText's colour replaces the theme
            // colour applyCellBackground sets on plain cells, and in modes 2 and 3
            // applyTextWithDate sets the background again.
            String columnName = columnNames.get(column);

            applyCellBackground(view, data, column, columnName);

            // viewMode 1 first maps the title to an action code, then formats by code. A title
            // missing from the first switch leaves -1, which no case handles, so only the
            // background is applied; a viewMode other than 1, 2 or 3 also gets only the
            // background.
            if (viewMode == 1) {
                int action = -1;
                switch (columnName) {
                    case "最新价": {
                        action = 0;
                        break;
                    }
                    case "涨跌幅": {
                        action = 1;
                        break;
                    }
                    case "市盈(TTM)": {
                        action = 2;
                        break;
                    }
                    case "成交量": {
                        action = 3;
                        break;
                    }
                    case "换手率": {
                        action = 4;
                        break;
                    }
                    case "总市值": {
                        action = 5;
                        break;
                    }
                    case "年初至今": {
                        action = 6;
                        break;
                    }
                    case "市净率": {
                        action = 7;
                        break;
                    }
                    case "涨跌额": {
                        action = 8;
                        break;
                    }
                    case "成交额": {
                        action = 9;
                        break;
                    }
                    case "量比": {
                        action = 10;
                        break;
                    }
                    case "股息率": {
                        action = 11;
                        break;
                    }
                    case "振幅": {
                        action = 12;
                        break;
                    }
                    case "关注数": {
                        action = 13;
                        break;
                    }
                    case "市盈(动)": {
                        action = 14;
                        break;
                    }
                    case "市销(TTM)": {
                        action = 15;
                        break;
                    }
                    case "市现(TTM)": {
                        action = 16;
                        break;
                    }
                    case "总股本": {
                        action = 17;
                        break;
                    }
                    case "流通股本": {
                        action = 18;
                        break;
                    }
                    case "资金净流入": {
                        action = 19;
                        break;
                    }
                    case "主力净流入": {
                        action = 20;
                        break;
                    }
                    case "涨速": {
                        action = 21;
                        break;
                    }
                    case "5日涨幅": {
                        action = 22;
                        break;
                    }
                    case "10日涨幅": {
                        action = 23;
                        break;
                    }
                    case "20日涨幅": {
                        action = 24;
                        break;
                    }
                    case "60日涨幅": {
                        action = 25;
                        break;
                    }
                    case "120日涨幅": {
                        action = 26;
                        break;
                    }
                    case "250日涨幅": {
                        action = 27;
                        break;
                    }
                    case "ROE(TTM)": {
                        action = 28;
                        break;
                    }
                    case "营收增速": {
                        action = 29;
                        break;
                    }
                    case "净利增速": {
                        action = 30;
                        break;
                    }
                }

                switch (action) {
                    case 0: {
                        // Same rule as the US price cell: status 0 shows the placeholder, and the
                        // colour follows the day's percent.
                        String cellValue = data.getStatus() == 0 ?
                                placeholderText : StockTypeUtils.formatPrice(data.getTickSize(), data.getCurrent());
                        int cellValueColor = colorHelper.getChangeColor(data.getPercent());
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 1: {
                        String cellValue = "";
                        // Suspended and delisted quotes show a status string, which applyCellText
                        // centres in a coloured cell. Otherwise 1.234 becomes "+1.23%", -0.5
                        // becomes "-0.50%" and 0 becomes "0.00%".
                        if (data.getStatus() == StockStatus.SUSPEND.value()) {
                            cellValue = ResourceUtils.getResources2().getString(R.string.deal_status_suspension);
                        } else if (data.getStatus() == StockStatus.DELIST.value()) {
                            cellValue = ResourceUtils.getResources2().getString(R.string.deal_status_exit);
                        } else {
                            double percent = data.getPercent();
                            cellValue = String.format("%s%.2f%%", percent > 0 ? "+" : "", percent);
                        }
                        int cellValueColor = colorHelper.getChangeColor(data.getPercent());
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 2: {
                        // A negative PE shows "亏损", zero shows the placeholder, and a positive
                        // value the formatted amount.
                        String cellValue = data.getPeTtm() >= 0 ?
                                (data.getPeTtm() == 0 ? placeholderText : NumberFormatUtil.formatAmount(data.getPeTtm())) :
                                "亏损";
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 3: {
                        String cellValue = StockUtils.formatVolumeWithType(data.getVolume(), data);
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 4: {
                        // The turnover rate arrives as a ready string, and null shows as the
                        // placeholder.
                        String cellValue = data.getTurnoverRate() == null ? placeholderText : data.getTurnoverRate();
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 5: {
                        // When the currency toggle applies, the market cap is converted before
                        // formatting; any result that formats to "0.00" shows as the placeholder.
                        String cellValue = NumberFormatUtil.formatAmount(shouldShowCurrencyToggle()?
                                QuoteSortController.convertCurrency(activity, data.getMarketCapital(), data.type) :
                                data.getMarketCapital());
                        if (TextUtils.equals(cellValue, "0.00")) { // 如果是"0.00"则显示 --
                            cellValue = placeholderText;
                        }
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 6: {
                        // Only values above zero get a plus sign, the same as the day's change.
                        String cellValue = String.format("%s%.2f%%", data.getCurrentYearPercent() > 0 ? "+" : "", data.getCurrentYearPercent());
                        int cellValueColor = colorHelper.getChangeColor(data.getCurrentYearPercent());
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 7: {
                        String cellValue = data.getPb() == 0 ? placeholderText : NumberFormatUtil.formatAmount(data.getPb());
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 8: {
                        // The change is formatted at the quote's tick size and gets a leading plus
                        // when above zero; its colour follows the change's sign.
                        String strChange = StockTypeUtils.formatPrice(data.getTickSize(), data.getChange());
                        String showChange = String.format("%s%s", data.getChange() > 0 ? "+" : "", strChange);
                        int cellValueColor = colorHelper.getChangeColor(data.getChange());
                        applyCellText(view, showChange, cellValueColor, column);
                        break;
                    }
                    case 9: {
                        String cellValue = NumberFormatUtil.formatAmount(data.getAmount());
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 10: {
                        // A zero ratio shows the placeholder in the plain text colour; otherwise
                        // getRatioColor decides the colour.
                        int cellValueColor = data.getVolumeRatio() == 0 ? textColor : colorHelper.getRatioColor(data.getVolumeRatio());
                        String cellValue = data.getVolumeRatio() == 0 ?
                                placeholderText : NumberFormatUtil.formatAmount(data.getVolumeRatio());
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 11: {
                        String cellValue = NumberFormatUtil.formatPercent(data.getDividendYield(), 2);
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 12: {
                        // A zero amplitude shows the placeholder rather than a zero percent.
                        String cellValue = data.getAmplitude() == 0 ? placeholderText : NumberFormatUtil.formatPercent(data.getAmplitude(), 2);
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 13: {
                        String cellValue = NumberFormatUtil.formatCount(data.getFollowers());
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 14: {
                        String cellValue = NumberFormatUtil.formatDecimal(data.getPeForecast(), 2);
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 15: {
                        String cellValue = NumberFormatUtil.formatDecimal(data.getPs(), 2);
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 16: {
                        String cellValue = NumberFormatUtil.formatDecimal(data.getPcf(), 2);
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 17: {
                        String cellValue = NumberFormatUtil.formatAmount(data.getTotalShares());
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 18: {
                        String cellValue = NumberFormatUtil.formatAmount(data.getFloatShares());
                        int cellValueColor = textColor;
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 19: {
                        String cellValue = NumberFormatUtil.formatAmount(data.getCapitalNetInflows());
                        // The net inflow colour follows its sign through getChangeColor, as with
                        // price changes.
                        int cellValueColor = colorHelper.getChangeColor(data.getCapitalNetInflows());
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 20: {
                        String cellValue = NumberFormatUtil.formatAmount(data.getMainNetInflows());
                        int cellValueColor = colorHelper.getChangeColor(data.getMainNetInflows());
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 21: {
                        String cellValue = NumberFormatUtil.formatPercentSigned(data.getAccer(), 2);
                        int cellValueColor = colorHelper.getChangeColor(data.getAccer());
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 22: {
                        // A null base price shows the placeholder in the default colour. Otherwise
                        // the change runs from that base to the current price: base 100 and
                        // current 110 give 10.0, formatted with a sign and two decimals in the
                        // rising colour.
                        if (data.getPt5() == null) {
                            String cellValue = placeholderText;
                            int cellValueColor = colorHelper.getDefaultColor();
                            applyCellText(view, cellValue, cellValueColor, column);
                        } else {
                            double percent = calcChangePercent(data.current, data.getPt5());
                            String cellValue = NumberFormatUtil.formatPercentSigned(percent, 2);
                            int cellValueColor = colorHelper.getChangeColor(percent);
                            applyCellText(view, cellValue, cellValueColor, column);
                        }
                        break;
                    }
                    case 23: {
                        // Cases 23 to 27 repeat the 5-day rule with the 10, 20, 60, 120 and 250
                        // day bases.
                        if (data.getPt10() == null) {
                            String cellValue = placeholderText;
                            int cellValueColor = colorHelper.getDefaultColor();
                            applyCellText(view, cellValue, cellValueColor, column);
                        } else {
                            double percent = calcChangePercent(data.current, data.getPt10());
                            String cellValue = NumberFormatUtil.formatPercentSigned(percent, 2);
                            int cellValueColor = colorHelper.getChangeColor(percent);
                            applyCellText(view, cellValue, cellValueColor, column);
                        }
                        break;
                    }
                    case 24: {
                        if (data.getPt20() == null) {
                            String cellValue = placeholderText;
                            int cellValueColor = colorHelper.getDefaultColor();
                            applyCellText(view, cellValue, cellValueColor, column);
                        } else {
                            double percent = calcChangePercent(data.current, data.getPt20());
                            String cellValue = NumberFormatUtil.formatPercentSigned(percent, 2);
                            int cellValueColor = colorHelper.getChangeColor(percent);
                            applyCellText(view, cellValue, cellValueColor, column);
                        }
                        break;
                    }
                    case 25: {
                        if (data.getPt60() == null) {
                            String cellValue = placeholderText;
                            int cellValueColor = colorHelper.getDefaultColor();
                            applyCellText(view, cellValue, cellValueColor, column);
                        } else {
                            double percent = calcChangePercent(data.current, data.getPt60());
                            String cellValue = NumberFormatUtil.formatPercentSigned(percent, 2);
                            int cellValueColor = colorHelper.getChangeColor(percent);
                            applyCellText(view, cellValue, cellValueColor, column);
                        }
                        break;
                    }
                    case 26: {
                        if (data.getPt120() == null) {
                            String cellValue = placeholderText;
                            int cellValueColor = colorHelper.getDefaultColor();
                            applyCellText(view, cellValue, cellValueColor, column);
                        } else {
                            double percent = calcChangePercent(data.current, data.getPt120());
                            String cellValue = NumberFormatUtil.formatPercentSigned(percent, 2);
                            int cellValueColor = colorHelper.getChangeColor(percent);
                            applyCellText(view, cellValue, cellValueColor, column);
                        }
                        break;
                    }
                    case 27: {
                        if (data.getPt250() == null) {
                            String cellValue = placeholderText;
                            int cellValueColor = colorHelper.getDefaultColor();
                            applyCellText(view, cellValue, cellValueColor, column);
                        } else {
                            double percent = calcChangePercent(data.current, data.getPt250());
                            String cellValue = NumberFormatUtil.formatPercentSigned(percent, 2);
                            int cellValueColor = colorHelper.getChangeColor(percent);
                            applyCellText(view, cellValue, cellValueColor, column);
                        }
                        break;
                    }
                    case 28: {
                        // ROE uses the default colour rather than a sign colour, though its sign
                        // still picks the coloured background.
                        String cellValue = NumberFormatUtil.formatPercent(data.getRoeTtm(), 2);
                        int cellValueColor = colorHelper.getDefaultColor();
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 29: {
                        // Both growth rates use the same signed two-decimal percent format and
                        // sign colour as the day's change.
                        String cellValue = String.format("%s%.2f%%", data.getIncomeCagr() > 0 ? "+" : "", data.getIncomeCagr());
                        int cellValueColor = colorHelper.getChangeColor(data.getIncomeCagr());
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                    case 30: {
                        String cellValue = String.format("%s%.2f%%", data.getNetProfitCagr() > 0 ? "+" : "", data.getNetProfitCagr());
                        int cellValueColor = colorHelper.getChangeColor(data.getNetProfitCagr());
                        applyCellText(view, cellValue, cellValueColor, column);
                        break;
                    }
                }

            } else if (viewMode == 2 || viewMode == 3) {
                // Modes 2 and 3 know four titles: "最新净值" and "净值" map to 0, "涨跌幅" and "日收益" map to
                // 2; any other title gets only the background.
                int action = -1;
                switch (columnName) {
                    case "最新净值":
                    case "净值": {
                        action = 0;
                        break;
                    }
                    case "涨跌幅":
                    case "日收益": {
                        action = 2;
                        break;
                    }
                }

                switch (action) {
                    case 0:
                    case 1: {
                        // The current value is shown with four decimals, so 1.23456 becomes
                        // "1.2346", in the plain text colour.
                        String cellValue = String.format("%.4f", data.getCurrent());
                        applyTextWithDate(view, cellValue, textColor, data, column);
                        break;
                    }
                    case 2:
                    case 3: {
                        double percent = data.getPercent();
                        // Same signed format as the day's change in mode 1, with the colour by
                        // sign.
                        String cellValue = String.format("%s%.2f%%", percent > 0 ? "+" : "", percent);
                        int cellValueColor = colorHelper.getChangeColor(percent);
                        applyTextWithDate(view, cellValue, cellValueColor, data, column);
                        break;
                    }
                }

            }
        }

        private void applyCellBackground(TextView view, StockQuote data, int column, String columnName) {
            // Only the coloured column picks a sign source; the value is never shown here, only
            // whether it is above, below or equal to zero.
            if (isColoredCell(column)) {
                // The day's percent is the default; the listed titles swap in their own metric,
                // and a null N-day base counts as zero, giving the neutral background.
                double percentOrEps = data.getPercent();
                if (columnName.equals("年初至今")) {
                    percentOrEps = data.getCurrentYearPercent();
                } else if (columnName.equals("5日涨幅")) {
                    Double pt5 = data.getPt5();
                    percentOrEps = pt5 == null ? 0.0 : calcChangePercent(data.current, data.getPt5());
                } else if (columnName.equals("10日涨幅")) {
                    Double pt10 = data.getPt10();
                    percentOrEps = pt10 == null ? 0.0 : calcChangePercent(data.current, data.getPt10());
                } else if (columnName.equals("20日涨幅")) {
                    Double pt20 = data.getPt20();
                    percentOrEps = pt20 == null ? 0.0 : calcChangePercent(data.current, data.getPt20());
                } else if (columnName.equals("60日涨幅")) {
                    Double pt60 = data.getPt60();
                    percentOrEps = pt60 == null ? 0.0 : calcChangePercent(data.current, data.getPt60());
                } else if (columnName.equals("120日涨幅")) {
                    Double pt120 = data.getPt120();
                    percentOrEps = pt120 == null ? 0.0 : calcChangePercent(data.current, data.getPt120());
                } else if (columnName.equals("250日涨幅")) {
                    Double pt250 = data.getPt250();
                    percentOrEps = pt250 == null ? 0.0 : calcChangePercent(data.current, data.getPt250());
                } else if (columnName.equals("ROE(TTM)")) {
                    percentOrEps = data.getRoeTtm();
                } else if (columnName.equals("营收增速")) {
                    percentOrEps = data.getIncomeCagr();
                } else if (columnName.equals("净利增速")) {
                    percentOrEps = data.getNetProfitCagr();
                }

                // In viewMode 3 the day's percent, narrowed to float, replaces whatever metric the
                // title chose.
                if (viewMode == 3) {
                    percentOrEps = (float) data.getPercent();
                }

                // So 1.5 becomes +1, 0.8 becomes -1 and exactly 1 becomes 0; a ratio of 0
                // therefore counts as a fall.
                if (columnName.equals("量比")) { // 大于1 视为涨，小于1 视为跌
                    if (data.getVolumeRatio() == 1) {
                        percentOrEps = 0.0;
                    } else if (data.getVolumeRatio() > 1.0){
                        percentOrEps = 1.0;
                    } else {
                        percentOrEps = -1.0;
                    }
                }

                if (percentOrEps > 0.0) {
                    view.setBackgroundResource(upBackground);
                } else if (percentOrEps < 0.0) {
                    view.setBackgroundResource(downBackground);
                } else {
                    view.setBackgroundResource(defaultCellBackground);
                    // Only the neutral branch sets padding here, 5dp on the right.
                    view.setPadding(0, 0, (int) DisplayUtils.dp2px(5F), 0);
                }
            } else {
                // Plain cells drop any background and padding left by an earlier coloured bind of
                // this holder; the theme text colour set here is replaced when a text binder runs.
                view.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, activity));
                view.setBackgroundResource(0);
                view.setPadding(0, 0, 0, 0);
            }
        }

        private void applyCellText(TextView view, String cellValue, int cellValueColor, int column) {
            // applyCellText gives coloured cells white text, ignoring the colour passed in for the
            // value.
            if (isColoredCell(column)) {
                view.setTextColor(ResourceUtils.getColor(R.color.white));
            } else {
                view.setTextColor(cellValueColor);
            }

            view.setText(cellValue);

            // Status strings are centred in a coloured cell; everything else is right-aligned.
            String suspensionStr = ResourceUtils.getResources2().getString(R.string.deal_status_suspension);
            String exitStr = ResourceUtils.getResources2().getString(R.string.deal_status_exit);
            if (isColoredCell(column)) {
                if (cellValue.equals(exitStr) || cellValue.equals(suspensionStr)) {
                    view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                } else {
                    view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            } else {
                view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }

        private void applyTextWithDate(TextView textView, String str, int color, StockQuote stockQuote, int column) {
            // Sets the background itself from the day's percent, so in modes 2 and 3 a coloured
            // cell follows that sign whatever applyCellBackground chose.
            textView.setText(str);
            if (isColoredCell(column)) {
                textView.setTextColor(ResourceUtils.getColor(R.color.white));

                double percent = stockQuote.getPercent();
                if (percent > 0.0) {
                    textView.setBackgroundResource(upBackground);
                } else if (percent < 0.0) {
                    textView.setBackgroundResource(downBackground);
                } else {
                    textView.setBackgroundResource(defaultCellBackground);
                    textView.setPadding(0, 0, (int) DisplayUtils.dp2px(5F), 0);
                }
            } else {
                textView.setTextColor(color);
                textView.setBackgroundResource(0);
                textView.setPadding(0, 0, 0, 0);
            }

            // In viewMode 3, column 2 shows the closed-status string instead of the value when
            // getCubeClosedAt is set to anything other than the epoch instant new Date(0L).
            if (viewMode == 3 && column == 2) {
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                if (stockQuote.getCubeClosedAt() != null && !stockQuote.getCubeClosedAt().equals(new Date(0L))) {
                    textView.setText(R.string.deal_status_close);
                    // The closed text gets 5dp of left padding; a coloured cell is then centred on
                    // the neutral background, and a plain one right-aligned in the plain text
                    // colour.
                    textView.setPadding((int) DisplayUtils.dp2px(5F), 0, 0, 0);
                    if (isColoredCell(column)) {
                        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        textView.setBackgroundResource(defaultCellBackground);
                    } else {
                        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        textView.setTextColor(textColor);
                    }
                }
            }

        }

        /**
         * Percent change from target to base: base 110 and target 100 give (110 - 100) * 100 / 100
         * = 10.0. A zero target returns 0.0 instead of dividing by zero.
         */
        private double calcChangePercent(double base, double target) {
            if (target == 0.0) {
                return 0.0;
            } else {
                return (base - target) * 100 / target;
            }
        }
    }

    //endregion
}
