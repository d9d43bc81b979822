package com.sollenex.android.trade.fragment;

import android.support.v4.app.Fragment;

import com.sollenex.android.trade.model.TradeAccount;

/**
 * The place where the user switches to another of their trade accounts.
 */
public class AccountSwitchFragment extends Fragment {

    /** Told of the account the user switched to. */
    public interface OnAccountSelectedListener {
        void onAccountSelected(TradeAccount account);
    }
}
