package com.sollenex.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollenex.android.base.UrlBuilder;

import java.util.List;

/**
 * Maps addresses of the app's pages to its native screens:
 * - "/S/{symbol}": the stock's detail screen;
 * - "/{userId}/{statusId}" (two numbers): the post's detail screen;
 * - an address of a PDF document (".pdf"): the PDF viewer;
 * - in-app links (PREFIX, innerPrefix) wrap an address, web-proxy links carry it in "url".
 * Any other http(s) address has no native screen; route() and open() show it in the web screen.
 * Screens are named by class, so the router needs none of them to be built with it.
 */
public class UrlRouter {

    /** An in-app link: the address follows the prefix. */
    public static final String PREFIX = "sollenex://open/";
    /** The web host of the app's own pages (UrlBuilder's default). */
    public static final String BASE_URL = "https://app.example";
    /** A link that a web page opens inside the app: the address follows the prefix. */
    public static final String innerPrefix = "sollenex://inner/";
    /** A proxied link: the address is in the "url" query parameter. */
    public static final String webProxyPrefix = "sollenex://proxy?";

    static final String STOCK_SCREEN = "com.sollenex.android.stock.StockDetailActivity";
    static final String STATUS_SCREEN = "com.sollenex.android.community.StatusDetailActivity";
    static final String PDF_SCREEN = "com.sollenex.android.common.pdf.PDFViewerActivity";
    static final String WEB_SCREEN = "com.sollenex.android.base.h5.H5Activity";

    /** Paths of pages that only a logged-in user can use. */
    private static final String[] LOGIN_PATHS = {"/setting", "/account", "/broker", "/p/cube", "/user/"};

    /**
     * Opens the native screen for the address, else an http(s) address in the web screen; false
     * when neither takes it (or the address is empty).
     */
    public static boolean route(String url, Context context) {
        Intent intent = resolve(url, context);
        if (intent == null && !TextUtils.isEmpty(url) && UrlBuilder.isHttpUrl(unwrap(url))) {
            intent = new Intent().setClassName(context, WEB_SCREEN).putExtra("extra_url", unwrap(url));
        }
        if (intent == null) {
            return false;
        }
        start(context, intent);
        return true;
    }

    /**
     * The native screen for the address, else the web screen; nothing for an empty address.
     */
    public static void open(String url, Context context) {
        if (TextUtils.isEmpty(url) || route(url, context)) {
            return;
        }
        Intent intent = new Intent().setClassName(context, WEB_SCREEN);
        intent.putExtra("extra_url", unwrap(url));
        start(context, intent);
    }

    /** Opens the address as {@link #open} does. */
    public static void openUrl(String url, Context context) {
        open(url, context);
    }

    /**
     * Whether the page needs a logged-in user: a path of the app's own pages that starts with one
     * of the account paths.
     */
    public static boolean isLoginRequired(String url) {
        if (TextUtils.isEmpty(url) || !UrlBuilder.isInternalUrl(unwrap(url))) {
            return false;
        }
        String path = Uri.parse(unwrap(url)).getPath();
        if (path == null) {
            return false;
        }
        for (String loginPath : LOGIN_PATHS) {
            if (path.startsWith(loginPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The intent of the native screen for the address, or null when it has none.
     */
    public static Intent resolveIntent(String url, Context context) {
        return resolve(url, context);
    }

    /**
     * The intent of the native screen for the address, or null.
     */
    static Intent resolve(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String target = unwrap(url);
        Uri uri = Uri.parse(UrlBuilder.buildUrl(target));
        if (!UrlBuilder.isInternalUrl(uri.toString())) {
            return null;
        }
        if (uri.getPath() != null && uri.getPath().matches("^.*?\\.(pdf|PDF)$")) {
            return new Intent().setClassName(context, PDF_SCREEN).putExtra("extra_url", uri.toString());
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2 && "S".equals(segments.get(0)) && !segments.get(1).isEmpty()) {
            return new Intent().setClassName(context, STOCK_SCREEN)
                    .putExtra("extra_string_symbol", segments.get(1));
        }
        if (segments.size() == 2 && segments.get(0).matches("\\d+") && segments.get(1).matches("\\d{1,18}")) {
            return new Intent().setClassName(context, STATUS_SCREEN)
                    .putExtra("status_id", Long.parseLong(segments.get(1)));
        }
        return null;
    }

    /**
     * The address inside an in-app or proxied link; any other address as it is.
     */
    static String unwrap(String url) {
        if (url.startsWith(PREFIX)) {
            return url.substring(PREFIX.length());
        }
        if (url.startsWith(innerPrefix)) {
            return url.substring(innerPrefix.length());
        }
        if (url.startsWith(webProxyPrefix)) {
            String inner = Uri.parse(url).getQueryParameter("url");
            return inner == null ? url : inner;
        }
        return url;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
