/*
 * Shows one simulated account's order form above its trade records, as two fragments built from
 * the launching intent's extras. When the form reports a placed order, the records are refreshed.
 * onCreate adds both fragments once, and onOrderPlaced later finds the records fragment by its
 * container.
 */
package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.trade.fragment.SimulateOrderFragment;
import com.sollenex.android.trade.fragment.SimulateRecordFragment;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * One simulated account's order form with its trade records below; a recorded order shows in
 * the records at once.
 */
public class SimulateTradeActivity extends AppBaseActivity implements SimulateOrderFragment.OnOrderPlacedListener {

    static final String EXTRA_AID = "extra_simulate_aid";
    static final String EXTRA_NAME = "extra_simulate_name";
    static final String EXTRA_DIRECTION = "extra_direction";
    static final String EXTRA_SYMBOL = "extra_symbol";

    public static Intent newIntent(Context context, SimulateAccount account, String direction, String symbol) {
        return new Intent(context, SimulateTradeActivity.class)
                .putExtra(EXTRA_AID, account.getAid())
                .putExtra(EXTRA_NAME, account.getName())
                .putExtra(EXTRA_DIRECTION, direction)
                .putExtra(EXTRA_SYMBOL, symbol);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate_trade);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        // Falls back to the aid when no name came; for example, an account with aid A1 and no name
        // is titled A1.
        setTitle(name == null ? getIntent().getStringExtra(EXTRA_AID) : name);
        // After a re-creation the fragment manager restores both fragments itself, so adding them
        // again would stack duplicates in each container.
        if (savedInstanceState != null) {
            return;
        }
        SimulateAccount account = new SimulateAccount();
        account.setAid(getIntent().getStringExtra(EXTRA_AID));
        account.setName(name);
        // commitNow adds both fragments at once, so onOrderPlaced can find the records fragment as
        // soon as onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.simulate_order_container, SimulateOrderFragment.newInstance(account,
                        getIntent().getStringExtra(EXTRA_DIRECTION), getIntent().getStringExtra(EXTRA_SYMBOL)))
                .add(R.id.simulate_records_container, SimulateRecordFragment.newInstance(account))
                .commitNow();
    }

    @Override
    public void onOrderPlaced(String action) {
        SimulateRecordFragment records = (SimulateRecordFragment) getSupportFragmentManager()
                .findFragmentById(R.id.simulate_records_container);
        // Null when no fragment sits in that container, in which case there is nothing to refresh.
        if (records != null) {
            records.refresh();
        }
    }
}
