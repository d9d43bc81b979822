package com.sollenex.android.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's ads: which page an ad was opened from, and when each ad was last shown to its end.
 */
public class AdManager {

    private static final String KEY_DISMISSED = "key_ad_dismissed_";
    private static final String KEY_CONFIG = "key_ad_config";
    private static final String KEY_NOTICE_SHOWN = "key_ad_notice_shown_";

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

    /**
     * Fetches the app's ad configuration (channel "android", position "config") and keeps it for
     * the next start: the notice to show and the pages that show it, and the search box's hint.
     */
    public void loadConfig() {
        ApiManager.getHttpClient().getAds("android", "config", new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject config) {
                if (config != null) {
                    SnowballPreferences.putString(AppEngine.getInstance().getContext(), KEY_CONFIG, config.toString());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    private JsonObject getConfig() {
        String json = SnowballPreferences.getString(AppEngine.getInstance().getContext(), KEY_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement config = new JsonParser().parse(json);
            return config.isJsonObject() ? config.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject getConfigObject(String key) {
        JsonObject config = getConfig();
        return config != null && config.has(key) && config.get(key).isJsonObject() ? config.getAsJsonObject(key) : null;
    }

    /** The configured notice ("id", "pic", "url" and the "pages" that show it), or null. */
    public JsonObject getNoticeConfig() {
        return getConfigObject("notice");
    }

    /** The id of the configured notice, or 0 for none. */
    public long getNoticeId() {
        JsonObject notice = getConfigObject("notice");
        return notice != null && notice.has("id") ? notice.get("id").getAsLong() : 0;
    }

    /**
     * Whether this page ("index" for the home timeline) is to show the configured notice: the
     * notice lists the page and this device hasn't shown it yet (it counts as shown from here on).
     */
    public boolean shouldShowNotice(String page) {
        JsonObject notice = getConfigObject("notice");
        long id = getNoticeId();
        if (notice == null || id == 0 || !notice.has("pages") || !notice.get("pages").isJsonArray()) {
            return false;
        }
        boolean listed = false;
        for (JsonElement p : notice.getAsJsonArray("pages")) {
            listed |= page.equals(p.getAsString());
        }
        Context context = AppEngine.getInstance().getContext();
        if (!listed || SnowballPreferences.getBoolean(context, KEY_NOTICE_SHOWN + id, false)) {
            return false;
        }
        SnowballPreferences.putBoolean(context, KEY_NOTICE_SHOWN + id, true);
        return true;
    }

    public boolean hasSearchHint() {
        return getSearchHintConfig() != null;
    }

    /** The search box's hint ("title" and the link it opens), or null when none is configured. */
    public JsonObject getSearchHintConfig() {
        return getConfigObject("search_hint");
    }

    /** Tells the server that the ad was shown to this user. */
    public void reportShow(long adId) {
        ApiManager.getHttpClient().reportAdExposure(adId, AccountManager.getInstance().getUid(), new HttpCallback<Object>() {
        });
    }

    /** Tells the server that the ad was tapped, and remembers the page it was tapped on. */
    public void reportClick(long adId, AppBaseActivity page) {
        if (page != null) {
            attachListener(adId, page);
        }
        ApiManager.getHttpClient().markAdClicked(adId, new HttpCallback<Object>() {
        });
    }
}
