/*
 * Lays out one list row per strike: the strike cell stays fixed on the left, and two contracts'
 * column rows sit side by side in a scroll area to its right. getView builds a row only when none
 * is recycled. It then binds the strike, its in-the-money tint, both contracts and fresh click
 * listeners, and scrolls the contracts to the shared offset kept in scrollX. setData and
 * setScrollX only store their values; updateQuote is the only method here that redraws.
 */
package com.sollenex.stock.option.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.utils.DisplayHelper;
import com.sollenex.stock.option.model.OptionChain;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls and puts of one expiration date, a row a strike price: the strike stays in the first
 * column, the first contract's values and then the second's scroll sideways with the header. A
 * tap on a contract's cells reports that contract's row.
 */
public class OptionAllAdapter extends BaseAdapter {

    public interface OnContractClickListener {
        void onFirstContractClick(View itemView, int position);

        void onSecondContractClick(View itemView, int position);
    }

    private final Context context;
    /**
     * Never null, because setData swaps a null list for an empty one; getCount can therefore read
     * its size.
     */
    private List<OptionChain> options = new ArrayList<>();
    private StockQuote quote;
    /**
     * The sideways offset the header is at. Each row is scrolled to it when bound, so rows built
     * or recycled later line up with the header.
     */
    private int scrollX;
    private OnContractClickListener listener;

    public OptionAllAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<OptionChain> options, StockQuote quote) {
        this.options = options == null ? new ArrayList<OptionChain>() : options;
        this.quote = quote;
    }

    public void updateQuote(StockQuote quote) {
        this.quote = quote;
        notifyDataSetChanged();
    }

    /** The offset that the list's rows are scrolled sideways to. */
    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public void setOnContractClickListener(OnContractClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public OptionChain getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Built only when no row is recycled: 50dp tall, with a 60dp strike cell and a scroll
            // area that takes the rest of the width by weight 1.
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayHelper.dpToPx(context, 50)));
            row.addView(OptionColumns.newCell(context), new LinearLayout.LayoutParams(DisplayHelper.dpToPx(context, 60), ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout scrollArea = new LinearLayout(context);
            scrollArea.setId(R.id.scroll_area_ll);
            // A 0x0 placeholder takes index 0 of the scroll area, so the contracts container is
            // always child 1, as the lookup below expects.
            scrollArea.addView(new View(context), new LinearLayout.LayoutParams(0, 0));
            LinearLayout contracts = new LinearLayout(context);
            contracts.setOrientation(LinearLayout.HORIZONTAL);
            contracts.addView(OptionColumns.newRow(context, false));
            contracts.addView(OptionColumns.newRow(context, false));
            scrollArea.addView(contracts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            row.addView(scrollArea, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        OptionChain option = options.get(position);
        List<OptionChain.Contracts.Contract> items = option.getItems();
        // A strike with one contract leaves the second slot null, and a strike with none leaves
        // both null; OptionColumns shows a null slot as dashes.
        OptionChain.Contracts.Contract first = items != null && items.size() > 0 ? items.get(0) : null;
        OptionChain.Contracts.Contract second = items != null && items.size() > 1 ? items.get(1) : null;
        TextView strike = (TextView) row.getChildAt(0);
        strike.setText(OptionColumns.format(option.getDistance()));
        // The tint follows the first contract's put or call flag. For a strike of 100 with the
        // stock at 105, a call is in the money and a put isn't. A missing quote, a zero price or
        // no first contract leaves the cell untinted.
        boolean inTheMoney = quote != null && OptionCallAdapter.inTheMoney(first, option.getDistance(), quote.current);
        strike.setBackgroundColor(inTheMoney ? ContextCompat.getColor(context, R.color.stockscreens_option_in_money) : 0);
        final LinearLayout contracts = (LinearLayout) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
        OptionColumns.bind((LinearLayout) contracts.getChildAt(0), first);
        OptionColumns.bind((LinearLayout) contracts.getChildAt(1), second);
        // Listeners are set again on every bind, because a recycled row would otherwise report the
        // position it was built for.
        contracts.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFirstContractClick(v, position);
                }
            }
        });
        contracts.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondContractClick(v, position);
                }
            }
        });
        // Applies the stored offset to both contracts together, since they sit in one container.
        contracts.scrollTo(scrollX, 0);
        return row;
    }
}
