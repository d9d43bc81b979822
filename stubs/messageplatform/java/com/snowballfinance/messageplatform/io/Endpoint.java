// Replacement for the message platform client library (not served): the push channel's endpoints.
package com.snowballfinance.messageplatform.io;

/**
 * What a request subscribes to and what a response carries.
 */
public enum Endpoint {
    QUOTE, PANKOU, BROKER_QUEUE, QUOTE_EXT, MARKET_STATUS
}
