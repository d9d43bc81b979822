package com.sollenex.gear.common.js;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Serves a module of a mapped host from its folder on the device
 * (root/&lt;encoded domain&gt;/&lt;module&gt;/), when that folder exists.
 */
public class HostModProcessor extends FileViewProcessor {

    public HostModProcessor(String domain, String modName) {
        super(modDir(domain, modName).getPath(), modName);
    }

    public static boolean canHandle(String domain, String modName) {
        return !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(modName) && modDir(domain, modName).isDirectory();
    }

    private static File modDir(String domain, String modName) {
        String encoded = domain;
        try {
            encoded = URLEncoder.encode(domain == null ? "" : domain, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }
        return new File(new File(JsBridgeConfig.getInstance().getOfflineManager().getRootPath(), encoded), modName);
    }
}
