package com.sollenex.android.stock.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.adapter.UserAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.temp.AppBaseActivity;

/**
 * The followers of one stock: section header rows (users without an id, carrying only the header
 * text as screen name) and user rows with a follow button. The first activeFollowerCount user rows
 * after the first header are the stock's active users and say so in their description.
 */
public class StockFollowersAdapter extends UserAdapter {

    private static final int TYPE_USER = 0;
    private static final int TYPE_HEADER = 1;

    private String symbol;
    private String stockName;
    private int activeFollowerCount;

    public StockFollowersAdapter(AppBaseActivity activity) {
        super(activity, R.layout.stock_list_item_follower);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public int getActiveFollowerCount() {
        return activeFollowerCount;
    }

    public void setActiveFollowerCount(int activeFollowerCount) {
        this.activeFollowerCount = activeFollowerCount;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getUserId() > 0 ? TYPE_USER : TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_USER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);
        if (getItemViewType(position) == TYPE_HEADER) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.stock_list_item_follower_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.follower_section_title)).setText(user.getScreenName());
            return convertView;
        }
        convertView = super.getView(position, convertView, parent);
        // Rows 1..activeFollowerCount follow the active section's header.
        if (position >= 1 && position <= activeFollowerCount) {
            String name = TextUtils.isEmpty(stockName) ? symbol : stockName;
            ((TextView) convertView.findViewById(R.id.description))
                    .setText(getContext().getString(R.string.stock_active_user, name));
        }
        return convertView;
    }
}
