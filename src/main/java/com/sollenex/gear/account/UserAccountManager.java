package com.sollenex.gear.account;

/**
 * The user side of the account: whether a sign-in is needed and who is signed in.
 */
public class UserAccountManager {

    private static final UserAccountManager INSTANCE = new UserAccountManager();

    private UserAccountManager() {
    }

    public static UserAccountManager getInstance() {
        return INSTANCE;
    }

    public boolean needsLogin() {
        return !AccountManager.getInstance().isLoggedIn();
    }

    public boolean isGuest() {
        return !AccountManager.getInstance().isLoggedIn();
    }

    public long getUid() {
        return AccountManager.getInstance().getUid();
    }
}
