package com.sollenex.android.base;

import android.content.Context;

import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.client.AliveCheck;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's ads: which page an ad was opened from, and when each ad was last shown to its end.
 */
public class AdManager {

    private static final String KEY_DISMISSED = "key_ad_dismissed_";

    private static AdManager instance;

    private final Map<Long, WeakReference<AliveCheck>> listeners = new HashMap<>();

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Remembers the page that opened the ad, while that page lives.
     */
    public synchronized void attachListener(long adId, AliveCheck page) {
        listeners.put(adId, new WeakReference<>(page));
    }

    /**
     * The page that opened the ad, or null once it is gone.
     */
    public synchronized AliveCheck getListener(long adId) {
        WeakReference<AliveCheck> ref = listeners.get(adId);
        AliveCheck page = ref == null ? null : ref.get();
        if (page == null || !page.isAlive()) {
            listeners.remove(adId);
            return null;
        }
        return page;
    }

    /**
     * Records that the ad was shown until it went away.
     */
    public void markDismissed(long adId) {
        Context context = AppEngine.getInstance().getContext();
        SnowballPreferences.putLong(context, KEY_DISMISSED + adId, System.currentTimeMillis());
    }

    /**
     * When the ad was last shown to its end, or 0 when never.
     */
    public long getDismissedTime(long adId) {
        Context context = AppEngine.getInstance().getContext();
        return SnowballPreferences.getLong(context, KEY_DISMISSED + adId, 0L);
    }
}
