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

    /** The trade page with the query (such as "snb_from=orderlite&group=trade") appended. */
    public static String buildUrl(String query) {
        return withQuery(getBaseUrl(), query);
    }

    /** The page where the user opens a securities account, with the query appended. */
    public static String openAccountUrl(String query) {
        return withQuery(getBaseUrl() + "/open_account", query);
    }

    public static String buildOpenAccountUrl(String query) {
        return openAccountUrl(query);
    }

    private static String withQuery(String url, String query) {
        if (query == null || query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
