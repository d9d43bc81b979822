package com.sollenex.stock.option.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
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
 * The calls of one expiration date, a row a contract: the strike price stays in the first column,
 * the contract's values scroll sideways with the list's header. A strike in the money at the
 * stock's price is tinted.
 */
public class OptionCallAdapter extends BaseAdapter {

    protected final Context context;
    private List<OptionChain> options = new ArrayList<>();
    private StockQuote quote;
    private int scrollX;

    public OptionCallAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<OptionChain> options, StockQuote quote) {
        this.options = options == null ? new ArrayList<OptionChain>() : options;
        this.quote = quote;
    }

    /** A newer quote of the stock: the in-the-money tint follows it. */
    public void updateQuote(StockQuote quote) {
        this.quote = quote;
        notifyDataSetChanged();
    }

    /** The offset that the list's rows are scrolled sideways to. */
    public void onHorizontalScroll(int scrollX) {
        this.scrollX = scrollX;
    }

    /** The row's strike price. */
    protected double strikeOf(OptionChain option) {
        return option.getDistance();
    }

    /** The row's contract. */
    protected OptionChain.Contracts.Contract contractOf(OptionChain option) {
        return option.getItems() == null || option.getItems().isEmpty() ? null : option.getItems().get(0);
    }

    /** Whether a contract is in the money at the price: a call below it, a put above it. */
    static boolean inTheMoney(OptionChain.Contracts.Contract contract, double strike, double price) {
        if (contract == null || price == 0) {
            return false;
        }
        return "P".equals(contract.getPutCallInd()) ? strike > price : strike < price;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayHelper.dpToPx(context, 50)));
            TextView strike = OptionColumns.newCell(context);
            row.addView(strike, new LinearLayout.LayoutParams(DisplayHelper.dpToPx(context, 60), ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout scrollArea = new LinearLayout(context);
            scrollArea.setId(R.id.scroll_area_ll);
            scrollArea.addView(new View(context), new LinearLayout.LayoutParams(0, 0));
            scrollArea.addView(OptionColumns.newRow(context, false), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            row.addView(scrollArea, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        OptionChain option = options.get(position);
        TextView strike = (TextView) row.getChildAt(0);
        strike.setGravity(Gravity.CENTER);
        strike.setText(OptionColumns.format(strikeOf(option)));
        boolean inTheMoney = quote != null && inTheMoney(contractOf(option), strikeOf(option), quote.current);
        strike.setBackgroundColor(inTheMoney ? ContextCompat.getColor(context, R.color.stockscreens_option_in_money) : 0);
        LinearLayout columns = (LinearLayout) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
        OptionColumns.bind(columns, contractOf(option));
        columns.scrollTo(scrollX, 0);
        return row;
    }
}
