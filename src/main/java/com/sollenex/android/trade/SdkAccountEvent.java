package com.sollenex.android.trade;

import com.sollenex.android.trade.model.TradeAccount;

/**
 * Posted on the event bus when the user picks a broker account that trades through the broker's
 * own SDK; the host screen opens that broker's trade page.
 */
public class SdkAccountEvent {

    private final TradeAccount account;
    private final boolean sell;

    public SdkAccountEvent(TradeAccount account, boolean sell) {
        this.account = account;
        this.sell = sell;
    }

    public TradeAccount getAccount() {
        return account;
    }

    public boolean isSell() {
        return sell;
    }
}
