package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.color.StockColorHelper;

import java.util.Locale;

/**
 * Stocks listed as both A and H shares, a row each: the name and A-share code, each share's price
 * and change, and the A share's premium over the H share.
 */
public class HgtAhStockRankListAdapter extends BaseGroupAdapter<AHStockQuote> {

    public HgtAhStockRankListAdapter(Context context) {
        super(context, R.layout.stockscreens_ah_rank_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        AHStockQuote quote = getItem(position);
        ((TextView) row.findViewById(R.id.ah_name)).setText(quote.getNameCn());
        ((TextView) row.findViewById(R.id.ah_symbol)).setText(quote.getSymbolCn());
        bindShare((TextView) row.findViewById(R.id.ah_cn), quote.getCurrentCn(), quote.getPercentCn());
        bindShare((TextView) row.findViewById(R.id.ah_hk), quote.getCurrentHk(), quote.getPercentHk());
        TextView premium = row.findViewById(R.id.ah_premium);
        premium.setText(String.format(Locale.US, "%.2f%%", quote.getPremium()));
        premium.setTextColor(StockColorHelper.getInstance().getColorByPercent(quote.getPremium()));
        return row;
    }

    /** A share's price over its change, in the change's colour. */
    private static void bindShare(TextView view, double current, Double percent) {
        if (percent == null) {
            view.setText(String.format(Locale.US, "%.2f\n--", current));
            view.setTextColor(StockColorHelper.getInstance().getFlatColor());
            return;
        }
        view.setText(String.format(Locale.US, "%.2f\n%s%.2f%%", current, percent > 0 ? "+" : "", percent));
        view.setTextColor(StockColorHelper.getInstance().getColorByPercent(percent));
    }
}
