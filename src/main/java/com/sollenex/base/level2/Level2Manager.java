package com.sollenex.base.level2;

/**
 * Level-2 market data (ten-level order book, tick by tick) is a paid service bound to a main
 * device; this client holds no such subscription, so level 2 is neither enabled nor active nor
 * offered, and the order book shows its five levels.
 */
public class Level2Manager {

    private static final Level2Manager INSTANCE = new Level2Manager();

    public static Level2Manager getInstance() {
        return INSTANCE;
    }

    /** Whether this device is the account's level-2 device: no subscription, so no. */
    public boolean isLevel2Enabled() {
        return false;
    }

    /** Whether level 2 is switched on for the user: not without a subscription. */
    public boolean isLevel2Active() {
        return false;
    }

    /** Whether level-2 data is offered for the stock type: not without a subscription. */
    public boolean isLevel2Supported(int stockType) {
        return false;
    }
}
