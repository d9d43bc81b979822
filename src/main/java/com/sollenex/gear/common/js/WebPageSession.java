package com.sollenex.gear.common.js;

import android.support.v4.util.ArrayMap;

import java.nio.charset.Charset;

/**
 * One web page's state while it is open: its address, its presenter and views, the JS handlers it
 * answers (the app-wide ones from {@link JsBridgeRegistry} plus its own), and what the page has
 * offered to share.
 */
public class WebPageSession {

    private String url;
    private WebViewPresenter presenter;
    private WebPageLayout viewProvider;
    private JsFallbackHandler fallbackHandler;
    private UrlInterceptor interceptor;
    private SnowballWebViewActivity webViewActivity;
    private final ArrayMap<String, JsHandler> handlers = new ArrayMap<>();
    private byte[] data;
    private JsMessage shareInfo;
    private String userAgentSuffix;
    private boolean backToHome;
    private boolean enabled = true;

    public WebPageSession() {
        handlers.putAll(JsBridgeRegistry.getHandlers());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public WebViewPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(WebViewPresenter presenter) {
        this.presenter = presenter;
    }

    public WebPageLayout getViewProvider() {
        return viewProvider;
    }

    public void setViewProvider(WebPageLayout viewProvider) {
        this.viewProvider = viewProvider;
    }

    public JsFallbackHandler getFallbackHandler() {
        return fallbackHandler;
    }

    public void setFallbackHandler(JsFallbackHandler fallbackHandler) {
        this.fallbackHandler = fallbackHandler;
    }

    public UrlInterceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(UrlInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public SnowballWebViewActivity getWebViewActivity() {
        return webViewActivity;
    }

    public void setWebViewActivity(SnowballWebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    public void registerHandler(String key, JsHandler handler) {
        handlers.put(key, handler);
    }

    public void unregisterHandler(String key) {
        handlers.remove(key);
    }

    /**
     * The page's handlers by name; none while the bridge is switched off. The map is the live one,
     * so handlers registered later are found too.
     */
    public ArrayMap<String, JsHandler> getHandlers() {
        return enabled ? handlers : new ArrayMap<String, JsHandler>();
    }

    /**
     * Handlers of the partner domains, registered as "domain_name"; they share the page's map.
     */
    public ArrayMap<String, JsHandler> getDomainHandlers() {
        return getHandlers();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** HTML to show instead of loading the address (the address is then its base). */
    public void setData(byte[] data) {
        this.data = data;
    }

    public String getData() {
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }

    public void dispatchEvent(H5Event event) {
        if (presenter != null) {
            presenter.onH5Event(event);
        }
    }

    /** The page offers this message to share; the share button appears for it. */
    public void dispatchMessage(JsMessage message) {
        shareInfo = message;
    }

    public JsMessage getShareInfo() {
        return shareInfo;
    }

    public String getUserAgentSuffix() {
        return userAgentSuffix;
    }

    public void setUserAgentSuffix(String userAgentSuffix) {
        this.userAgentSuffix = userAgentSuffix;
    }

    /** Whether leaving the page should land on the main screen (the page opened the app). */
    public boolean shouldBackToHome() {
        return backToHome;
    }

    public void setBackToHome(boolean backToHome) {
        this.backToHome = backToHome;
    }

    /** Drops what holds the page's screen once the page has closed. */
    public void release() {
        presenter = null;
        viewProvider = null;
        webViewActivity = null;
        fallbackHandler = null;
        interceptor = null;
        handlers.clear();
        data = null;
    }
}
