/*
 * Binds one day of the winners list into a list row. The first entry gives the date and the
 * reason, all entries together give the net, and the branch rows below are rebuilt whenever the
 * day opens. Open days live in the tags list passed to bind, keyed by the position as text. That
 * list is the caller's own object, so a toggle here changes what later binds of the same position
 * show. The day row's click calls toggle, which does nothing until bind has set a day and tags.
 */
package com.sollenex.android.stock.fund.longhu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * One day of the winners list: the day, why the stock was listed and the branches' net, and,
 * while the day is open, each branch with what it bought and sold. The open days are the
 * positions held in the shared tags list (as text); a tap on the day's row opens or closes it.
 */
public class DragonTigerHolder extends BaseViewHolder {

    private final Context context;
    private final TextView dateText;
    private final TextView reasonText;
    private final TextView netText;
    private final LinearLayout branchList;
    private List<FundDragonTigerBean> day;
    private List<String> tags;
    private int position;

    public DragonTigerHolder(Context context, View itemView, StockQuote quote) {
        super(itemView);
        this.context = context;
        dateText = (TextView) itemView.findViewById(R.id.dragon_tiger_date);
        reasonText = (TextView) itemView.findViewById(R.id.dragon_tiger_reason);
        netText = (TextView) itemView.findViewById(R.id.dragon_tiger_net);
        branchList = (LinearLayout) itemView.findViewById(R.id.dragon_tiger_branches);
        itemView.findViewById(R.id.dragon_tiger_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * A null or empty day leaves the row as it was.
     */
    public void bind(List<FundDragonTigerBean> day, int position, List<String> tags) {
        if (day == null || day.isEmpty()) {
            return;
        }
        this.day = day;
        this.position = position;
        this.tags = tags;
        FundDragonTigerBean first = day.get(0);
        dateText.setText(DateUtils.formatTimestamp(first.td_date, "yyyy-MM-dd"));
        reasonText.setText(first.type_name == null ? "" : first.type_name);
        double net = 0;
        // The net is all buys minus all sells, with a missing amount counting as 0: buys 5 and 3
        // with sells 2 and null give 6.
        for (FundDragonTigerBean branch : day) {
            net += value(branch.buy_amt) - value(branch.sell_amt);
        }
        netText.setText(NumberFormatUtil.formatAmount(net));
        netText.setTextColor(StockColorHelper.getInstance().getColor(net));
        // The open state comes from tags, so a recycled holder shows its new position's state, not
        // its old one.
        bindBranches(tags != null && tags.contains(String.valueOf(position)));
    }

    public boolean isOpen() {
        return branchList.getVisibility() == View.VISIBLE;
    }

    private void toggle() {
        if (day == null || tags == null) {
            return;
        }
        String key = String.valueOf(position);
        // remove returns false when the key was absent, and then it is added, so one tap flips the
        // state.
        if (!tags.remove(key)) {
            tags.add(key);
        }
        bindBranches(tags.contains(key));
    }

    private void bindBranches(boolean open) {
        // Old branch rows are dropped every time, so reopening rebuilds them from the current day.
        branchList.removeAllViews();
        branchList.setVisibility(open ? View.VISIBLE : View.GONE);
        if (!open) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (FundDragonTigerBean branch : day) {
            View row = inflater.inflate(R.layout.item_dragon_tiger_branch, branchList, false);
            ((TextView) row.findViewById(R.id.dragon_tiger_branch_name)).setText(branch.branch_name);
            ((TextView) row.findViewById(R.id.dragon_tiger_branch_buy)).setText(branch.buy_amt == null ? "--" : NumberFormatUtil.formatAmount(branch.buy_amt));
            ((TextView) row.findViewById(R.id.dragon_tiger_branch_sell)).setText(branch.sell_amt == null ? "--" : NumberFormatUtil.formatAmount(branch.sell_amt));
            // Each branch row fills the list's width.
            branchList.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Null amounts count as 0 in the net, while bindBranches shows them as "--".
     */
    private static double value(Double amount) {
        return amount == null ? 0 : amount;
    }
}
