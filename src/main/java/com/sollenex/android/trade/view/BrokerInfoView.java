package com.sollenex.android.trade.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The account line of the order panel: the broker and account number the order goes to. When
 * selectable and the user has more than one account for the stock, a tap lists them; the one
 * picked becomes current and the listener is told.
 */
public class BrokerInfoView extends LinearLayout {

    private final TextView nameView;
    private final TextView switchView;
    private final List<TradeAccount> accounts = new ArrayList<>();
    private TradeAccount current;
    private boolean selectable = true;
    private PopupWindow popup;
    private OnAccountChangedListener listener;

    public BrokerInfoView(Context context) {
        this(context, null);
    }

    public BrokerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(nameView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        switchView = new TextView(context);
        switchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        switchView.setText(R.string.trade_switch_account);
        addView(switchView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccounts();
            }
        });
        update();
    }

    public void setOnAccountChangedListener(OnAccountChangedListener listener) {
        this.listener = listener;
    }

    /** The current account (null for none) and the accounts the user may pick from. */
    public void setAccounts(TradeAccount current, List<TradeAccount> accounts) {
        this.current = current;
        this.accounts.clear();
        if (accounts != null) {
            this.accounts.addAll(accounts);
        }
        update();
    }

    /** While an order's result shows, the account can't be changed. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable && popup != null) {
            popup.dismiss();
        }
        update();
    }

    public TradeAccount getCurrentAccount() {
        return current;
    }

    private void update() {
        nameView.setText(current == null ? getContext().getString(R.string.trade_no_account) : describe(current));
        switchView.setVisibility(selectable && accounts.size() > 1 ? VISIBLE : GONE);
    }

    private static String describe(TradeAccount account) {
        String broker = account.getTradeBroker() != null && !TextUtils.isEmpty(account.getTradeBroker().getTraderName())
                ? account.getTradeBroker().getTraderName() : account.getTid();
        return TextUtils.isEmpty(account.getRealAccountId()) ? broker : broker + " " + account.getRealAccountId();
    }

    private void showAccounts() {
        if (!selectable || accounts.size() < 2) {
            return;
        }
        LinearLayout list = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_order_select_menu, null);
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        for (final TradeAccount account : accounts) {
            TextView item = new TextView(getContext());
            item.setText(describe(account));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    selectAccount(account);
                }
            });
            list.addView(item);
        }
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(this);
    }

    /** Makes the account current and tells the listener, as a pick from the list does. */
    public void selectAccount(TradeAccount account) {
        if (!selectable) {
            return;
        }
        // An SDK account trades elsewhere, so the line keeps showing the account in use.
        if (!account.isSDKAccount()) {
            current = account;
            update();
        }
        if (listener != null) {
            listener.onAccountChanged(account);
        }
    }

    public interface OnAccountChangedListener {
        void onAccountChanged(TradeAccount account);
    }
}
