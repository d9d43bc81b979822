/*
 * Adapts a list of groups for a ListView, where each row shows one group of FundDragonTigerBean
 * records. Each inflated row gets a DragonTigerHolder stored as its tag. Every getView call
 * rebinds that holder with the row's group, its position and the shared tags list, so recycled
 * views are reused rather than rebuilt.
 */
package com.sollenex.android.stock.fund.longhu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class DragonTigerAdapter extends BaseGroupAdapter<ArrayList<FundDragonTigerBean>> {

    private final Context context;
    private final StockQuote quote;
    private final List<String> tags;

    public DragonTigerAdapter(Context context, StockQuote quote, List<String> tags) {
        super(context);
        this.context = context;
        this.quote = quote;
        this.tags = tags;
    }

    /** Shows this list itself: the loader fills it in place and tells the adapter. */
    @Override
    public void setItems(ArrayList<ArrayList<FundDragonTigerBean>> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dragon_tiger, parent, false);
            // Built only when a view is first inflated; a recycled view already carries its holder
            // in the tag.
            convertView.setTag(new DragonTigerHolder(this.context, convertView, quote));
        }
        ((DragonTigerHolder) convertView.getTag()).bind((ArrayList<FundDragonTigerBean>) getItem(position), position, tags);
        return convertView;
    }
}
