package com.sollenex.gear.common.js;

import android.net.Uri;

/**
 * Serves a module's pages from the debug server: "/mod/view?q" loads
 * "&lt;server&gt;/mod/view.html?q".
 */
public class ModViewProcessor implements UrlInterceptor {
    private final String modName;

    public ModViewProcessor(String modName) {
        this.modName = modName;
    }

    @Override
    public boolean hasView2(String viewName) {
        // The debug server is asked for every page.
        return true;
    }

    @Override
    public void display2(JsWebHost webHost, String urlPath) {
        Uri uri = Uri.parse(urlPath);
        String query = uri.getEncodedQuery();
        webHost.loadUrl3(String.format("%s/%s/%s.html%s", AppContext.getInstance().getDebugServer(),
                modName, uri.getLastPathSegment(), query == null ? "" : "?" + query));
    }

    @Override
    public String getModPath() {
        return AppContext.getInstance().getDebugServer() + "/" + modName;
    }
}
