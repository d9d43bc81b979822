package com.sollenex.market.permission;

import com.sollenex.gear.account.AccountManager;

/**
 * Which markets' real-time quotes the signed-in user may see, from the account's privileges.
 */
public class MarketPermissionManager {

    private static final MarketPermissionManager INSTANCE = new MarketPermissionManager();

    public static MarketPermissionManager getInstance() {
        return INSTANCE;
    }

    /** Whether the user has real-time quotes of the markets that need a permission (HK). */
    public boolean hasPermission() {
        return AccountManager.getInstance().hasHkQuotePermission();
    }

    /** Whether the user has real-time quotes of this stock type. */
    public boolean hasPermission(int type) {
        return AccountManager.getInstance().getPermission(type) > 0;
    }
}
