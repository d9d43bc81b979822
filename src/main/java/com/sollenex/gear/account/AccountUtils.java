package com.sollenex.gear.account;

/**
 * Static helpers on the signed-in account.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    public static long getCurrentUserId() {
        return AccountManager.getInstance().getUid();
    }
}
