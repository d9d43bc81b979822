/*
 * Shows, in a dialog, one TradeHistoryFragment for each account that TradeHelper2 returns for the
 * stock given to newInstance, each in its own FrameLayout slot added to a list. On first creation
 * it gives every slot a generated view id, adds the slots, and commits one child transaction that
 * adds all the list fragments. The ids are kept in slotIds and saved with the instance state.
 * After recreation it only rebuilds empty slots with the saved ids, so the child fragment manager
 * can put its restored fragments back into containers whose ids match. An empty notice shows when
 * there are no accounts.
 */
package com.sollenex.android.common.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.TradeHistoryFragment;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.List;

/**
 * The orders of each trade account that can trade one stock, one list an account headed by its
 * broker, in a dialog over the stock page.
 */
public class TradeHistoryDialogFragment extends DialogFragment {

    private static final String ARG_INFO = "arg_tradable_info";
    private static final String STATE_SLOT_IDS = "state_slot_ids";

    private int[] slotIds;

    public static TradeHistoryDialogFragment newInstance(TradableStockInfo info) {
        TradeHistoryDialogFragment fragment = new TradeHistoryDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_trade_history, container, false);
        // info is null when there are no arguments or nothing is stored under ARG_INFO; the title
        // then keeps the layout's own text.
        TradableStockInfo info = getArguments() == null ? null : (TradableStockInfo) getArguments().getParcelable(ARG_INFO);
        TextView title = (TextView) root.findViewById(R.id.trade_history_title);
        if (info != null && info.getStock() != null && info.getStock().name != null) {
            title.setText(getString(R.string.trade_history_title_of, info.getStock().name));
        }
        root.findViewById(R.id.trade_history_close).setOnClickListener(v -> dismissAllowingStateLoss());

        LinearLayout lists = (LinearLayout) root.findViewById(R.id.trade_history_lists);
        // A null info gives null accounts. That shows the empty notice and, on first creation,
        // adds no slots.
        List<TradeAccount> accounts = info == null ? null : TradeHelper2.getBrokerAccounts(info);
        root.findViewById(R.id.trade_history_empty)
                .setVisibility(accounts == null || accounts.isEmpty() ? View.VISIBLE : View.GONE);
        // On recreation no fragments are added here, because the child fragment manager restores
        // them into views by id. The slots must therefore reuse the saved ids.
        if (savedInstanceState != null) {
            slotIds = savedInstanceState.getIntArray(STATE_SLOT_IDS);
            if (slotIds != null) {
                for (int slotId : slotIds) {
                    FrameLayout slot = new FrameLayout(inflater.getContext());
                    slot.setId(slotId);
                    lists.addView(slot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } else if (accounts != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            slotIds = new int[accounts.size()];
            int i = 0;
            for (TradeAccount account : accounts) {
                FrameLayout slot = new FrameLayout(inflater.getContext());
                // generateViewId gives an id no other generated view has, so the transaction can
                // target this slot alone. The id is recorded so the slot can be rebuilt with it.
                slot.setId(View.generateViewId());
                slotIds[i++] = slot.getId();
                lists.addView(slot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                transaction.add(slot.getId(), new TradeHistoryFragment.Builder(account, true, false).build());
            }
            // One transaction adds every account's list. commitAllowingStateLoss does not throw if
            // the state was already saved.
            transaction.commitAllowingStateLoss();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // slotIds stays null when no slots were made. The null array is saved, getIntArray then
        // returns null, and recreation builds no slots.
        outState.putIntArray(STATE_SLOT_IDS, slotIds);
    }
}
