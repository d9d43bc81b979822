package com.sollenex.temp.stock;

/**
 * The holder of a stock's broker data, as the app hands it to the quote code.
 */
public interface BrokerSource {
}
