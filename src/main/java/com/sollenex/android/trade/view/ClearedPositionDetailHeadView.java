/*
 * Inflates the cleared-position detail head once and fills it on each bindData call. Profit is the
 * income total minus the cost total, shown signed and coloured next to the cost, income, matched
 * fee and the open-to-clearance dates.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.ClearedPosition;

import java.util.Locale;

/**
 * The head of a cleared position's detail: its profit (income less cost), cost, income, fees
 * and the days it was held between.
 */
public class ClearedPositionDetailHeadView {

    private View view;

    public ClearedPositionDetailHeadView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.trade_cleared_position_detail_head, null, false);
    }

    public View getView() {
        return view;
    }

    public void bindData(ClearedPosition position) {
        // For example, income 1200 and cost 1000 give 200, shown as "+200.00"; a profit of zero
        // shows "+0.00" in the buy colour.
        double profit = position.getIncomeTotalAmount() - position.getCostTotalAmount();
        TextView profitView = (TextView) view.findViewById(R.id.cleared_profit);
        // Locale.US keeps the decimal separator a dot whatever the device language.
        profitView.setText(String.format(Locale.US, "%+.2f", profit));
        profitView.setTextColor(view.getResources().getColor(profit >= 0 ? R.color.trade_buy : R.color.trade_sell));
        ((TextView) view.findViewById(R.id.cleared_cost)).setText(String.format(Locale.US, "%.2f", position.getCostTotalAmount()));
        ((TextView) view.findViewById(R.id.cleared_income)).setText(String.format(Locale.US, "%.2f", position.getIncomeTotalAmount()));
        ((TextView) view.findViewById(R.id.cleared_fee)).setText(String.format(Locale.US, "%.2f", position.getMatchedFee()));
        ((TextView) view.findViewById(R.id.cleared_period)).setText(position.getOpenDate() + " ~ " + position.getClearanceDate());
    }

    /**
     * Drops the inflated view; after this getView returns null, so bindData must not be called
     * again.
     */
    public void destroy() {
        view = null;
    }
}
