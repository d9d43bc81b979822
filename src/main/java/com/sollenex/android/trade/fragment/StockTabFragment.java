package com.sollenex.android.trade.fragment;

import android.support.v4.app.Fragment;

import com.sollenex.android.trade.model.TradeAccount;

/**
 * A trade tab that works on one trade account at a time.
 */
public class StockTabFragment extends Fragment {

    /** Told when the tab's account changes to another of the user's accounts. */
    public interface OnAccountChangedListener {
        void onAccountChanged(TradeAccount tradeAccount);
    }
}
