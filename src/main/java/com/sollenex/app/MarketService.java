package com.sollenex.app;

/**
 * Market hours as the quote code asks for them.
 */
public interface MarketService {

    /**
     * Whether the market of the stock type is in its trading session now.
     */
    boolean isTradingTime(int stockType);
}
