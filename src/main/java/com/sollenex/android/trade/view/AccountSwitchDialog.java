/*
 * Shows the given accounts as a single-choice list in a dialog and hands the tapped one to the
 * listener. Each row reads the broker's trader name, or the account's tid when it has no broker,
 * followed by the real account ID. Rows whose aid matches the current account's are checked. Rows
 * are built in the accounts' order, so a row's position is also that account's index in the list.
 */
package com.sollenex.android.trade.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the bound trade accounts (broker and account number); the current one is checked.
 */
public class AccountSwitchDialog extends Dialog {

    public interface OnAccountSelectedListener {
        void onAccountSelected(TradeAccount tradeAccount);
    }

    /**
     * May be null, in which case no row starts checked.
     */
    private final TradeAccount current;
    private final List<TradeAccount> accounts;
    private final OnAccountSelectedListener listener;

    public AccountSwitchDialog(Context context, TradeAccount current, ArrayList<TradeAccount> accounts,
                               OnAccountSelectedListener listener) {
        super(context);
        this.current = current;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(getContext());
        List<String> names = new ArrayList<>();
        for (TradeAccount account : accounts) {
            names.add(getContext().getString(R.string.broker_name_and_account_nickname,
                    account.getTradeBroker() == null ? account.getTid() : account.getTradeBroker().getTraderName(),
                    account.getRealAccountId()));
        }
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < accounts.size(); i++) {
            // Matching is by aid rather than by object identity, so a different instance of the
            // same account is still checked.
            if (current != null && TextUtils.equals(current.getAid(), accounts.get(i).getAid())) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs. The position indexes the accounts
                // list directly because the rows were built from it in order.
                dismiss();
                listener.onAccountSelected(accounts.get(position));
            }
        });
        setContentView(list);
    }
}
