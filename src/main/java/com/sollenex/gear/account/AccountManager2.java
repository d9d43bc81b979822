package com.sollenex.gear.account;

/**
 * Static access to the signed-in user's id.
 */
public final class AccountManager2 {

    private AccountManager2() {
    }

    /**
     * The user id, 0 when nobody is signed in.
     */
    public static Long getUid() {
        return AccountManager.getInstance().getUid();
    }

    public static long getUserId() {
        return AccountManager.getInstance().getUid();
    }
}
