package com.sollenex.android.base;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Web addresses of the app's own pages: a path such as "/S/SH600000" becomes an address on the web
 * host of the chosen environment (setBaseUrl; by default the production host the network client
 * lists first for pages).
 */
public class UrlBuilder {

    private static String baseUrl = "https://app.example";

    public static void setBaseUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * An address with a scheme stays as it is; a path goes on the base address; null gives "".
     */
    public static String buildUrl(String path) {
        if (path == null) {
            return "";
        }
        if (Uri.parse(path).getScheme() != null) {
            return path;
        }
        return baseUrl + (path.startsWith("/") ? path : "/" + path);
    }

    public static String getFullUrl(String path) {
        return buildUrl(path);
    }

    public static String build(String path) {
        return buildUrl(path);
    }

    /**
     * Whether the address is a web address (http or https, any host).
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Whether the address is on the base host or one of its subdomains.
     */
    public static boolean isInternalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(baseUrl).getHost();
        return host != null && baseHost != null && (host.equals(baseHost) || host.endsWith("." + baseHost));
    }

    /**
     * Whether UrlRouter may map the address to a native screen: the app's own pages and the
     * in-app scheme.
     */
    public static boolean isRoutable(String url) {
        return isInternalUrl(url) || (url != null && url.startsWith("sollenex://"));
    }
}
