/*
 * Binds a list of shareholder-change records to four-column TabList4View rows for a ListView.
 * setData swaps the list and refreshes. getView reuses a recycled row or builds one, then fills
 * its columns and prints "--" for any missing field.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.HKF10StockChange;
import com.sollenex.android.stock.view.TabList4View;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The F10 preview's rows of shareholder changes, as the full page shows them: the holder, the
 * date, the shares changed (coloured by their sign) and the ratio held.
 */
public class HKStockChangeListAdapter extends BaseAdapter {

    private final Context context;
    private List<HKF10StockChange.SkholderchgBean> data = new ArrayList<>();

    public HKStockChangeListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HKF10StockChange.SkholderchgBean> data) {
        // A null list becomes an empty one, so getCount and getView need no null checks.
        this.data = data == null ? new ArrayList<HKF10StockChange.SkholderchgBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HKF10StockChange.SkholderchgBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter hands the list only TabList4View rows.
        TabList4View row = (TabList4View) convertView;
        if (row == null) {
            row = new TabList4View(context);
            // ListView children need AbsListView layout params: full width, height of the content.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        HKF10StockChange.SkholderchgBean item = data.get(position);
        CharSequence change = "--";
        if (item.getChgShares() != null) {
            // The span covers the whole formatted count, and its colour comes from
            // StockColorHelper for that same value.
            SpannableString colored = new SpannableString(NumberFormatUtil.formatShareCount(item.getChgShares(), true));
            colored.setSpan(new ForegroundColorSpan(StockColorHelper.getInstance().getColor(item.getChgShares())),
                    0, colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            change = colored;
        }
        // A null name, date or ratio prints "--"; a ratio gets two decimals and a percent sign.
        row.setTexts(
                item.getName() == null ? "--" : item.getName(),
                item.getDate() == null ? "--" : item.getDate(),
                change,
                item.getHeldRatio() == null ? "--" : NumberFormatUtil.formatDecimal(item.getHeldRatio(), 2) + "%");
        return row;
    }
}
