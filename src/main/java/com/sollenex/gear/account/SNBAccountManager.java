package com.sollenex.gear.account;

/**
 * The signed-in account as the app's start and its analytics read it.
 */
public class SNBAccountManager {

    private static final SNBAccountManager INSTANCE = new SNBAccountManager();

    private SNBAccountManager() {
    }

    public static SNBAccountManager getInstance() {
        return INSTANCE;
    }

    public long getUserId() {
        return AccountManager.getInstance().getUid();
    }

    public long getCurrentUserId() {
        return getUserId();
    }

    public String getAccessToken() {
        return AccountManager.getInstance().getAccessToken();
    }

    public boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /** Whether no one is signed in. */
    public boolean isAnonymous() {
        return AccountManager.getInstance().isAnonymous();
    }

    /**
     * Whether this device can sign in without asking the user: a session token exists for it.
     */
    public boolean canLoginInApp() {
        String token = com.sollenex.android.foundation.FoundationManager.getInstance().getSessionToken();
        return token != null && !token.isEmpty();
    }
}
