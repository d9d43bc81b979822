package com.sollenex.android.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.splash.SplashAd;
import com.sollenex.android.common.splash.SplashAdStore;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's ads: which page an ad was opened from, and when each ad was last shown to its end.
 */
public class AdManager {

    private static final String KEY_DISMISSED = "key_ad_dismissed_";
    private static final String KEY_ADS = "key_ads_";
    private static final String KEY_CLOSED = "key_ad_closed_";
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
     * Fetches the ad settings of this channel and keeps them for the pages that show ads.
     */
    public void loadConfig() {
        fetchAds("config");
    }

    /**
     * Fetches the ads of the pages (banners and list ads) and keeps them.
     */
    public void refreshAds() {
        fetchAds("page");
    }

    /**
     * Fetches the splash ads and keeps them for the next launches.
     */
    public void refreshSplashAds() {
        ApiManager.getHttpClient().getAds(channel(), "splash", new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                JsonElement list = result == null ? null : result.get("list");
                if (list != null && list.isJsonArray()) {
                    List<SplashAd> ads = GsonProvider.getGson().fromJson(list, new TypeToken<List<SplashAd>>() {
                    }.getType());
                    SplashAdStore.INSTANCE.save(ads);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
            }
        });
    }

    /**
     * The ads of one position, kept as the server's JSON text under "key_ads_" and the position.
     */
    private void fetchAds(final String position) {
        ApiManager.getHttpClient().getAds(channel(), position, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (result != null && result.size() > 0) {
                    SnowballPreferences.putString(AppEngine.getInstance().getContext(), KEY_ADS + position, result.toString());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
            }
        });
    }

    private static String channel() {
        return EnvironmentManager.getInstance().getClientInfo().getChannelId();
    }

    /**
     * The search box's promotion (title, link, promotion_id): the configured search hint, else the
     * one saved with the ads; null when there is none.
     */
    public JsonObject getSearchPromotion() {
        JsonObject hint = getSearchHintConfig();
        return hint != null ? hint : parse(SnowballPreferences.getAdSearchTextJson(AppEngine.getInstance().getContext(), ""));
    }

    /**
     * A promotion counts only with a title to show in the search box.
     */
    public boolean hasSearchPromotion() {
        JsonObject promotion = getSearchPromotion();
        return promotion != null && !TextUtils.isEmpty(JsonUtils.getString(promotion, "title"));
    }

    /**
     * The ad kept under the key: among the fetched page ads, else saved under the key itself; null
     * when none.
     */
    public JsonObject getAd(String key) {
        JsonObject pageAds = parse(SnowballPreferences.getString(AppEngine.getInstance().getContext(), KEY_ADS + "page", ""));
        if (pageAds != null && pageAds.has(key) && pageAds.get(key).isJsonObject()) {
            return pageAds.getAsJsonObject(key);
        }
        return parse(SnowballPreferences.getString(AppEngine.getInstance().getContext(), key, ""));
    }

    /** The key of the ad that a page's ad space (its tag) shows: the page ads keep it under the tag. */
    public String getAdKey(String tag) {
        return tag;
    }

    /**
     * A view of the ad kept under the key (its title; a tap opens its url), or null when there is
     * none or it was closed.
     */
    public android.view.View createAdView(String key, final android.app.Activity activity) {
        if (activity == null || !hasAd(key)) {
            return null;
        }
        JsonObject ad = getAd(key);
        android.widget.TextView view = new android.widget.TextView(activity);
        view.setText(ad.has("title") ? ad.get("title").getAsString() : "");
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        final String url = ad.has("url") ? ad.get("url").getAsString() : null;
        if (url != null) {
            view.setOnClickListener(v -> com.sollenex.android.common.UrlRouter.open(url, activity));
        }
        return view;
    }

    public boolean hasAd(String key) {
        return getAd(key) != null && !isClosed(key);
    }

    /**
     * Closes the ad kept under the key on this device, so it isn't offered again, and records when
     * it went away.
     */
    public void closeAd(String slotId, String key) {
        JsonObject ad = getAd(key);
        SnowballPreferences.putBoolean(AppEngine.getInstance().getContext(), KEY_CLOSED + key, true);
        if (ad != null) {
            markDismissed(JsonUtils.getLong(ad, "promotion_id"));
        }
    }

    private boolean isClosed(String key) {
        return SnowballPreferences.getBoolean(AppEngine.getInstance().getContext(), KEY_CLOSED + key, false);
    }

    public void reportPromotionShown(long promotionId) {
        reportShow(promotionId);
    }

    public void reportAdShow(long promotionId) {
        reportShow(promotionId);
    }

    public void reportPromotionClick(long promotionId, AliveCheck page) {
        handleAdClick(promotionId, page);
    }

    /**
     * Tells the server that the ad was tapped, and remembers the page it was tapped on.
     */
    public void handleAdClick(long promotionId, AliveCheck page) {
        if (page != null) {
            attachListener(promotionId, page);
        }
        ApiManager.getHttpClient().markAdClicked(promotionId, new HttpCallback<Object>() {
        });
    }

    private static JsonObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject getConfig() {
        String json = SnowballPreferences.getString(AppEngine.getInstance().getContext(), KEY_ADS + "config", "");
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
     * notice lists the page and this device hasn't shown it yet.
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
        return listed && !SnowballPreferences.getBoolean(context, KEY_NOTICE_SHOWN + id, false);
    }

    /** The notice was shown on this device, so no page shows it again. */
    public void markNoticeShown(long noticeId) {
        SnowballPreferences.putBoolean(AppEngine.getInstance().getContext(), KEY_NOTICE_SHOWN + noticeId, true);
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
