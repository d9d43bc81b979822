package com.sollenex.market.level;

import com.sollenex.gear.account.AccountManager;

/**
 * The signed-in user's quote level, from the account's privileges.
 */
public class QuoteLevelManager {

    private static final QuoteLevelManager INSTANCE = new QuoteLevelManager();

    public static QuoteLevelManager getInstance() {
        return INSTANCE;
    }

    /** Whether offers of faster HK quotes are kept from the user: he has real-time HK quotes. */
    public boolean isBlocked() {
        return AccountManager.getInstance().hasHkQuotePermission();
    }
}
