package com.sollenex.android.base.util;

import com.sollenex.android.client.ClientCallback;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.model.AccountInfo2;

/**
 * Reloads the signed-in account's bindings from the server into the account manager.
 */
public class AccountSyncTask {

    public void execute() {
        AccountApi.getInstance().fetchAccountInfo(new ClientCallback<AccountInfo2>(null) {
            @Override
            public void onResponse(AccountInfo2 info) {
                AccountManager.getInstance().setAccount(info);
            }
        });
    }
}
