package com.sollenex.gear.common.js;

/**
 * Serves a page's address from somewhere other than the network address itself: a module's local
 * files or a debug server.
 */
public interface UrlInterceptor {

    /** Whether the module has the page file (e.g. "index.html"). */
    boolean hasView2(String viewName);

    /** Loads the page for the address into the host. */
    void display2(JsWebHost webHost, String urlPath);

    /** Where the module's files are. */
    String getModPath();

    /** The page opens through this interceptor: it loads the address its own way. */
    default void intercept(JsWebHost webHost, String url) {
        display2(webHost, url);
    }
}
