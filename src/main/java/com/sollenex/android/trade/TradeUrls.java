package com.sollenex.android.trade;

import com.sollenex.android.base.UrlBuilder;

/**
 * Addresses of the trade pages, on the web host of the chosen environment.
 */
public final class TradeUrls {

    private TradeUrls() {
    }

    /** Every trade page's address starts with this. */
    public static String getBaseUrl() {
        return UrlBuilder.buildUrl("/trade");
    }
}
