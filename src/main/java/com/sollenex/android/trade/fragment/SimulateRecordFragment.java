/*
 * Shows a simulated account's records, or its positions, as plain text rows. newInstance stores
 * the account's aid and name as arguments. onViewCreated rebuilds a SimulateAccount from them,
 * hands it and this view to a HistoryPresenter and calls refresh. The presenter answers through
 * the view callbacks, each of which clears and refills the rows and sets the empty text. refresh
 * works only after onViewCreated has made the presenter.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.trade.contract.SimulateHoldingContract;
import com.sollenex.android.trade.live.HistoryPresenter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.SimulateRecordResult;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/** The trade records of one simulated account, by month, newest month first ({@link HistoryPresenter}). */
public class SimulateRecordFragment extends BaseFragment implements SimulateHoldingContract.SimulateHoldingView {

    private SimulateHoldingContract.SimulateHoldingPresenter presenter;
    private LinearLayout rows;
    private TextView emptyView;

    /**
     * The account must be non-null; only its aid and name travel, under SimulateOrderFragment's
     * keys.
     */
    public static SimulateRecordFragment newInstance(SimulateAccount account) {
        SimulateRecordFragment fragment = new SimulateRecordFragment();
        Bundle args = new Bundle();
        args.putString(SimulateOrderFragment.ARG_AID, account.getAid());
        args.putString(SimulateOrderFragment.ARG_NAME, account.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(R.string.trade_simulate_records);
        layout.addView(title);
        emptyView = new TextView(getContext());
        emptyView.setText(R.string.trade_simulate_records_empty);
        layout.addView(emptyView);
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        layout.addView(rows);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimulateAccount account = new SimulateAccount();
        account.setAid(getArguments().getString(SimulateOrderFragment.ARG_AID));
        account.setName(getArguments().getString(SimulateOrderFragment.ARG_NAME));
        presenter = new HistoryPresenter(this, account);
        refresh();
    }

    /** Loads the account's records of every month again. */
    public void refresh() {
        // Results arrive later through the view callbacks, not as a return value.
        presenter.onSearchKeyword("");
    }

    @Override
    public void setLoading(boolean loading) {
        // Only the end of loading is handled, and it only ever shows the empty text; hiding it is
        // left to the show callbacks.
        if (!loading) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPositions(ArrayList<SimulatePosition> data) {
        // Expects a non-null list; the empty text shows exactly when the list is empty.
        rows.removeAllViews();
        for (SimulatePosition position : data) {
            addRow(position.getName() + " " + position.getSymbol() + " " + position.getShares());
        }
        emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Each month that has records, then its records: direction, stock, price and shares. */
    @Override
    public void showRecordResult(SimulateRecordResult data, String filter) {
        rows.removeAllViews();
        if (data != null) {
            for (String month : data.getDateList()) {
                List<SimulateTransaction> list = data.getTransactionMap().get(month);
                // A month missing from the map is tried once more, with its text converted between
                // the patterns yyyy-MM and yyyy年MM月.
                if (list == null) {
                    // Without the account's open date the months stay as the server named them.
                    list = data.getTransactionMap().get(DateUtils.convertFormat(month, "yyyy-MM", "yyyy年MM月"));
                }
                // A month without transactions under either key gets no heading row.
                if (list == null || list.isEmpty()) {
                    continue;
                }
                addRow(month);
                for (SimulateTransaction t : list) {
                    // Only an action of exactly SELL gets the sell label; any other value, null
                    // included, shows as a buy. A null name leaves the symbol alone, so a row
                    // reads: label, then the symbol or the name and symbol, then price x shares.
                    addRow(getString("SELL".equals(t.getAction()) ? R.string.trade_simulate_sell : R.string.trade_simulate_buy)
                            + " " + (t.getName() == null ? t.getSymbol() : t.getName() + " " + t.getSymbol())
                            + " " + t.getPrice() + " x " + t.getShares());
                }
            }
        }
        // Counting rows covers null data and fully skipped months alike: nothing was added, so the
        // empty text shows.
        emptyView.setVisibility(rows.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void addRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        rows.addView(row);
    }
}
