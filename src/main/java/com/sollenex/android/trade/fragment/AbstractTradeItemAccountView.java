/*
 * Abstract FrameLayout item view bound to one TradeAccount that also takes the AliveCheck and
 * ItemView roles, leaving to subclasses how the account's data is shown, refreshed and cleared,
 * and how a broker-choice click is wired.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.common.widget.item.ItemView;
import com.sollenex.android.trade.model.TradeAccount;

public abstract class AbstractTradeItemAccountView extends FrameLayout implements AliveCheck, ItemView {
    public AbstractTradeItemAccountView(@NonNull Context context) {
        super(context);
    }

    public abstract void refreshData();

    public abstract void setAccount(TradeAccount tradeAccount);

    public abstract void clearData();

    public abstract void setChooseBrokerClickListener(View.OnClickListener onClickListener);

    public abstract TradeAccount getAccount();
}
