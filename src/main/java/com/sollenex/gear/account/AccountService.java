package com.sollenex.gear.account;

import com.rensara.framework.state.StateManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.gear.common.account.Account;

/**
 * The account as the router hands it out under the name "Account" (see the manifest).
 */
public class AccountService implements Account {

    /**
     * Null while nobody is signed in.
     */
    @Override
    public Long getUserId() {
        AccountManager accounts = AccountManager.getInstance();
        return accounts.isLoggedIn() ? accounts.getUid() : null;
    }

    /**
     * Opens the sign-in screen over the top activity.
     */
    @Override
    public void login() {
        LoginRouter.startLogin(StateManager.getTopActivity(), true);
    }

    @Override
    public void logout() {
        AccountManager.getInstance().logout();
        LoginRouter.getInstance().notifyLoginChanged();
    }
}
