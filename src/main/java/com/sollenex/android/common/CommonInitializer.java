package com.sollenex.android.common;

import android.content.Context;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.device.DeviceIdProvider;
import com.sollenex.gear.common.base.CacheManager;

import java.io.File;

/**
 * Prepares the common module once the app has started: the cache folders that images, videos and
 * logs are written to, and the device id that requests carry.
 */
public class CommonInitializer {

    private static volatile boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        for (String path : new String[]{CacheManager.INSTANCE.getImageCachePath(),
                CacheManager.INSTANCE.getSmallImageCachePath(),
                CacheManager.INSTANCE.getDebugLogPath(),
                CacheManager.INSTANCE.getEventLogPath()}) {
            File folder = new File(path);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                Logger.warn("cannot create cache folder " + path);
            }
        }
        DeviceIdProvider.getDeviceId(context.getApplicationContext());
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
