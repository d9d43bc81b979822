/*
 * Routes a web URL to the UrlInterceptor that can show it. refresh2 scans a root directory in
 * which each subdirectory name, URL-decoded, is a domain and each entry inside it is a module, and
 * it keys one FileViewProcessor per domain and module. find2 accepts only URLs with exactly two
 * path segments, module then view. It returns a ModViewProcessor when the config is enabled, and a
 * HostModProcessor when the table is empty and that class can handle the pair. Otherwise it
 * returns the table entry, but only if that entry has the requested page.
 */
package com.sollenex.gear.common.js;

import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.rensara.framework.log.debug.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ViewRouter {
    private String rootPath;
    /**
     * Keyed by buildKey(domain, module) and rebuilt in full by refresh2.
     */
    private final ConcurrentHashMap<String, UrlInterceptor> processors = new ConcurrentHashMap<>();

    /**
     * Holds the decoded top-level directory names that resolveHost matches against URL hosts.
     */
    private final Set<String> domains = new HashSet<>();

    public ViewRouter(String path) {
        this.rootPath = path;
        refresh2();
    }

    public void refresh2() {
        // Both processors and domains are rebuilt here.
        processors.clear();
        domains.clear();

        File file = new File(rootPath);
        Logger.Companion.d("refresh() mPath = " + rootPath);
        // listFiles gives null when the root is missing or is not a directory, which leaves both
        // tables empty after the clears above.
        File[] subs = file.listFiles();
        if (subs != null && subs.length > 0) {
            for (int i = 0; i < subs.length; i++) {
                File sub = subs[i];
                if (sub.isDirectory()) {
                    try {
                        String domain = URLDecoder.decode(sub.getName(), "UTF-8");
                        domains.add(domain);
                        Logger.Companion.d("refresh() domain = " + domain);

                        File[] mods = sub.listFiles();
                        // Plain files get a processor too, but its index stays empty, so both view
                        // checks in find2 fail and it is never returned.
                        for (File mod : mods) {
                            String modName = mod.getName();
                            String modPath = mod.getPath();
                            String key = buildKey(domain, modName);
                            Logger.Companion.d("refresh() key = " + key);
                            processors.put(key, new FileViewProcessor(modPath, modName));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static String buildKey(String domain, String modName) {
        // For example, domain "example.com" and module "shop" give "example.com_shop".
        return domain + "_" + modName;
    }

    public UrlInterceptor find2(String urlPath) {
        Logger.Companion.d("find() urlPath = " + urlPath);

        Uri uri = Uri.parse(urlPath);
        String host = uri.getHost();
        String modName = null;
        List<String> pathSegments = uri.getPathSegments();
        // For example, "/shop/detail" gives module "shop" and view "detail"; a URL with one or
        // three segments gives null.
        if (pathSegments == null || pathSegments.size() != 2) {
            return null;
        } else {
            modName = pathSegments.get(0);
            Logger.Companion.d("find() modName = " + modName);
        }

        String path = uri.getPath();
        String last = uri.getLastPathSegment();
        Logger.Companion.d("find() path = " + path);
        Logger.Companion.d("find() last = " + last);

        // When enabled, the config takes precedence over everything below, including the domain
        // lookup and the view-name checks.
        if (isConfigEnabled()) {
            return new ModViewProcessor(modName);
        }

        String viewName = pathSegments.get(1);
        Logger.Companion.d("find() viewPath = " + viewName);

        String domain = resolveHost(host);
        // This branch is used only when refresh2 found no local module at all.
        if (isProcessorsEmpty() && HostModProcessor.canHandle(domain, modName)) {
            return new HostModProcessor(domain, modName);
        }

        String key = buildKey(domain, modName);
        Logger.Companion.d("find() host = " + host);
        Logger.Companion.d("find() key = " + key);

        UrlInterceptor processor = processors.get(key);
        if (processor == null) {
            return null;
        }

        Logger.Companion.d("find() processor = " + processor);

        // An empty view name is served only if the module has index.html.
        if (viewName.length() == 0 && processor.hasView2("index.html")) {
            return processor;
        }
        // Segments come back decoded, which matches the decoded keys in the processor's index.
        if (processor.hasView2(viewName + ".html")) {
            Logger.Companion.d("find() hasView viewPath = " + viewName);
            return processor;
        }

        return null;
    }

    private String resolveHost(String host) {
        if (host == null) {
            return null;
        }

        // The first known domain that is a substring of the host wins; for example, host
        // "m.example.com" matches "example.com". If several domains match, HashSet iteration order
        // decides.
        for (String item : domains) {
            if (host.contains(item)) {
                return item;
            }
        }

        return findMappedHost(host);
    }

    private String findMappedHost(String host) {
        // This local map shadows the domains field, so only the config's exact host-to-domain
        // mapping is consulted here.
        ArrayMap<String, String> domains = AppContext.getInstance().getConfig().getDomainMap();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (domains == null) {
            return null;
        }
        if (domains.containsKey(host)) {
            return domains.get(host);
        }

        return null;
    }

    private boolean isProcessorsEmpty() {
        return processors.isEmpty();
    }

    private boolean isConfigEnabled() {
        return AppContext.getInstance().getConfig().isEnabled();
    }

}
