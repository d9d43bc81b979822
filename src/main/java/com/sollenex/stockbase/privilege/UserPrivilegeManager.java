package com.sollenex.stockbase.privilege;

import com.sollenex.common.StockTypeUtils;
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
     * Whether the order book of this stock type is shown: the A-share five levels for everyone,
     * HK and US books with the user's privilege for the type.
     */
    @Override
    public boolean supportsType(int type) {
        return StockTypeUtils.isCnType(type) || AccountManager.getInstance().hasPrivilegeForType(type);
    }
}
