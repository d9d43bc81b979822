/*
 * Pulls server-side settings and user data after startup, saves them to local preference stores,
 * and announces changes with local broadcasts. scheduleDataLoad waits until the account is
 * initialized, then runs three batches on the background scheduler: primary at once, secondary
 * after 5 seconds and tertiary after 10. Each batch reschedules itself once a second while the app
 * is not ready or a login is running, and drops its work if the context, storage or current
 * account is missing. The fetch methods pass HttpCallbacks whose success handlers write to
 * AppPreferences, ClientPreferences or the shared KeyValueStorage. Several of them skip the write
 * when the stored value or timestamp is unchanged.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AccountGate;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.WebNavigator;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.data.preferences.ClientPreferences;
import com.sollenex.android.common.model.ClientInfo;
import com.sollenex.android.common.model.EnterButton;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.common.utils.FeatureGate;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserDao;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.android.stock.cache.AlgorithmSyncManager;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmManager;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.trade.TradeAccountHelper;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.AccountProfile;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.gear.common.util.CipherHelper;
import com.sollenex.color.StockColorHelper;
import com.sollenex.shared.data.PendingUpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 所有与服务器相关的应用数据同步
 */
public class AppDataSyncer {

    /**
     * Application context taken once at construction; the HTTP callbacks use it for preferences
     * and broadcasts.
     */
    private Context appContext;
    /**
     * Shared key-value store that the push, trade, stock-color and comment settings are written
     * into; a null here makes every batch return early.
     */
    private KeyValueStorage preferenceStorage;

    /**
     * Both fields are read once here, so a syncer built before AppEngine or ClientPreferences are
     * ready keeps its null values, and each batch will skip its work.
     */
    public AppDataSyncer() {
        appContext = AppEngine.getInstance().getAppContext();
        preferenceStorage = ClientPreferences.getStorage();
    }

    /**
     * First batch, run immediately by scheduleDataLoad: account, community, client settings,
     * custom list, feature switches, current user, user info and ad config.
     */
    private void loadPrimaryData() {
        // 如果app还没有ready 或者 正在登录 就延时1秒再处理
        if (!AppUtils.isAppReady() || LoginRouter.getInstance().isLoggingIn()) {
            // Reschedules itself instead of blocking the thread, and keeps polling once a second
            // for as long as the app is not ready or a login is in progress.
            ThreadUtils.BackgroundScheduler.schedule(this::loadPrimaryData, 1L, TimeUnit.SECONDS);
            return;
        }
        // Unlike the readiness check above, this guard returns without rescheduling, so a missing
        // context, storage or account drops the whole batch for this load.
        if (appContext == null || preferenceStorage == null || AccountManager.getInstance().getCurrentAccount() == null) {
            return;
        }

        new AccountSyncTask().execute();
        CommunitySyncer.getInstance().sync();

        syncMobileClientSettings();
        fetchCustomList();
        fetchFeatureSwitches();
        fetchCurrentUser();

        // User info is refreshed only for a logged-in account; anonymous sessions skip it.
        if (!AccountManager.getInstance().isAnonymous()) {
            AccountManager.getInstance().refreshUserInfo();
        }
        AdManager.getInstance().loadConfig();
    }

    /**
     * Second batch, scheduled 5 seconds after the first, with the same wait-and-guard pattern:
     * trade accounts, entry buttons, user groups, ads and web preload.
     */
    private void loadSecondaryData() {
        // 如果app还没有ready 或者 正在登录 就延时1秒再处理
        if (!AppUtils.isAppReady() || LoginRouter.getInstance().isLoggingIn()) {
            ThreadUtils.BackgroundScheduler.schedule(this::loadSecondaryData, 1L, TimeUnit.SECONDS);
            return;
        }
        if (appContext == null || preferenceStorage == null || AccountManager.getInstance().getCurrentAccount() == null) {
            return;
        }

        refreshTradeAccountsAndBroadcast();
        fetchEnterButtons();
        fetchUserGroups();

        AdManager.getInstance().refreshAds();
        AdManager.getInstance().refreshSplashAds();
        WebNavigator.getInstance().preload(appContext);
    }

    /**
     * Third batch, scheduled 10 seconds after the first: rank filter, push settings, stock color,
     * share text, pending updates, algorithms and timezone.
     */
    private void loadTertiaryData() {
        // 如果app还没有ready 或者 正在登录 就延时1秒再处理
        if (!AppUtils.isAppReady() || LoginRouter.getInstance().isLoggingIn()) {
            ThreadUtils.BackgroundScheduler.schedule(this::loadTertiaryData, 1L, TimeUnit.SECONDS);
            return;
        }
        if (appContext == null || preferenceStorage == null || AccountManager.getInstance().getCurrentAccount() == null) {
            return;
        }

        fetchCubeRankFilter();
        fetchPushSettings();
        fetchStockColorSetting();
        fetchShareContent();
        triggerPendingUpdates();
        fetchAlgorithmDetails();

        // 需要在用户登陆的时候上传
        if (!AccountManager.getInstance().isAnonymous()) {
            syncTimezoneOffset();
        }
    }

    /**
     * Public so it can be called outside the timed batches. For logged-in users it syncs trade
     * account ids, fetches the encoded key and signals the simulated-account list. In every case
     * it fetches the position-card setting and signals the broker list. Both broadcasts go out as
     * soon as the calls return, without waiting for their callbacks.
     */
    public void refreshTradeAccountsAndBroadcast() {
        if (!AccountManager.getInstance().isAnonymous()) {
            syncTradeAccountIds();
            fetchAndStoreEncodedKey();
            LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
        }
        fetchTradePositionCard();
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerList"));
    }

    /**
     * Entry point for the whole load. Each call schedules a new full set of three batches, so
     * calling it twice sends every request twice.
     */
    public void scheduleDataLoad() {
        if (!AccountManager.getInstance().isInitialized()) {
            // 账号还没有就绪 就延时1秒再处理
            ThreadUtils.BackgroundScheduler.schedule(this::scheduleDataLoad, 1L, TimeUnit.SECONDS);
            return;
        }

        // 立即加载
        ThreadUtils.BackgroundScheduler.execute(this::loadPrimaryData);

        // 延后5秒从后台线程池拉取
        ThreadUtils.BackgroundScheduler.schedule(this::loadSecondaryData, 5L, TimeUnit.SECONDS);

        // 延后10秒从后台线程池拉取
        ThreadUtils.BackgroundScheduler.schedule(this::loadTertiaryData, 10L, TimeUnit.SECONDS);
    }

    /**
     * Reads boolean feature switches from the response, saves each one to AppPreferences, keeps
     * the raw JSON as the config string and then broadcasts that syncing is done. A failed request
     * is ignored, and earlier values stay in place.
     */
    private void fetchFeatureSwitches() {
        ApiManager.getHttpClient().getFeatureSwitches(new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // Any exception inside this block is logged, and the setters after the failing
                // step are skipped. Because the broadcast is the last statement, listeners are not
                // told in that case.
                try {
                    // The third argument is the value used when the key is missing, so defaults
                    // differ per switch: a response without "paid_mention" still enables it, while
                    // a missing "bonus" turns it off.
                    final boolean paidSetting = JsonUtils.getBoolean(result, "paid_mention", true);

                    final boolean bonusSetting = JsonUtils.getBoolean(result, "bonus", false);
                    final boolean shareBonusSetting = JsonUtils.getBoolean(result, "share_bonus", true);

                    final boolean opportunitySetting = JsonUtils.getBoolean(result, "opportunity", true);

                    final boolean originalSetting = JsonUtils.getBoolean(result, "original", false);
                    final boolean originalBannerSetting = JsonUtils.getBoolean(result, "public_timeline_banner", true);

                    final boolean h5Setting = JsonUtils.getBoolean(result, "share_h5", true);
                    final boolean wxFriendH5Setting = JsonUtils.getBoolean(result, "wx_friend_share_h5", false);

                    final boolean adFixedPosition = JsonUtils.getBoolean(result, "ad_fixed_position", false);
                    final boolean fixedShareButton = JsonUtils.getBoolean(result, "fixed_share_button", false);

                    final boolean ptlRefreshNewStrategy = JsonUtils.getBoolean(result, "ptl_refresh_new_strategy", false);

                    final boolean quickReplyComment = JsonUtils.getBoolean(result, "quick_reply_comment", false);
                    final boolean hotSearchStockColorful = JsonUtils.getBoolean(result, "hot_search_stock_colorful", false);
                    final boolean nativeNews = JsonUtils.getBoolean(result, "native_news", true);

                    AppPreferences.setPaidMentionAvailability(paidSetting);
                    AppPreferences.setBonusSwitch(bonusSetting);
                    AppPreferences.setBonusShareSwitch(shareBonusSetting);
                    AppPreferences.setTradingOpportunitySwitch(opportunitySetting);
                    AppPreferences.setOriginalColumn(originalSetting);
                    AppPreferences.setPublicTimelineBanner(originalBannerSetting);
                    AppPreferences.setShareH5ToWechatTimeline(h5Setting);
                    AppPreferences.setShareH5ToWechatFriend(wxFriendH5Setting);
                    AppPreferences.setAdFixedPosition(adFixedPosition);
                    AppPreferences.setShowShareButton(fixedShareButton);
                    AppPreferences.setPtlRefreshNewStrategy(ptlRefreshNewStrategy);
                    AppPreferences.setQuickReplyComment(quickReplyComment);
                    AppPreferences.setHotSearchStockColorful(hotSearchStockColorful);

                    final boolean statusUpdateFab = JsonUtils.getBoolean(result, "status_update_fab", false);
                    AppPreferences.setStatusUpdateFab(statusUpdateFab);

                    // native_news 特性开关
                    AppPreferences.setNativeNews(nativeNews);
                    // The full response is stored as text under ConfigManager.KEY_CONFIG, so keys
                    // this method does not read are kept there too.
                    SnowballPreferences.putString(appContext, ConfigManager.KEY_CONFIG, result.toString());

                    // toString on a JsonElement gives its JSON text; when the key is missing the
                    // config is overwritten with an empty string, not left as before.
                    AppPreferences.setHomeTimelineConfig(result.has("home_timeline") ? result.get("home_timeline").toString() : "");
                    AppPreferences.setPublicTimelineConfig(result.has("public_timeline") ? result.get("public_timeline").toString() : "");

                    // 广播开关更新完成消息
                    Intent intent = new Intent("intent_action_switch_sync_completed");
                    LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(intent);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    /**
     * Loads the current uid's profile; on success the screen name goes into AccountProfile and the
     * whole user into UserDao. Failures are ignored.
     */
    private void fetchCurrentUser() {
        long uid = AccountManager.getInstance().getUid();
        ApiManager.getHttpClient().getUser(String.valueOf(uid), new HttpCallback<User>() {
            @Override
            public void onSuccess(User result) {
                AccountProfile.setScreenName(result.getScreenName());
                UserDao.getInstance().save(result);
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    /**
     * Returns the installed package's versionName, or an empty string if the package lookup throws
     * NameNotFoundException.
     */
    private String getAppVersionName() {
        String versionName;
        try {
            PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);

            // Only when FeatureGate is enabled, a null or empty versionName is replaced with "4.0"
            // on the PackageInfo object before it is read below.
            if (FeatureGate.isEnabled()) {
                if (pinfo.versionName == null || pinfo.versionName.equals("")) {
                    pinfo.versionName = "4.0";
                }
            }

            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            versionName = "";
        }
        return versionName;
    }

    /**
     * Builds the channel tag from ClientInfo: channel "c1" with event "e" gives "c1:e", while an
     * event of "  " trims to empty and gives just "c1".
     */
    private String getChannelString() {
        ClientInfo clientInfo = AccountGate.getInstance().getClientInfo();
        String channel = clientInfo.getChannelId();
        String event = clientInfo.getChannelEvent();

        if (event.trim().length() > 0) {
            return String.format("%s:%s", channel, event);
        } else {
            return channel;
        }
    }

    /**
     * 上传用户设备细节设置
     */
    private void syncMobileClientSettings() {
        // The fingerprint joins version, channel tag and uid with no separator, for example "5.2"
        // + "c1:e" + "123" gives "5.2c1:e123". The upload runs only when this differs from the
        // stored one.
        final String versionName = getAppVersionName();
        final String channelString = getChannelString();
        final String mobileSetting = String.format("%s%s%s", versionName, channelString, String.valueOf(AccountManager.getInstance().getUid()));

        // The fingerprint is saved only after a successful upload, so any failure leaves the
        // stored value different and the next call tries again.
        if (!ClientPreferences.getMobileClientSetting(appContext, "").equals(mobileSetting)) {
            final String deviceId = AppUtils.getDeviceId();
            String sessionToken = FoundationManager.getInstance().getSessionToken();
            ApiManager.getHttpClient().updateMobileClientSettings(sessionToken, deviceId, versionName, channelString,
                    AppUtils.getAndroidId(appContext), AppUtils.getDeviceModel(), new HttpCallback<ApiResult>() {

                        @Override
                        public void onSuccess(ApiResult result) {
                            // The server can answer without a transport error and still report a
                            // failure; that case takes the same 15-second retry path as a network
                            // failure.
                            if (result.isSuccess()) {
                                // The stored "device_id" entry is removed only when a non-empty
                                // device id was sent.
                                if (!TextUtils.isEmpty(deviceId)) {
                                    ClientPreferences.getStorage().remove2("device_id");
                                }

                                ClientPreferences.setMobileClientSetting(appContext, mobileSetting);
                                Logger.debug("updateMobileClientSetting " + mobileSetting);
                            } else {
                                // Inside the anonymous callback, this refers to the callback
                                // object, which is why the retry targets are private methods
                                // declared on it. Each retry reruns the whole sync, recomputing
                                // and rechecking the fingerprint, with no cap on attempts.
                                ThreadUtils.BackgroundScheduler.schedule(this::retryAfterNotOk, 15L, TimeUnit.SECONDS);
                            }
                        }

                        @Override
                        public void onFailure(SNBFClientException exception) {
                            Logger.debug("updateMobileClientSettings failed. retry in 15 seconds.");
                            ThreadUtils.BackgroundScheduler.schedule(this::retryAfterFailure, 15L, TimeUnit.SECONDS);
                        }

                        // Both retry helpers simply call the outer syncMobileClientSettings again.
                        private void retryAfterNotOk() {
                            syncMobileClientSettings();
                        }

                        private void retryAfterFailure() {
                            syncMobileClientSettings();
                        }
                    });
        }
    }

    /**
     * 从服务器获取分享文案
     */
    private void fetchShareContent() {
        ApiManager.getHttpClient().getShareContent(8, 0L, new HttpCallback<ShareContent>() {
            @Override
            public void onSuccess(ShareContent result) {
                if (result != null) {
                    // The regex needs the escaped pipe because a bare "|" means alternation.
                    // "A|B|C" sets head "A" and tail "B" and drops "C". "A" sets only the head and
                    // leaves the old tail unchanged.
                    String[] messages = result.getContent().split("\\|");
                    ClientPreferences.setShareContentHead(appContext, messages[0]);
                    if (messages.length > 1) {
                        ClientPreferences.setShareContentTail(appContext, messages[1]);
                    }
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                Logger.logException(exception);
            }
        });
    }

    /**
     * 获取入口按钮配置
     */
    private void fetchEnterButtons() {
        // Asks only for changes since the stored timestamp. The timestamp is 0 when nothing was
        // stored or when a full reload is forced below.
        long timestamp = AppPreferences.getEnterButtonConfigUpdated(0L);
        final String cachedEnterButtons = AppPreferences.getEnterButtonConfig(null);
        if (!TextUtils.isEmpty(cachedEnterButtons)) {
            List<EnterButton> enterButtons = GsonProvider.getGson().fromJson(cachedEnterButtons, new TypeToken<ArrayList<EnterButton>>() {
            }.getType());
            if (enterButtons.size() > 0) {
                String neededVersion = AccountGate.getInstance().getAppVersion(appContext);
                // 缓存的按钮版本与当前版本不一致时全量拉取
                if (!enterButtons.get(0).getVersion().equals(neededVersion)) {
                    timestamp = 0;
                }
            }
        }
        ApiManager.getHttpClient().getEnterButtons(timestamp, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (result.has("buttons")) {
                    JsonArray array = result.getAsJsonArray("buttons");
                    // An empty button array leaves both the cached config and its timestamp as
                    // they were, so the next request uses the same timestamp.
                    if (array.size() > 0) {
                        // The new timestamp is read from the response's "timeStamp" field and
                        // saved with the buttons, and listeners are told through the
                        // config-updated broadcast.
                        long timestamp = result.get("timeStamp").getAsLong();
                        AppPreferences.setEnterButtonConfig(array.toString());
                        AppPreferences.setEnterButtonConfigUpdated(timestamp);
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("intent_action_enter_button_config_updated"));
                    }
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                Logger.logException(exception);
            }
        });
    }

    /**
     * 获取组合排行过滤信息
     */
    private void fetchCubeRankFilter() {
        // Sends the stored filter update time; the response is saved only when its updateTime
        // differs, and a response without updateTime is ignored.
        final long cubeRankFilterUpdateTime = AppPreferences.getCubeRankFilterUpdated(0L);
        ApiManager.getHttpClient().getCubeRankFilter(cubeRankFilterUpdateTime, 0, null, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (result.has("updateTime")) {
                    // 更新时间未变化时不处理
                    if (result.get("updateTime").getAsLong() == cubeRankFilterUpdateTime) {
                        return;
                    }

                    long updateTime = result.get("updateTime").getAsLong();
                    AppPreferences.setCubeRankFilter(result.toString());
                    AppPreferences.setCubeRankFilterUpdated(updateTime);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("intent_action_cube_rank_filter_update"));
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                Logger.logException(exception);
            }
        });
    }

    /**
     * Requests the server setting keys listed in the resource array, then flattens the returned
     * list of {type, value} entries into one map. A few special keys are handled on their own, and
     * the rest are stored as on/off flags under local key names. An empty key array skips the
     * request entirely.
     */
    private void fetchPushSettings() {
        final String beginTimeKey = ResourceUtils.getString(R.string.server_key_begin_time);
        final String endTimeKey = ResourceUtils.getString(R.string.server_key_end_time);
        final String waterMarkKey = ResourceUtils.getString(R.string.server_key_water_mark);
        final String publicTimelineKey = ResourceUtils.getString(R.string.server_key_public_timeline);
        final String praiseShake = ResourceUtils.getString(R.string.server_key_praise_shake);
        final String[] pushSettingKeys = ResourceUtils.getStringArray(R.array.property_setting_keys);
        if (pushSettingKeys.length <= 0) {
            return;
        }
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getPropertySettings(pushSettingKeys, new HttpCallback<List<LinkedTreeMap<String, String>>>() {
            @Override
            public void onSuccess(List<LinkedTreeMap<String, String>> response) {
                // A null or empty response leaves every stored setting as it was.
                if (response == null || response.size() <= 0) {
                    return;
                }
                Map<String, String> map = new LinkedTreeMap<String, String>();
                for (LinkedTreeMap<String, String> element : response) {
                    // Entries missing either "type" or "value" are skipped. If a type appears
                    // twice, the later value overwrites the earlier one.
                    if (element.containsKey("type") && element.containsKey("value")) {
                        map.put(element.get("type"), element.get("value"));
                    }
                }

                // Begin and end are needed together: begin "a" and end "b" store "a,b". The write
                // is skipped when the stored value, or the default if none is stored, already
                // matches.
                if (map.containsKey(beginTimeKey) && map.containsKey(endTimeKey)) {
                    final String beginTime = map.get(beginTimeKey);
                    final String endTime = map.get(endTimeKey);
                    final String time = beginTime + "," + endTime;
                    final String keyReceivePeriod = ResourceUtils.getString(R.string.key_push_receive_period);
                    final String defaultValue = ResourceUtils.getString(R.string.receive_period_default_value);
                    if (!time.equals(preferenceStorage.getString(keyReceivePeriod, defaultValue))) {
                        preferenceStorage.putString2(keyReceivePeriod, time);
                    }
                }

                if (map.containsKey(waterMarkKey)) {
                    final String value = map.get(waterMarkKey).toString();
                    AppPreferences.putString(ResourceUtils.getString(R.string.key_water_mark), value);
                }

                if (map.containsKey(publicTimelineKey)) {
                    final String value = map.get(publicTimelineKey).toString();
                    // The value "1" turns the unread reminder on and any other value turns it off.
                    // The new state is also broadcast so open screens can update.
                    AppPreferences.setTimeLineRemindSwitch("1".equals(value));
                    Intent intent = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
                    intent.putExtra("EXTRA_TIMELINE_UNREAD_REMIND", "1".equals(value));
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }

                if (map.containsKey(praiseShake)) {
                    final String value = map.get(praiseShake).toString();
                    AppPreferences.putBoolean(ResourceUtils.getString(R.string.key_thumb_up_shock), "1".equals(value));
                }

                // Loops over the requested keys, not over the response, so types the server adds
                // unasked are ignored. The five specially handled keys are skipped here so they
                // are not also stored as flags.
                for (String key : pushSettingKeys) {
                    if (key.equals(beginTimeKey) || key.equals(endTimeKey) || key.equals(waterMarkKey) || key.equals(praiseShake) || key.equals(publicTimelineKey)) {
                        continue;
                    }
                    if (map.containsKey(key)) {
                        // The value "1" stores true and anything else stores false. Keys absent
                        // from the response keep their old local value.
                        preferenceStorage.putBoolean2(mapServerKeyToLocal(key), "1".equals(map.get(key)));
                    }
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    /**
     * Requests the single position-card trade setting and copies every returned key/value pair
     * into storage as is, so the server's key names become the local keys.
     */
    private void fetchTradePositionCard() {
        final String[] key = {ResourceUtils.getString(R.string.trade_setting_position_card)};
        ApiManager.getHttpClient().getTradeSettings(key, new HttpCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> response) {
                for (String keyName : response.keySet()) {
                    String value = response.get(keyName);
                    preferenceStorage.putString2(keyName, value);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    /**
     * Applies the user's stock-color and comment settings from the server, then broadcasts a color
     * change for any non-null response, even one holding neither key.
     */
    private void fetchStockColorSetting() {
        ApiManager.getHttpClient().getUserSettings(new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (result == null) {
                    return;
                }

                if (result.has("st_color")) {
                    // The color is written both to the default SharedPreferences and to
                    // preferenceStorage under the same key, then StockColorHelper is updated from
                    // StockColorSettings.getCurrent().
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppEngine.getInstance().getAppContext());
                    settings.edit().putString(ResourceUtils.getString(R.string.key_stock_color), result.get("st_color").getAsString()).apply();
                    preferenceStorage.putString2(ResourceUtils.getString(R.string.key_stock_color), result.get("st_color").getAsString());
                    StockColorHelper.getInstance().update(StockColorSettings.getCurrent());
                }

                if (result.has("comment")) {
                    preferenceStorage.putString2(ResourceUtils.getString(R.string.key_comment_my_status), result.get("comment").getAsString());
                }

                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.sollenex.android.action.stockColorChanged"));
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    /**
     * Keeps the stored user-group JSON in step with the server. It writes and broadcasts only when
     * the serialized response differs from the stored text.
     */
    private void fetchUserGroups() {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getUserGroups(new HttpCallback<List<LinkedTreeMap<String, String>>>() {
            @Override
            public void onSuccess(List<LinkedTreeMap<String, String>> response) {
                if (response == null || response.size() <= 0) {
                    return;
                }

                final String newUserGroupJson = GsonProvider.getGson().toJson(response);
                final String oldUserGroupJson = AppPreferences.getUserGroups(null);
                // The comparison is on JSON text, so the same groups in a different order count as
                // a change; a null or empty response leaves the stored groups untouched.
                if (newUserGroupJson != null && !newUserGroupJson.equals(oldUserGroupJson)) {
                    AppPreferences.setUserGroups(newUserGroupJson);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.sollenex.android.action.USER_GROUP_UPDATED"));
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    /**
     * Syncs each distinct trade account tid once, using the first aid seen for it.
     */
    private void syncTradeAccountIds() {
        List<TradeAccount> accounts = TradeAccountHelper.getAccounts();
        if (null == accounts || accounts.isEmpty()) {
            return;
        }
        Map<String, String> zhanghaoAccountIds = new HashMap<>();
        for (TradeAccount account : accounts) {
            // For [(t1,a1), (t1,a2), (t2,a3)] the map ends as t1 to a1 and t2 to a3. The sync
            // order then follows HashMap iteration, which has no fixed order.
            if (!zhanghaoAccountIds.containsKey(account.getTid())) {
                zhanghaoAccountIds.put(account.getTid(), account.getAid());
            }
        }
        for (Map.Entry<String, String> entry : zhanghaoAccountIds.entrySet()) {
            TradeAccountHelper.syncAccount(entry.getKey(), entry.getValue(), appContext);
        }

    }

    /**
     * Fetches a key string, encrypts it with CipherHelper and stores the Base64 text of the
     * result, because AppPreferences holds strings, not bytes. A null result stores nothing.
     */
    private void fetchAndStoreEncodedKey() {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getEncodedKey(new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    return;
                }
                byte[] encryptedResult = CipherHelper.getInstance().encrypt(result);

                String encodedKey = Base64.encodeToString(encryptedResult, Base64.DEFAULT);
                AppPreferences.setEncodedKey(encodedKey);
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    /**
     * 如果本地保存的时区偏移量与当前时区偏移量不同，那么就把当前时区偏移量同步到服务器。
     */
    private void syncTimezoneOffset() {
        // getRawOffset ignores daylight saving, and integer division truncates toward zero:
        // UTC+5:30 is 19,800,000 ms and gives 5, while UTC-3:30 gives -3.
        final int hourOffset = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
        if (ClientPreferences.getTimezoneOffset(appContext) == hourOffset) {
            return;
        }
        ApiManager.getHttpClient().updateTimezone(hourOffset, new HttpCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    // The offset is saved only when the server accepts it, so a failed update is
                    // tried again on the next load.
                    ClientPreferences.setTimezoneOffset(appContext, hourOffset);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    /**
     * Stores the "list" element as JSON text when present; a null result or a missing key leaves
     * the stored list unchanged.
     */
    private void fetchCustomList() {
        ApiManager.getHttpClient().getCustomList(new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (result != null && result.has("list")) {
                    AppPreferences.setCustomList(result.get("list").toString());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });
    }

    private void triggerPendingUpdates() {
        PendingUpdateManager.getInstance().runPendingUpdates();
    }

    /**
     * Translates a server push-setting key into its local preference key by comparing it with
     * resource strings. A key with no match comes back unchanged and is stored under the server's
     * name.
     */
    private String mapServerKeyToLocal(String key) {
        if (key.equals(ResourceUtils.getString(R.string.server_key_is_open))) {
            key = ResourceUtils.getString(R.string.key_push_is_open);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_comment))) {
            key = ResourceUtils.getString(R.string.key_push_comment);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_mention_me))) {
            key = ResourceUtils.getString(R.string.key_push_mention_me);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_paid_mention_me))) {
            key = ResourceUtils.getString(R.string.key_push_paid_mention_me);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_new_follower))) {
            key = ResourceUtils.getString(R.string.key_push_new_follower);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_news_message))) {
            key = ResourceUtils.getString(R.string.key_push_news_message);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_trade_message))) {
            key = ResourceUtils.getString(R.string.key_push_trade_message);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_like_receive))) {
            key = ResourceUtils.getString(R.string.key_like_receive);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_mart_message))) {
            key = ResourceUtils.getString(R.string.key_push_mart_message);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_follow))) {
            key = ResourceUtils.getString(R.string.key_push_follow);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_reject_stranger_msg))) {
            key = ResourceUtils.getString(R.string.key_reject_stranger_msg);
        } else if (key.equals(ResourceUtils.getString(R.string.server_key_stock_notice))) {
            key = ResourceUtils.getString(R.string.key_push_stock_notice);
        }
        return key;
    }

    /**
     * 合并下发算法
     */
    private void fetchAlgorithmDetails() {
        // The uid is turned into a string for the request. On success, cached and server
        // algorithms are merged, changes are uploaded and the result is applied. On failure the
        // cached set is applied, or the defaults if nothing is cached.
        ApiManager.getHttpClient().getAlgorithms("" + AccountManager.getInstance().getUid(), new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                AlgorithmDetailBean serverAlgorithms = AlgorithmManager.getInstance().parse(result);
                // The uid is read again when the callback runs, and that value selects which
                // cached algorithm set is loaded.
                String mUid = String.valueOf(AccountManager.getInstance().getUid());
                // 缓存数据
                AlgorithmDetailBean cacheAlgorithm = AlgorithmManager.getInstance().loadCached(AppEngine.getInstance().getAppContext(), mUid);
                // A merge happens only when both sets exist. With no cache the parsed server set
                // is applied as is, and if parsing gives null, nothing is applied.
                if (cacheAlgorithm != null && serverAlgorithms != null) {
                    AlgorithmDetailBean detailBean = AlgorithmManager.getInstance().merge(cacheAlgorithm, serverAlgorithms);
                    if (detailBean != null) {
                        // The merged set and the server set are both passed in, and the merged set
                        // then replaces the server set for the apply step below.
                        AlgorithmSyncManager.getInstance().uploadChangedAlgorithms(detailBean, serverAlgorithms);
                        serverAlgorithms = detailBean;
                    }
                }

                if (serverAlgorithms != null) {
                    AlgorithmManager.getInstance().apply(serverAlgorithms);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                String mUid = String.valueOf(AccountManager.getInstance().getUid());
                AlgorithmDetailBean cacheAlgorithm = AlgorithmManager.getInstance().loadCached(AppEngine.getInstance().getAppContext(), mUid);
                if (cacheAlgorithm != null) {
                    AlgorithmManager.getInstance().apply(cacheAlgorithm);
                } else {
                    AlgorithmManager.getInstance().applyDefault();
                }
            }

        });
    }

}
