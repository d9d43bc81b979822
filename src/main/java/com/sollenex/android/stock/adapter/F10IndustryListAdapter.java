/*
 * Lists an industry's stocks with their price and change, each row opening the stock's page.
 * Callers hand over the quotes with setQuotes and then refresh the list themselves. addSymbols
 * gathers symbols across batches into a list of its own. Rows are reused, and each bind fills
 * every field and sets the click target anew.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The stocks of one industry with their quotes: name, symbol, price and change; a row opens the
 * stock's page.
 */
public class F10IndustryListAdapter extends BaseAdapter {

    private final Context context;
    private List<StockQuote> quotes;
    private final List<String> symbols = new ArrayList<>();

    public F10IndustryListAdapter(Context context) {
        this.context = context;
    }

    public void setQuotes(List<StockQuote> quotes) {
        // Does not call notifyDataSetChanged; the caller must, or the list keeps showing the old
        // rows.
        this.quotes = quotes;
    }

    public List<StockQuote> getQuotes() {
        return quotes;
    }

    /** The symbols asked for in a later batch. */
    public void addSymbols(List<String> batchSymbols) {
        // Appends, so symbols from earlier batches stay and repeats are kept.
        symbols.addAll(batchSymbols);
    }

    @Override
    public int getCount() {
        // With no quotes set yet the list is simply empty.
        return quotes == null ? 0 : quotes.size();
    }

    @Override
    public StockQuote getItem(int position) {
        return quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the quotes change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_f10_industry_stock, parent, false);
        final StockQuote quote = getItem(position);
        ((TextView) view.findViewById(R.id.f10_industry_stock_name)).setText(quote.name);
        ((TextView) view.findViewById(R.id.f10_industry_stock_symbol)).setText(quote.symbol);
        ((TextView) view.findViewById(R.id.f10_industry_stock_current)).setText(StockTypeUtils.formatPrice(quote.tickSize, quote.current));
        TextView percent = (TextView) view.findViewById(R.id.f10_industry_stock_percent);
        // Two decimals, with the colour chosen by StockColorHelper from the same change value.
        percent.setText(NumberFormatUtil.formatPercent(quote.percent, 2));
        percent.setTextColor(StockColorHelper.getInstance().getColor(quote.percent));
        // Set again on each bind, since a reused row would otherwise open the stock it showed
        // before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.open("/S/" + quote.symbol, context);
            }
        });
        return view;
    }
}
