package com.sollenex.stockbase.privilege;

import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.stock.TradeStatusChecker;

/**
 * The signed-in user's quote privileges, as the account lists them, for the quote code.
 */
public class UserPrivilegeManager implements TradeStatusChecker {

    private static final UserPrivilegeManager INSTANCE = new UserPrivilegeManager();

    private UserPrivilegeManager() {
    }

    public static UserPrivilegeManager instance() {
        return INSTANCE;
    }

    /**
     * Whether the user has real-time quotes.
     */
    @Override
    public boolean isReady() {
        return AccountManager.getInstance().hasRealtimeQuotes();
    }

    /**
     * Whether quotes of this stock type may be shown in real time for the user.
     */
    @Override
    public boolean supportsType(int type) {
        return AccountManager.getInstance().hasPrivilegeForType(type);
    }
}
