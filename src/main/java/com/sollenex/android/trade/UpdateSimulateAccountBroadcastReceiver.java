/*
 * Refreshes the list of simulated trading accounts when it receives the update broadcast. It saves
 * the fetched list through TradeHelper2 and pushes it to the RxEventBus subject. The stored
 * request handle stops a new fetch while a previous one is still running.
 */
package com.sollenex.android.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

public class UpdateSimulateAccountBroadcastReceiver extends BroadcastReceiver implements AliveCheck {

    private HttpRequest accountRequest = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The in-flight check and the replacement of accountRequest happen under the receiver's
        // own lock, so two broadcasts on this instance cannot both start a request.
        synchronized (this) {

            if (action.equals("com.sollenex.android.action.updateSimulateAccountList")) {

                // a request that is still running is not started again
                if (accountRequest != null && !accountRequest.isFinished()) {
                    return;
                }

                // The returned handle is kept so the next broadcast can test isFinished.
                accountRequest = ApiManager.peekInstance().getHttpClient().getSimulateAccounts(new ClientCallback<List<SimulateAccount>>(this) {

                    @Override
                    public void onError(SNBFClientException e) {
                        // On error only a toast is shown; the saved accounts and the subject keep
                        // their previous values.
                        ToastUtils.showError(e);
                    }

                    @Override
                    public void onResponse(List<SimulateAccount> simulateTradeAccount) {
                        TradeHelper2.saveSimulateAccounts(simulateTradeAccount);
                        RxEventBus.simulateAccountListSubject.onNext(simulateTradeAccount);
                    }
                });
            }
        }
    }

    @Override
    public boolean isAlive() {
        return true;
    }
}
