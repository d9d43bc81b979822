/*
 * Feeds a sideways-scrolling ranking table of stock quotes. Each row is one StockQuote, the first
 * column shows name, symbol and a US or HK tag, and every other column shows the quote field that
 * columnKeys names for it. The table base class calls the create and bind overrides, which hand
 * off to the public create and bind methods. Header titles come from titles and show a sort arrow
 * set by sortColumn and sortOrder, which updateSortOrder changes when a header is clicked.
 * Increment arrows follow the user's red/green colour preference, which the constructor reads
 * once, and column widths are fixed from the screen size at that point.
 */
package com.sollenex.android.stock.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.DrawableUtils;
import com.sollenex.android.base.util.FloatRounder;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class RankTableAdapter extends ScrollableTableAdapter {

    private final String EMPTY_PLACEHOLDER = "--";
    /**
     * Text colour for plain value columns, taken from the theme on first use and then reused; -1
     * means it has not been read yet.
     */
    private int defaultTextColor = -1;
    /**
     * Current sort direction, "asc" or "desc"; any other value makes the active sort column show
     * the neutral arrow.
     */
    private String sortOrder = "";
    private final String defaultSortOrder = "desc";
    /**
     * Rows of the table; a null list is replaced by an empty one, so getRowCount returns 0.
     */
    private List<StockQuote> quotes;
    /**
     * Header text per column; its size is the column count reported to the table.
     */
    private List<String> titles;
    /**
     * Maps a column index to the quote field key, such as "current" or "pe_ttm", that bindColumn
     * uses to choose formatting and colour.
     */
    private SparseArray<String> columnKeys;
    private StockColorHelper colorResolver;
    // Columns whose header shows no sort icon and does not change the sort order
    private int[] noSortColumns;
    /**
     * Column whose header shows the asc/desc arrow instead of the neutral one.
     */
    private int sortColumn;
    /**
     * True when the stored preference means red is up; increments then use red up and green down
     * arrows, otherwise green up and red down.
     */
    private boolean redUpGreenDown = false;
    /**
     * Pixel widths computed once in the constructor and returned by getColumnWidth.
     */
    private int firstColumnWidth;
    private int otherColumnWidth;

    /**
     * These four overrides only cast and delegate, so the holders passed back must be the types
     * that createHeaderViewHolder and createItemViewHolder build.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeader((HeaderViewHolder) holder, column);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindItem((ItemViewHolder) holder, row, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * noSortColumns may be null, which lets every column sort.
     */
    public RankTableAdapter(List<StockQuote> quotes, List<String> titles, SparseArray<String> columnKeys, int[] noSortColumns, int initialSortColumn, String initialSortOrder){
        this.quotes = quotes;
        this.titles = titles;
        this.columnKeys = columnKeys;
        this.colorResolver = StockColorHelper.getInstance();
        this.noSortColumns = noSortColumns;
        this.sortColumn = initialSortColumn;
        this.sortOrder = initialSortOrder;
        // If no colour preference is stored, the red-down-green-up value is used, so
        // redUpGreenDown is true only when the stored value equals the red-up-green-down string.
        String stockColorKey = AppEngine.getInstance().getContext().getString(R.string.key_stock_color);
        String stockColorValue = SnowballPreferences.getInstance().getString(stockColorKey, AppEngine.getInstance().getContext().getString(R.string.value_red_down_green_up));
        redUpGreenDown = AppEngine.getInstance().getContext().getString(R.string.value_red_up_green_down).equals(stockColorValue);

        if (this.titles == null) {
            this.titles = new ArrayList<>();
        }
        if (this.quotes == null) {
            this.quotes = new ArrayList<>();
        }

        // The shorter screen side is used so the widths stay the same in either orientation; for a
        // 1080 x 2340 screen that gives 1080, a first column of 432 px and (1080 - 432) / 2 = 324
        // px for each other column.
        int screenWidth = Math.min(DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext()), DisplayUtils.getScreenHeight(AppEngine.getInstance().getContext()));
        firstColumnWidth = screenWidth * 2 /5;
        otherColumnWidth = (screenWidth - firstColumnWidth) / 2;
    }

    /**
     * Every body cell, including the first column, uses this one layout, and showColumn picks
     * which part is visible at bind time.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_rank_table_item, parent, false);
        return new ItemViewHolder(view);
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_rank_table_header, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * Runs for each header cell on screen, so alignment and icon are set on every call to
     * overwrite state left by a recycled view.
     */
    public void bindHeader(HeaderViewHolder holder, int column) {
        if (titles.size() < column) {
            return;
        }
        holder.textView.setText(titles.get(column));
        // The first title is left-aligned, with a left margin equal to the item right padding
        // dimension minus the item left padding dimension; all other titles are right-aligned.
        if (column == getFirstColumn()) {
            holder.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ((RelativeLayout.LayoutParams) holder.textView.getLayoutParams()).leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.stock_rank_table_item_right_padding)
                    - ResourceUtils.getDimensionPixelSize(R.dimen.stock_rank_table_item_left_padding);
        } else {
            holder.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        // A column listed in noSortColumns gets no icon, even when it equals sortColumn.
        boolean noSort = false;
        if (noSortColumns != null) {
            for (int noSortColumn : noSortColumns) {
                if (noSortColumn == column) {
                    noSort = true;
                    break;
                }
            }
        }
        if (noSort) {
            clearSortIcon(holder.textView);
        } else if (column == sortColumn) {
            setSortIcon(sortOrder, holder.textView);
        } else {
            // Sortable columns that are not the active one get the neutral arrow through the empty
            // order string.
            setSortIcon("", holder.textView);
        }
    }

    public void bindItem(ItemViewHolder holder, int row, int column) {
        // Rows beyond the quote list are skipped, so a bind for a stale row does not read past the
        // list.
        if (quotes.size() <= row) {
            return;
        }
        // showColumn runs first to reset visibility on the recycled holder; the increment case
        // then hides the text and shows the image.
        holder.showColumn(column);
        bindColumn(holder, quotes.get(row), column);
    }

    /**
     * Exchange codes treated as mainland China for volume lots; because the constants are on the
     * left, a null exchange gives false.
     */
    private boolean isChinaMarket(String exchange) {
        return "CN".equals(exchange) || "SH".equals(exchange) || "SZ".equals(exchange);
    }

    /**
     * Column 0 fills the name and symbol views. Other columns look up their key, format the value
     * into valueText, and then choose a text colour in a second step.
     */
    private void bindColumn(ItemViewHolder holder, StockQuote quote, int column) {
        if (holder.valueText == null) {
            return;
        }
        if (column == 0) {
            holder.nameText.setText(quote.getName());
            holder.symbolText.setText(quote.getSymbol());
            // The tag is cleared for other markets because the holder may still carry a tag from
            // an earlier row.
            if (StockTypeUtils.isUs(quote.getType())) {
                holder.symbolText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if (StockTypeUtils.isHk(quote.getType())) {
                holder.symbolText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                holder.symbolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            SparseArray<String> keys = this.columnKeys;
            if (keys != null && keys.size() > getFirstColumn() + column) {
                String key = this.columnKeys.get(column);
                switch (key) {
                    case "current":
                        holder.valueText.setText(StockTypeUtils.formatPrice(quote.getTickSize(), quote.getCurrent()));
                        break;
                    case "volume":
                        {
                            // China A-share volume is shown in lots
                            int lotSize = isChinaMarket(quote.getExchange()) && quote.getLotSize() > 0 ? quote.getLotSize() : 1;
                            // A lot size that is not positive falls back to 1, so the division
                            // never uses zero; for example, an SZ quote with lot size 100 and
                            // volume 250000 shows formatNumber of 2500.
                            holder.valueText.setText(ChartFormatUtil.formatNumber(quote.getVolume() / lotSize));
                            break;
                        }
                    case "volume_ratio":
                        holder.valueText.setText(FloatRounder.format(Double.valueOf(quote.getVolumeRatio())));
                        break;
                    case "pe_ttm":
                        {
                            double peTtm = quote.getPeTtm();
                            // A negative PE shows a fixed text label instead of a number, and a PE
                            // of zero shows "--" through setNumberText.
                            if (peTtm >= 0.0) {
                                setNumberText(holder.valueText, peTtm);
                                break;
                            }
                            holder.valueText.setText("\u4e8f\u635f");
                            break;
                        }
                    case "percent":
                        // Status 2 shows the suspension string in place of the percent; the colour
                        // below still follows getPercent.
                        if (quote.getStatus() == 2) {
                            holder.valueText.setText(holder.valueText.getContext().getString(R.string.deal_status_suspension));
                            break;
                        }
                        setPercentText(holder.valueText, quote.getPercent());
                        break;
                    case "turnover_rate":
                        // Turnover arrives as a string: empty shows "--", a value that already
                        // contains "%" is shown as is, "3.456" becomes "3.46%", and anything
                        // Double.parseDouble rejects is caught and shows "--".
                        try {
                            String turnoverRate = quote.getTurnoverRate();
                            if (TextUtils.isEmpty(turnoverRate)) {
                                holder.valueText.setText("--");
                                break;
                            }
                            if (turnoverRate.contains("%")) {
                                holder.valueText.setText(turnoverRate);
                                break;
                            }
                            double parseDouble = Double.parseDouble(turnoverRate);
                            holder.valueText.setText(String.format("%.2f%%", Double.valueOf(parseDouble)));
                            break;
                        } catch (Exception e) {
                            holder.valueText.setText("--");
                            break;
                        }
                    case "name":
                        setTextOrPlaceholder(holder.valueText, quote.getName());
                        break;
                    case "percent5m":
                        setPercentText(holder.valueText, quote.getPercent5m());
                        break;
                    case "amplitude":
                        // Amplitude always gets two decimals and no sign, so 1.5 shows as "1.50%".
                        holder.valueText.setText(String.format("%.2f%%", Float.valueOf(quote.getAmplitude())));
                        break;
                    case "amount":
                        // An empty result from formatNumber falls through to the "--" placeholder.
                        setTextOrPlaceholder(holder.valueText, ChartFormatUtil.formatNumber(quote.getAmount()));
                        break;
                    case "float_market_capital":
                        setTextOrPlaceholder(holder.valueText, ChartFormatUtil.formatNumber(quote.getFloatMarketCapital()));
                        break;
                    case "market_capital":
                        setTextOrPlaceholder(holder.valueText, ChartFormatUtil.formatNumber(quote.getMarketCapital()));
                        break;
                    case "pb":
                        setNumberText(holder.valueText, quote.getPb());
                        break;
                    case "increment":
                        showIncrementIcon(holder, quote.getIncrement());
                        break;
                    default:
                        break;
                }
                // "current" and "percent" are coloured by the sign of the daily percent,
                // "percent5m" by its own value, and all other keys by the default colour; the
                // colour is set on every bind because recycled views keep their old colour.
                if (!"current".equals(key) && !"percent".equals(key)) {
                    if ("percent5m".equals(key)) {
                        holder.valueText.setTextColor(colorResolver.getColor(quote.getPercent5m()));
                    } else {
                        // Read lazily because the theme lookup needs a view context, which only a
                        // bound holder provides.
                        if (this.defaultTextColor <= 0) {
                            this.defaultTextColor = DisplayUtils.getAttrColor(R.attr.attr_text_level1_color, holder.valueText.getContext());
                        }
                        holder.valueText.setTextColor(this.defaultTextColor);
                    }
                } else {
                    holder.valueText.setTextColor(colorResolver.getColor(quote.getPercent()));
                }
            }
        }
    }

    /**
     * Null or empty text shows "--".
     */
    private void setTextOrPlaceholder(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setText("--");
        } else {
            view.setText(text);
        }
    }

    /**
     * A value of zero is treated as missing and shows "--"; any other value goes through
     * FloatRounder.format.
     */
    private void setNumberText(TextView view, double value) {
        if (value == 0.0) {
            view.setText("--");
        } else {
            view.setText(FloatRounder.format(Double.valueOf(value)));
        }
    }

    /**
     * Zero shows "0.00%" with no sign; any other value gets an explicit sign, so 1.234 gives
     * "+1.23%" and -0.5 gives "-0.50%".
     */
    private void setPercentText(TextView view, double value) {
        if (value == 0.0) {
            view.setText(String.format("%.2f%%", Double.valueOf(value)));
        } else {
            view.setText(String.format("%+.2f%%", Double.valueOf(value)));
        }
    }

    /**
     * Only the sign of increment matters; the colour scheme changes the up and down icons, while a
     * flat value uses the same icon in both schemes.
     */
    private void showIncrementIcon(ItemViewHolder holder, int increment) {
        holder.valueText.setVisibility(View.GONE);
        holder.incrementImage.setVisibility(View.VISIBLE);
        if (redUpGreenDown) {
            if (increment > 0) {
                holder.incrementImage.setImageResource(R.drawable.stock_red_up);
            } else if (increment < 0) {
                holder.incrementImage.setImageResource(R.drawable.stock_green_down);
            } else {
                holder.incrementImage.setImageResource(R.drawable.stock_smooth);
            }
        } else if (increment > 0) {
            holder.incrementImage.setImageResource(R.drawable.stock_green_up);
        } else if (increment < 0) {
            holder.incrementImage.setImageResource(R.drawable.stock_red_down);
        } else {
            holder.incrementImage.setImageResource(R.drawable.stock_smooth);
        }
    }

    /**
     * Updates the sort state for a click on the given column and returns the resulting sort order.
     * Clicking the current sort column flips the order; any other sortable column starts descending.
     */
    public String updateSortOrder(int column) {
        // A click on a no-sort column returns the current order and leaves sortColumn unchanged,
        // and an order that is neither "asc" nor "desc" on the active column becomes "desc"; for
        // example, column 3 "desc" clicked gives "asc", then column 4 clicked gives "desc" with
        // sortColumn 4.
        int[] columns = this.noSortColumns;
        if (columns != null) {
            for (int noSortColumn : columns) {
                if (noSortColumn == column) {
                    return sortOrder;
                }
            }
        }
        if (this.sortColumn == column) {
            if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            } else if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else {
                sortOrder = "desc";
            }
        } else {
            sortOrder = "desc";
        }
        this.sortColumn = column;
        return sortOrder;
    }

    /**
     * The arrow is drawn at the right end of the header text: "asc" gives the up arrow, "desc" the
     * down arrow, and any other value the neutral arrow.
     */
    private void setSortIcon(String order, TextView view) {
        int iconRes;
        switch (order) {
            case "asc":
                iconRes = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                iconRes = R.drawable.arrow_down_sort_new;
                break;
            default:
                iconRes = R.drawable.arrow_no_sort_new;
                break;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableUtils.getDrawable(ResourceUtils.getContext(), iconRes), null);
    }

    /**
     * Removes every compound drawable so that no-sort headers show no arrow.
     */
    private void clearSortIcon(TextView view) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public int getColumnWidth(int row, int column) {
        String key = columnKeys.get(column);
        if (column == 0) {
            return firstColumnWidth;
        }
        if ("pe_ttm".equals(key)) {
            return otherColumnWidth + (int) DisplayUtils.dpToPx(10.0F);
        }
        return otherColumnWidth;
    }

    @Override
    public int getRowCount() {
        return quotes.size();
    }

    @Override
    public int getColumnCount() {
        return titles.size();
    }

    /**
     * Header titles shrink automatically between 14 dp and 13 dp, and the root view keeps the text
     * view as its tag.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        AutoAdjustSizeTextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textView = (AutoAdjustSizeTextView) itemView.findViewById(R.id.table_item_text);
            textView.setMaxTextSize(DisplayUtils.dpToPx(14.0F));
            textView.setMinTextSize(DisplayUtils.dpToPx(13.0F));
            itemView.setTag(textView);
        }
    }

    /**
     * One holder for every body cell: a two-line block for the first column and a frame that holds
     * either the value text or the increment image.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView symbolText;
        LinearLayout firstColumnLayout;
        FrameLayout contentLayout;
        TextView valueText;
        ImageView incrementImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.table_item_first_column_text1);
            symbolText = (TextView) itemView.findViewById(R.id.table_item_first_column_text2);
            firstColumnLayout = (LinearLayout) itemView.findViewById(R.id.table_item_first_column);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.table_item_content);
            valueText = (TextView) itemView.findViewById(R.id.table_item_text);
            incrementImage = (ImageView) itemView.findViewById(R.id.table_item_image);
        }

        /**
         * Column 0 shows only the two-line block; other columns show the frame with its text and
         * hide the image, which showIncrementIcon may turn back on.
         */
        public void showColumn(int column) {
            if (column == 0) {
                valueText.setVisibility(View.GONE);
                incrementImage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                firstColumnLayout.setVisibility(View.VISIBLE);
            } else {
                valueText.setVisibility(View.VISIBLE);
                incrementImage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                firstColumnLayout.setVisibility(View.GONE);
            }
        }
    }
}
