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

    /**
     * The user's levels as the account tells them: HK level 2 held, else claimable once a phone
     * is bound.
     */
    public QuoteLevelInfo getUserInfo() {
        QuoteLevelInfo info = new QuoteLevelInfo();
        AccountManager account = AccountManager.getInstance();
        if (account.hasHkLv2()) {
            info.hkLv2.status = 1;
        } else if (account.getAccountInfo() == null || !account.getAccountInfo().hasBoundPhone()) {
            info.hkLv2.status = -1;
        }
        return info;
    }
}
