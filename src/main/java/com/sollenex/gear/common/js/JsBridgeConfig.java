package com.sollenex.gear.common.js;

import android.app.Application;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Settings of the web pages: whether pages come from the debug server, which hosts stand for
 * which local domains, and where the pages kept on the device are
 * (root/&lt;encoded domain&gt;/&lt;module&gt;/).
 */
public final class JsBridgeConfig {

    private static final JsBridgeConfig INSTANCE = new JsBridgeConfig();

    private final ArrayMap<String, String> domainMap = new ArrayMap<>();
    private volatile boolean enabled;
    private OfflineManager offlineManager;
    private ViewRouter viewRouter;

    private JsBridgeConfig() {
    }

    public static JsBridgeConfig getInstance() {
        return INSTANCE;
    }

    /** Whether every module page is loaded from the debug server. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Hosts (exact) mapped to the local domain whose modules serve them. */
    public ArrayMap<String, String> getDomainMap() {
        return domainMap;
    }

    public synchronized OfflineManager getOfflineManager() {
        if (offlineManager == null) {
            offlineManager = new OfflineManager(defaultRoot());
        }
        return offlineManager;
    }

    /** Finds the local or debug page for an address; the module folders are read once. */
    public synchronized ViewRouter getViewRouter() {
        if (viewRouter == null) {
            viewRouter = new ViewRouter(getOfflineManager().getRootPath());
        }
        return viewRouter;
    }

    private static String defaultRoot() {
        Application app = com.rensara.framework.AppContext.current();
        return app == null ? "" : new File(app.getFilesDir(), "h5").getPath();
    }

    /** The folders of the pages kept on the device. */
    public static class OfflineManager {
        private final String rootPath;

        public OfflineManager(String rootPath) {
            this.rootPath = rootPath;
        }

        public String getRootPath() {
            return rootPath;
        }

        /** The module folder an address belongs to: its host, then its first path segment. */
        public OfflinePackage getPackage(String url) {
            Uri uri = Uri.parse(url == null ? "" : url);
            String host = uri.getHost() == null ? "" : uri.getHost();
            List<String> segments = uri.getPathSegments();
            String module = segments == null || segments.isEmpty() ? "" : segments.get(0);
            try {
                host = URLEncoder.encode(host, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
            }
            return new OfflinePackage(rootPath + "/" + host + "/" + module);
        }
    }

    public static class OfflinePackage {
        private final String localPath;

        OfflinePackage(String localPath) {
            this.localPath = localPath;
        }

        public String getLocalPath() {
            return localPath;
        }
    }
}
