/*
 * Binds shareholder-change records to TabList4View rows in a RecyclerView, formatting each column
 * as HKStockChangeListAdapter does for a ListView. onCreateViewHolder builds a full-width row.
 * onBindViewHolder fills its four columns from the item at that position, and getItemCount follows
 * the current list. When one of these two adapters changes its formatting, the other must change
 * to match.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.HKF10StockChange;
import com.sollenex.android.stock.view.TabList4View;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a Hong Kong stock's shareholder changes: the holder, the date, the shares changed
 * (coloured by their sign) and the ratio held. The list that getData returns is the one shown, so
 * callers may add to it and set it again.
 */
public class HKStockChangeRecyclerAdapter extends RecyclerView.Adapter<HKStockChangeRecyclerAdapter.RowHolder> {

    private final Context context;
    private List<HKF10StockChange.SkholderchgBean> data = new ArrayList<>();

    public HKStockChangeRecyclerAdapter(Context context) {
        this.context = context;
    }

    public List<HKF10StockChange.SkholderchgBean> getData() {
        return data;
    }

    public void setData(List<HKF10StockChange.SkholderchgBean> data) {
        // A null list becomes an empty one, so the count is 0 instead of failing.
        this.data = data == null ? new ArrayList<HKF10StockChange.SkholderchgBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TabList4View row = new TabList4View(context);
        // RecyclerView children need RecyclerView.LayoutParams: full width, height of the content.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        HKF10StockChange.SkholderchgBean item = data.get(position);
        CharSequence change = "--";
        // Without a share count the column prints "--"; otherwise the whole formatted count is
        // coloured by StockColorHelper for that value.
        if (item.getChgShares() != null) {
            SpannableString colored = new SpannableString(NumberFormatUtil.formatShareCount(item.getChgShares(), true));
            colored.setSpan(new ForegroundColorSpan(StockColorHelper.getInstance().getColor(item.getChgShares())),
                    0, colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            change = colored;
        }
        // A missing name, date or ratio shows "--"; a ratio gets two decimals and a "%".
        holder.row.setTexts(
                item.getName() == null ? "--" : item.getName(),
                item.getDate() == null ? "--" : item.getDate(),
                change,
                item.getHeldRatio() == null ? "--" : NumberFormatUtil.formatDecimal(item.getHeldRatio(), 2) + "%");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row typed as TabList4View, so binding needs no cast or view lookup.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TabList4View row;

        RowHolder(TabList4View row) {
            super(row);
            this.row = row;
        }
    }
}
