/*
 * Keeps one process-wide registry of web page sessions, keyed by URL, and forwards setup calls to
 * whichever session was created most recently. createSession builds a session, stores it and makes
 * its key current. Every setter, register and dispatch method then looks up the current session
 * and does nothing if none exists for that key. Callers must therefore call createSession before
 * adding handlers, presenter or view provider. The web fragment later reads that same current
 * session through getSession when it is constructed.
 */
package com.sollenex.gear.common.js;

import android.support.v4.util.ArrayMap;

public final class JsBridgeManager {

    /**
     * Sessions by key; a second createSession with the same key replaces the earlier session in
     * this map.
     */
    private final ArrayMap<String, WebPageSession> sessions = new ArrayMap<>();
    /**
     * Key that every forwarding method acts on; until the first createSession it is null, so
     * lookups find nothing and those methods are no-ops.
     */
    private String currentKey;

    private JsBridgeManager() {
    }

    /**
     * The holder class is initialized only on first call, so the singleton is created lazily and
     * JVM class initialization guards its construction.
     */
    public static JsBridgeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The key doubles as the session URL, which the web fragment later loads as its start page.
     */
    public void createSession(String key) {
        WebPageSession session = new WebPageSession();
        session.setUrl(key);
        currentKey = key;
        sessions.put(key, session);
    }

    public String getCurrentKey() {
        return currentKey;
    }

    private WebPageSession currentSession() {
        return sessions.get(currentKey);
    }

    public void setFallbackHandler(JsFallbackHandler handler) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.setFallbackHandler(handler);
    }

    public void setInterceptor(UrlInterceptor interceptor) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.setInterceptor(interceptor);
    }

    public void registerHandler(String key, JsHandler handler) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.registerHandler(key, handler);
    }

    public void unregisterHandler(String key) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.unregisterHandler(key);
    }

    public void sendBytes(byte[] data) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.setData(data);
    }

    public void dispatchEvent(H5Event event) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.dispatchEvent(event);
    }

    public void setPresenter(WebViewPresenter presenter) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.setPresenter(presenter);
    }

    public void setViewProvider(WebPageLayout provider) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.setViewProvider(provider);
    }

    /**
     * Throws only when a current session exists but has no view provider; with no session it
     * returns quietly.
     */
    public void checkViewProvider() {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        if (pageSession.getViewProvider() == null) {
            throw new IllegalArgumentException("you must supply a WebViewContainerProvider");
        }
    }

    public void dispatchMessage(JsMessage message) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.dispatchMessage(message);
    }

    public void setEnabled(boolean enable) {
        WebPageSession pageSession = currentSession();
        if (pageSession == null) {
            return;
        }

        pageSession.setEnabled(enable);
    }

    /**
     * Public form of currentSession; the web fragment's constructor calls it, so createSession
     * must already have run.
     */
    public WebPageSession getSession() {
        return sessions.get(currentKey);
    }

    private static class InstanceHolder {
        private static final JsBridgeManager INSTANCE = new JsBridgeManager();
    }

}
