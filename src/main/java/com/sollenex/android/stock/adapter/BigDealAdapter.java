/*
 * Feeds fund big-deal records to a list, inflating a row view only when none is offered for reuse.
 * Each row view gets a BigDealHolder, built once with the adapter's stock quote and kept in the
 * view's tag. A recycled row reuses that holder, so binding only swaps in the record and position
 * for the new row.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.stockdetail.subpage.fund.BigDealHolder;
import com.sollenex.temp.stock.StockQuote;

public class BigDealAdapter extends BaseGroupAdapter {
    private StockQuote stockQuote;
    private Context viewContext;

    public BigDealAdapter(Context context, StockQuote quote) {
        super(context);
        this.viewContext = context;
        stockQuote = quote;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(viewContext).inflate(R.layout.itemview_big_deal, parent, false);
            convertView.setTag(new BigDealHolder(viewContext, convertView, stockQuote));
        }
        BigDealHolder holder = (BigDealHolder) convertView.getTag();
        // Every item in the list must be a FundBigDealBean, or this cast throws
        // ClassCastException.
        holder.bind((FundBigDealBean) getItem(position), position);
        return convertView;
    }

    /**
     * Shows this list itself, so the rows that its loader adds show after notifyDataSetChanged.
     */
    public void setData(java.util.ArrayList<FundBigDealBean> data) {
        items = data;
        notifyDataSetChanged();
    }
}
