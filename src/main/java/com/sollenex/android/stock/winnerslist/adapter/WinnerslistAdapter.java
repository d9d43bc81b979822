/*
 * Feeds a scrollable table of winners-list rows. The column equal to getFixedColumn() shows name
 * and symbol with tag badges, and the other columns show formatted percent and amount figures.
 * Rows are read straight from the caller's list, so refilling or sorting that list and then
 * notifying the table changes what is drawn. Header taps go through sortByColumn, which updates
 * the public sortColumn and sortOrder that the caller reads when it sorts; updateSortArrow shows
 * that state on the headers. A row tap in openDetail publishes every row as a Stock to StockHolder
 * and starts the detail screen for the tapped row.
 */
package com.sollenex.android.stock.winnerslist.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.TableAdapter.ScrollableTableViewHolder;
import com.sollenex.android.stock.winnerslist.bean.WinnerListSymbolData;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

public class WinnerslistAdapter extends ScrollableTableAdapter {
    /**
     * View type 0 serves header titles and numeric cells, and type 1 serves the name-and-symbol
     * column; getItemViewType picks between them.
     */
    private final int headType = 0;
    private final int bodyType = 1;
    /**
     * Screen width from DisplayUtils, read once in the constructor and scaled by getColumnWidth.
     */
    private float screenScale;
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * bind.
     */
    private List<WinnerListSymbolData> dataList;
    /**
     * Index into headTitles of the sorted column, that is, the header column minus one; the start
     * state (0, -1) puts the down arrow on the first title.
     */
    public int sortColumn = 0;
    /**
     * Set to -1 (down arrow) or 1 (up arrow) by this class.
     */
    public int sortOrder=-1;
    private StockColorHelper colorManager = StockColorHelper.getInstance();
    private String[] headTitles = {"涨跌幅", "净买入", "总成交额", "流通市值"};
    /**
     * Scratch lists that openDetail clears and refills on every call.
     */
    private ArrayList<String> symbolCodes = new ArrayList<>();
    private ArrayList<String> symbolNames = new ArrayList<>();


    public WinnerslistAdapter(Context c, List<WinnerListSymbolData> dataList) {
        screenScale = DisplayUtils.getScreenWidth(AppEngine.getInstance().getContext());

        this.context = c;
        this.dataList = dataList;
    }


    /**
     * Example: from the start state (0, -1), a tap on header column 1 maps to 0, matches, and
     * flips the order to 1; a tap on header column 3 then maps to 2, differs, and gives (2, -1). A
     * tap on header column 0 maps to -1.
     */
    public void sortByColumn(int column) {
        // header column 0 is the name column, sort columns start after it
        column = column - 1;

        if (column == sortColumn) {
            sortOrder = nextSortOrder(sortOrder);
        } else {
            sortColumn = column;
            sortOrder = -1;
        }
    }

    /**
     * Rebuilds every row as a Stock in the current display order and hands the list to
     * StockHolder, then launches LongHuListDetailActivity with the tapped row as extra_stock; row
     * must be a valid index into dataList.
     */
    public void openDetail(int row) {
        WinnerListSymbolData data = dataList.get(row);

        symbolCodes.clear();
        symbolNames.clear();
        for (int i = 0; i < dataList.size(); i++) {
            symbolCodes.add(dataList.get(i).getSymbol());
            symbolNames.add(dataList.get(i).getName());
        }

        ArrayList<Stock> temps = new ArrayList<Stock>();
        for (int i = 0; i < symbolCodes.size(); i++) {
            Stock item = new Stock();
            item.setSymbol(symbolCodes.get(i));
            temps.add(item);
        }
        // Names are set by index in a second pass; both lists were filled from the same rows, so
        // their sizes match.
        for (int i = 0; i < symbolNames.size(); i++) {
            temps.get(i).setName(symbolNames.get(i));
        }
        StockHolder.Companion.getInstance().setStocks(temps);
        Intent intent = new Intent(context, LongHuListDetailActivity.class);

        intent.putExtra("extra_stock", new Stock(data.getName(),data.getSymbol()));
        context.startActivity(intent);
    }

    private class SymbolViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nameView;
        private TextView nameStatusView;
        private TextView symbolView;
        private TextView symbolStatusView;

        public SymbolViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            nameView = rootView.findViewById(R.id.tv_name);
            nameStatusView = rootView.findViewById(R.id.tv_name_status);
            symbolView = rootView.findViewById(R.id.tv_symbol);
            symbolStatusView = rootView.findViewById(R.id.tv_symbol_status);
        }

        public void bindData(WinnerListSymbolData data) {
            nameView.setText(data.getName());
            symbolView.setText(data.getSymbol());

            // Each branch sets visibility explicitly because holders are reused across rows and
            // would otherwise keep the previous row's badge.
            if (data.getCodeTag() == 1) {
                nameStatusView.setVisibility(View.VISIBLE);
            } else {
                nameStatusView.setVisibility(View.GONE);
            }

            // branchTag 2 and 3 show the badge with one of two labels; any other value hides it.
            if (data.getBranchTag() == 2) {
                symbolStatusView.setVisibility(View.VISIBLE);
                symbolStatusView.setText("机构");
            } else if (data.getBranchTag() == 3) {
                symbolStatusView.setVisibility(View.VISIBLE);
                symbolStatusView.setText("游资");
            } else {
                symbolStatusView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public int getItemViewType(int row, int column) {
        // Only the column equal to getFixedColumn() uses the symbol holder (type 1); every other
        // column is a numeric text cell (type 0). The row does not affect the result.
        if(column==getFixedColumn())
        {
            return bodyType;
        }else{
            return headType;
        }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // widths are scaled from a 375-wide design
        if (column == 0) {
            // Example: a width of 1080 gives (int)(1080 / 375.0 * 115) = 331 for column 0. The
            // five widths total 460 design units against 375, so the table is wider than the
            // screen.
            return (int)(screenScale / 375.0 * 115);
        } else if (column == 1) {
            return (int)(screenScale / 375.0 * 75);
        } else if (column == 2) {
            return (int)(screenScale / 375.0 * 92);
        } else if (column == 3) {
            return (int)(screenScale / 375.0 * 88);
        } else {
            // Column 4 and any later column get 90 design units.
            return (int)(screenScale / 375.0 * 90);
        }

    }


    /** A header cell takes the view type of its column's cells. */
    @Override
    public int getHeaderViewType(int column) {
        return getItemViewType(0, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // Type 0 headers get the sortable title layout; the other type gets a separate layout that
        // onBindHeaderViewHolder leaves untouched.
        if(headerType==headType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners_head_item, parent, false);
            return new ScrollableTableViewHolder(view);

        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_selector_result_head_head, parent, false);
            return new ScrollableTableViewHolder(view);
        }

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        if(getItemViewType(0,column)==headType)
        {
            TextView headView=((TextView) holder.itemView.findViewById(R.id.tv_item));
            // headTitles has no entry for the name column, hence the offset; header column 2 shows
            // headTitles[1].
            headView.setText(headTitles[column - 1]);
            updateSortArrow(((TextView) holder.itemView.findViewById(R.id.tv_item)), column);

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int i) {


        // Type 0 cells get a plain holder whose itemView is the DINTextView bound below; type 1
        // gets SymbolViewHolder.
        if (i == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners_item_1, parent, false);
            return new ScrollableTableViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners_item_0, parent, false);
            return new SymbolViewHolder(view);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        WinnerListSymbolData data = dataList.get(row);
        int type = getItemViewType(row, column);
        switch (type) {
            case 0:
                DINTextView tvItem=(DINTextView)holder.itemView;
                // The first bind caches the layout's own text colors in a tag, so columns 3 and 4
                // can restore them on a recycled view that was tinted for column 1 or 2.
                if (tvItem.getTag(R.id.tv_item) == null) {
                    tvItem.setTag(R.id.tv_item, tvItem.getTextColors());
                }
                // Columns 1 and 2 are tinted through colorManager.getChangeColor with their own
                // value; columns 3 and 4 use the cached default colors.
                if (column == 1) {
                    tvItem.setTextColor(colorManager.getChangeColor(data.getPercent()));
                    tvItem.setText(NumberFormatUtil.formatPercent(data.getPercent(), 2));
                } else if (column == 2) {
                    tvItem.setTextColor(colorManager.getChangeColor(data.getNetBuy()));
                    tvItem.setText(NumberFormatUtil.formatAmount(data.getNetBuy()));
                } else if (column == 3) {
                    tvItem.setTextColor((ColorStateList) tvItem.getTag(R.id.tv_item));
                    tvItem.setText(NumberFormatUtil.formatAmount(data.getTransAmt()));
                } else if (column == 4) {
                    tvItem.setTextColor((ColorStateList) tvItem.getTag(R.id.tv_item));
                    tvItem.setText(NumberFormatUtil.formatAmount(data.getFloatMarketCapital()));
                }
                break;
            case 1:
                ((SymbolViewHolder) holder).bindData(data);
                break;
            default:
                break;
        }
    }

    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        // One leading name column plus one per title, giving 5 columns.
        return headTitles.length + 1;
    }

    private void updateSortArrow(TextView head, int column) {
        int arrowResId = R.drawable.arrow_no_sort_new;
        // Only the header whose title index equals sortColumn shows a direction; every other
        // header shows the neutral arrow.
        if ((column - 1) == sortColumn) {
            if (sortOrder == -1) {
                arrowResId = R.drawable.arrow_down_sort_new;

            } else if (sortOrder == 1) {
                arrowResId = R.drawable.arrow_up_sort_new;

            } else {
                arrowResId = R.drawable.arrow_no_sort_new;

            }
        }
        head.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowResId, 0);
    }

    /**
     * An order of 0 or more becomes -1 and a negative order becomes 1, so repeated taps on one
     * column alternate -1, 1, -1.
     */
    private int nextSortOrder(int gradeOrder) {

        if (gradeOrder >= 0) {
            return -1;
        } else {
            return 1;
        }
    }

}
