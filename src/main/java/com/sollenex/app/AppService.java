package com.sollenex.app;

/**
 * The app module as screens and quote code see it; found as the router service "App".
 */
public interface AppService {

    /**
     * Makes sure the app's start-up ran, also when a screen is the first thing a new process starts.
     */
    void ensureInitialized();

    /**
     * Whether a screen of the app is in the foreground.
     */
    boolean isActive();

    MarketService getMarketService();

    QuoteApi getQuoteApi();

    /**
     * Runs the task on the main thread.
     */
    void post(Runnable task);

    /**
     * Reads Hong Kong broker queues, from the quote API and from the push channel.
     */
    com.sollenex.temp.stock.BrokerParser getBrokerParser();
}
