package com.sollenex.android.trade.fragment;

import com.sollenex.android.trade.TradeHistoryFragment;
import com.sollenex.android.trade.model.TradeAccount;

/**
 * The account's orders, as the new stock page's third tab: the order list of TradeHistoryFragment,
 * headed by the account.
 */
public class TradeOrderFragment extends TradeHistoryFragment {

    public static TradeOrderFragment newInstance(TradeAccount account) {
        TradeOrderFragment fragment = new TradeOrderFragment();
        fragment.setArguments(new Builder(account, true, false).build().getArguments());
        return fragment;
    }

    public void setTradeAccount(TradeAccount account) {
        setAccount(account);
    }
}
