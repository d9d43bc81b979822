package com.sollenex.gear.common.js;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app-wide JS handlers: modules register theirs by name, and each web page's session gets
 * them all when the page opens ({@link #getHandlers}).
 */
public final class JsBridgeRegistry {

    private static final Map<String, JsHandler> handlers = Collections.synchronizedMap(new LinkedHashMap<String, JsHandler>());

    private static volatile boolean initialized;

    private JsBridgeRegistry() {
    }

    /**
     * Opens the registry at start, empty; handlers registered before are dropped.
     */
    public static void init() {
        handlers.clear();
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * A later handler of the same name replaces the earlier one.
     */
    public static void register(String name, JsHandler handler) {
        handlers.put(name, handler);
    }

    public static void unregister(String name) {
        handlers.remove(name);
    }

    public static JsHandler get(String name) {
        return handlers.get(name);
    }

    /**
     * A copy of the registered handlers in the order they came, for a page session to take.
     */
    public static Map<String, JsHandler> getHandlers() {
        synchronized (handlers) {
            return new LinkedHashMap<>(handlers);
        }
    }
}
