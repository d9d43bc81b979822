/*
 * Lists the simulated accounts available for one stock and opens the chosen account's order form.
 * When the intent carries an aid, onCreate shows just that account with no request. Otherwise it
 * fetches the accounts from the server, stores them through TradeHelper2 and shows them, and an
 * error shows an empty list instead. The accounts field and the adapter hold the same accounts in
 * the same order, so a clicked row's position indexes straight into accounts.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.temp.classes.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The simulated-trading order screen of one stock: the user's simulated accounts (the one given,
 * else those the server lists, kept through {@link TradeHelper2}); choosing one opens that account's
 * simulated order form ({@link SimulateTradeActivity}) for the stock in the given direction.
 */
public class SimulationOrderActivity extends AppBaseActivity {

    static final String EXTRA_ACCOUNT_AID = "extra_simulate_aid";
    static final String EXTRA_ACCOUNT_NAME = "extra_simulate_name";
    static final String EXTRA_DIRECTION = "extra_direction";
    static final String EXTRA_SYMBOL = "extra_symbol";
    static final String EXTRA_TYPE = "extra_type";

    /**
     * Parallel to the adapter's rows, so row i shows accounts.get(i); showAccounts refills both
     * together so they stay aligned.
     */
    private final List<SimulateAccount> accounts = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    /**
     * A null account adds no aid extra, so onCreate fetches the accounts from the server instead.
     */
    public static Intent createIntent(Context context, SimulateAccount account, String direction, String symbol, int type) {
        Intent intent = new Intent(context, SimulationOrderActivity.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT_AID, account.getAid());
            intent.putExtra(EXTRA_ACCOUNT_NAME, account.getName());
        }
        intent.putExtra(EXTRA_DIRECTION, direction);
        intent.putExtra(EXTRA_SYMBOL, symbol);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_table);
        setTitle(getString(R.string.screens_simulation_title) + " " + getIntent().getStringExtra(EXTRA_SYMBOL));
        ((TextView) findViewById(R.id.screens_header)).setText(R.string.screens_simulation_header);
        emptyView = (TextView) findViewById(R.id.screens_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.screens_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openOrderForm(accounts.get(position));
            }
        });

        String aid = getIntent().getStringExtra(EXTRA_ACCOUNT_AID);
        // A given account skips the request; its name may be null, in which case its aid becomes
        // the row's label.
        if (aid != null) {
            SimulateAccount account = new SimulateAccount();
            account.setAid(aid);
            account.setName(getIntent().getStringExtra(EXTRA_ACCOUNT_NAME));
            List<SimulateAccount> given = new ArrayList<>();
            given.add(account);
            showAccounts(given);
            return;
        }
        ApiManager.getHttpClient().getSimulateAccounts(new ClientCallback<List<SimulateAccount>>(this) {
            @Override
            public void onResponse(List<SimulateAccount> response) {
                // The server's list is stored even when it is null, in which case
                // saveSimulateAccounts stores an empty list.
                TradeHelper2.saveSimulateAccounts(response);
                showAccounts(response == null ? new ArrayList<SimulateAccount>() : response);
            }

            @Override
            public void onError(SNBFClientException error) {
                // A failed request shows no rows and leaves only the empty view visible.
                showAccounts(new ArrayList<SimulateAccount>());
            }
        });
    }

    /**
     * Replaces rather than appends: both the accounts and the adapter are cleared first, so a
     * repeated call leaves no stale rows. Each label is the account's name, or its aid when there
     * is no name.
     */
    private void showAccounts(List<SimulateAccount> list) {
        accounts.clear();
        accounts.addAll(list);
        adapter.clear();
        for (SimulateAccount account : list) {
            adapter.add(account.getName() == null ? account.getAid() : account.getName());
        }
        // The empty view shows only for an empty list, such as after an error or a server answer
        // with no accounts.
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The chosen account's order form for the stock, in this screen's direction, with its records. */
    void openOrderForm(SimulateAccount account) {
        // Passes this screen's direction and symbol on unchanged; the account's aid and name
        // travel as extras and are rebuilt into an account there.
        startActivity(SimulateTradeActivity.newIntent(this, account, getIntent().getStringExtra(EXTRA_DIRECTION),
                getIntent().getStringExtra(EXTRA_SYMBOL)));
    }
}
