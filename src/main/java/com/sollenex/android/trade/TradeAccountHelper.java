package com.sollenex.android.trade;

import android.content.Context;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.List;

/**
 * The stored broker accounts and their binding state as the server reports it.
 */
public class TradeAccountHelper {

    private TradeAccountHelper() {
    }

    public static List<TradeAccount> getAccounts() {
        return TradeHelper2.getAccounts();
    }

    /**
     * Asks the server for the account's binding state and stores it with the account.
     */
    public static void syncAccount(String tid, final String aid, Context context) {
        ApiManager.getHttpClient().getTradeStatus(tid, aid, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                TradeAccount account = TradeHelper2.getTradeAccount(aid);
                if (account != null && result != null && result.has("bond_status")) {
                    account.setBondStatus(result.get("bond_status").getAsString());
                    TradeHelper2.applyTradeAccount(account);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
            }
        });
    }
}
