/*
 * Holds app-wide settings in one key-value store named snowball_default, a BaseStorage subclass
 * created once from the application context. Static typed helpers resolve that single instance
 * through getInstance(Context) and hand each read or write to the inherited putInt2, getString and
 * similar methods, so the Context argument matters only on the very first call. Named settings
 * pair a key constant with getters and setters built on those helpers. putValue picks a helper by
 * runtime type, doubles are packed into long bits, and the account history list is kept as Gson
 * JSON.
 */
package com.sollenex.android.base.preferences;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.community.model.AccountInfo;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.KeyValueStorage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SnowballPreferences extends BaseStorage {

    /**
     * Assigned only inside getInstance(Context), on its first call, and kept for the life of the
     * process; contexts passed on later calls are ignored.
     */
    private static SnowballPreferences instance = null;
    private static final String emptyKey = null;

    /**
     * Protected so ordinary callers reach the store through the static accessors and the one
     * cached instance rather than building their own.
     */
    protected SnowballPreferences(Context context) {
        super(context);
    }

    @Override
    protected String getStorageName() {
        // Fixed store name given to BaseStorage; because every accessor here works through the
        // single instance, all keys in this class share this one store.
        return "snowball_default";
    }

    private static KeyValueStorage getInstance(Context context) {
        // Taking the application context keeps the static field from holding on to an Activity
        // that a caller happened to pass in.
        if (instance == null) {
            instance = new SnowballPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the store itself rather than an editor, resolved with AppEngine's context, so it
     * needs no Context from the caller; if this is the first call, AppEngine must already hold
     * one.
     */
    public static KeyValueStorage edit() {
        return getInstance(AppEngine.getInstance().getContext());
    }

    /**
     * The same store as edit(), typed as this class.
     */
    public static SnowballPreferences getInstance() {
        // The cast cannot fail, since instance is only ever assigned a new SnowballPreferences.
        return (SnowballPreferences) edit();
    }

    /**
     * The unsuffixed put methods forward to their numbered counterparts, so putInt and putInt3
     * write the same key in the same store.
     */
    public static void putInt(Context context, String key, int value) {
        putInt3(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        putLong3(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        putString3(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean3(context, key, value);
    }

    /**
     * Each numbered helper resolves the singleton and defers to the inherited method for the same
     * type, which does the actual storing; the matching getters pass defValue through for a
     * missing key.
     */
    public static void putInt3(Context context, String key, int value) {
        getInstance(context).putInt2(key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInstance(context).getInt(key, defValue);
    }

    public static void putLong3(Context context, String key, long value) {
        getInstance(context).putLong2(key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getInstance(context).getLong(key, defValue);
    }

    public static void putString3(Context context, String key, String value) {
        getInstance(context).putString2(key, value);
    }

    /** The note shown under a paid question's answer, as the server's settings give it. */
    public static String getAnswerDisclaimer(Context context, String defValue) {
        // The key is written inline and no setter in this class stores it, so a value has to come
        // from a generic put call using the same literal; the refused note below works the same
        // way.
        return getString(context, "answer_disclaimer", defValue);
    }

    /** The note shown under a refused paid question. */
    public static String getRefusedDisclaimer(Context context, String defValue) {
        return getString(context, "refused_disclaimer", defValue);
    }

    /**
     * Every string getter in this class ends here; defValue is what comes back when the key is
     * missing.
     */
    public static String getString(Context context, String key, String defValue) {
        return getInstance(context).getString(key, defValue);
    }

    public static void putBoolean3(Context context, String key, boolean value) {
        getInstance(context).putBoolean2(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getInstance(context).getBoolean(key, defValue);
    }

    /**
     * Private and called only from putValue; this class has no float getter.
     */
    private static void putFloat3(Context context, String key, float value) {
        getInstance(context).putFloat2(key, value);
    }

    /**
     * Doubles are stored as their raw long bits.
     */
    public static void putDouble(Context context, String key, double value) {
        // For example 1.5 becomes the bits 0x3FF8000000000000 and is stored as that long; reading
        // the key with getLong returns those bits, not 1.5, so read it with getDouble.
        putLong3(context, key, Double.doubleToLongBits(value));
    }

    public static double getDouble(Context context, String key, double defValue) {
        // The default is converted to bits as well, so for a missing key longBitsToDouble turns
        // them straight back into defValue: 2.0 in gives 2.0 out.
        return Double.longBitsToDouble(getLong(context, key, Double.doubleToLongBits(defValue)));
    }

    /**
     * Picks a typed helper by the runtime class of value and uses AppEngine's context; a Double,
     * any other type, or null matches no branch, and nothing is written.
     */
    public static void putValue(String key, Object value) {
        Context context = AppEngine.getInstance().getContext();
        if (value instanceof String) {
            putString3(context, key, (String) value);
        } else if (value instanceof Integer) {
            // The String round trip reproduces the boxed value: Integer 42 becomes the text 42 and
            // is parsed back to 42; the Long, Float and Boolean branches work the same way.
            putInt3(context, key, Integer.parseInt(String.valueOf(value)));
        } else if (value instanceof Long) {
            putLong3(context, key, Long.parseLong(String.valueOf(value)));
        } else if (value instanceof Float) {
            putFloat3(context, key, Float.parseFloat(String.valueOf(value)));
        } else if (value instanceof Boolean) {
            putBoolean3(context, key, Boolean.parseBoolean(String.valueOf(value)));
        }
    }

    private static boolean hasKey(Context context, String key) {
        // Passes the presence check to the inherited contains on the singleton; the key's value is
        // not read here.
        return getInstance(context).contains(key);
    }

    /**
     * This class writes only true under the migration keys and never removes them, and they read
     * as false until first set.
     */
    private static final String OLD_DATA_MIGRATED = "old_data_migrated";

    public static void setOldDataMigrated(Context context) {
        putBoolean3(context, OLD_DATA_MIGRATED, true);
    }

    public static boolean isOldDataMigrated(Context context) {
        return getBoolean(context, OLD_DATA_MIGRATED, false);
    }

    /**
     * Second migration flag, kept under its own key with the same pattern: written as true, read
     * as false until then.
     */
    private static final String OLD_USER_LOGON_DATA_MIGRATED = "old_user_logon_data_migrated";

    public static void setOldUserLogonDataMigrated(Context context) {
        putBoolean3(context, OLD_USER_LOGON_DATA_MIGRATED, true);
    }

    public static boolean isOldUserLogonDataMigrated(Context context) {
        return getBoolean(context, OLD_USER_LOGON_DATA_MIGRATED, false);
    }

    private final static String TIME_ZONE = "time_zone";

    public static void setTimeZone(Context context, int value) {
        putInt3(context, TIME_ZONE, value);
    }

    public static int getTimeZone(Context context) {
        // -1 comes back when no zone has been saved, which keeps an unset zone apart from a stored
        // 0.
        return getInt(context, TIME_ZONE, -1);
    }

    /**
     * Write-only here: this class stores bound_info but offers no getter for it.
     */
    private final static String BOUNDINFO = "bound_info";

    public static void setBoundInfo(Context context, String value) {
        putString3(context, BOUNDINFO, value);
    }

    private final static String QUOTE_TYPE_FILED_MAP_CONFIG = "quote_type_filed_map_config";

    public static void setQuoteTypeFiledMapConfig(Context context, String value) {
        putString3(context, QUOTE_TYPE_FILED_MAP_CONFIG, value);
    }

    public static String getQuoteTypeFiledMapConfig(Context context, String defaultValue) {
        return getString(context, QUOTE_TYPE_FILED_MAP_CONFIG, defaultValue);
    }

    /**
     * Answers through hasKey, so it reflects whether the key exists rather than which config
     * string it holds.
     */
    public static boolean hasQuoteTypeFiledMapConfig(Context context) {
        return hasKey(context, QUOTE_TYPE_FILED_MAP_CONFIG);
    }

    /**
     * The stored key ends in 6; changing this literal leaves timestamps saved under the old key
     * unread, and the getter falls back to its default.
     */
    private final static String QUOTE_TYPE_FILED_MAP_CONFIG_UPDATED = "quote_type_filed_map_config_updated6";

    public static void setQuoteTypeFiledMapConfigUpdated(Context context, long value) {
        putLong3(context, QUOTE_TYPE_FILED_MAP_CONFIG_UPDATED, value);
    }

    public static long getQuoteTypeFiledMapConfigUpdated(Context context, long defaultValue) {
        return getLong(context, QUOTE_TYPE_FILED_MAP_CONFIG_UPDATED, defaultValue);
    }

    /**
     * Unlike the lowercase keys around it, this literal is upper case, and it must stay spelled
     * exactly as it is to keep reaching values saved under it.
     */
    private final static String QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED = "QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED";

    public static void setQuoteTypeSimpleFiledMapConfigUpdated(Context context, long value) {
        putLong3(context, QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED, value);
    }

    public static long getQuoteTypeSimpleFiledMapConfigUpdated(Context context, long defaultValue) {
        return getLong(context, QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED, defaultValue);
    }

    private final static String QUOTES_CENTER_GLOBAL_CATEGORY_UPDATED = "quotes_center_global_category_updated";

    public static void setQuotesCenterGlobalCategoryUpdated(Context context, long value) {
        putLong3(context, QUOTES_CENTER_GLOBAL_CATEGORY_UPDATED, value);
    }

    public static long getQuotesCenterGlobalCategoryUpdated(Context context, long defaultValue) {
        return getLong(context, QUOTES_CENTER_GLOBAL_CATEGORY_UPDATED, defaultValue);
    }

    /**
     * Write-only here; this class has no getter for this key.
     */
    private static final String QUOTES_CENTER_GLOBAL_CATEGORY = "quotes_center_global_category";

    public static void setQuotesCenterGlobalCategory(Context context, String value) {
        putString3(context, QUOTES_CENTER_GLOBAL_CATEGORY, value);
    }

    private final static String KEY_AD_LAUNCH_JSON = "ad_launch_json";

    public static void setAdLaunchJson(Context context, String value) {
        putString3(context, KEY_AD_LAUNCH_JSON, value);
    }

    public static String getAdLaunchJson(Context context, String defaultValue) {
        return getString(context, KEY_AD_LAUNCH_JSON, defaultValue);
    }

    private final static String KEY_AD_PULLDOWN = "ad_pull_down";

    public static void setAdPullDown(Context context, String value) {
        putString3(context, KEY_AD_PULLDOWN, value);
    }

    public static String getAdPullDown(Context context, String defaultValue) {
        return getString(context, KEY_AD_PULLDOWN, defaultValue);
    }

    /**
     * 通用公告
     */
    private final static String KEY_GENERAL_NOTICE_JSON = "general_notice_json";

    public static void setGeneralNoticeJson(Context context, String value) {
        putString3(context, KEY_GENERAL_NOTICE_JSON, value);
    }

    public static String getGeneralNoticeJson(Context context, String defaultValue) {
        return getString(context, KEY_GENERAL_NOTICE_JSON, defaultValue);
    }

    /**
     * ad searchtext
     */
    private final static String KEY_AD_SEARCH_TEXT_JSON = "ad_search_text_json";

    public static void setAdSearchTextJson(Context context, String value) {
        putString3(context, KEY_AD_SEARCH_TEXT_JSON, value);
    }

    public static String getAdSearchTextJson(Context context, String defaultValue) {
        return getString(context, KEY_AD_SEARCH_TEXT_JSON, defaultValue);
    }

    private final static String PREF_KEY_PATTERN_SHA1 = "pref_key_pattern_sha1";

    public static void setPrefKeyPatternSha1(Context context, String value) {
        putString3(context, PREF_KEY_PATTERN_SHA1, value);
    }

    public static String getPrefKeyPatternSha1(Context context, String defaultValue) {
        return getString(context, PREF_KEY_PATTERN_SHA1, defaultValue);
    }

    public static void clearPrefKeyPatternSha1(Context context) {
        // Deletes the key itself through the inherited remove2, so afterwards the getter returns
        // its default again.
        getInstance(context).remove2(PREF_KEY_PATTERN_SHA1);
    }

    private static final String CURRENT_VERSION_CODE = "current_version_code";

    public static int getCurrentVersionCode(Context context) {
        // Goes through edit(), so the context argument is unused and AppEngine's context is used
        // instead; 0 comes back when no version has been stored.
        return edit().getInt(CURRENT_VERSION_CODE, 0);
    }

    public static void setCurrentVersionCode(Context context, int value) {
        // Also ignores its context argument and writes through edit().
        edit().putInt2(CURRENT_VERSION_CODE, value);
    }

    private static final String SEARCH_HISTORY = "search_history";

    public static void setSearchHistory(Context context, String value) {
        putString3(context, SEARCH_HISTORY, value);
    }

    public static String getSearchHistory(Context context, String defaultValue) {
        return getString(context, SEARCH_HISTORY, defaultValue);
    }

    private static final String DEVELOPER_MODE = "developer_mode";

    public static void setDeveloperMode(Context context, boolean value) {
        putBoolean3(context, DEVELOPER_MODE, value);
    }

    public static boolean isDeveloperMode(Context context, boolean defaultValue) {
        return getBoolean(context, DEVELOPER_MODE, defaultValue);
    }

    private static final String PRIVATE_FUND_CERTIFIED = "private_fund_certified";

    public static void setPrivateFundCertified(Context context, boolean value) {
        putBoolean3(context, PRIVATE_FUND_CERTIFIED, value);
    }

    public static boolean isPrivateFundCertified(Context context, boolean defaultValue) {
        return getBoolean(context, PRIVATE_FUND_CERTIFIED, defaultValue);
    }

    private static final String RECENTLY_MENTIONED_USER_NEW = "recently_mentioned_user_new";

    /**
     * 读取最近@的用户
     */
    public static String getRecentlyMentionedUserNew(Context context, String defaultValue) {
        return getString(context, RECENTLY_MENTIONED_USER_NEW, defaultValue);
    }

    public static void setRecentlyMentionedUserNew(Context context, String value) {
        // Uses putString rather than putString3; both end in the same putString2 call.
        putString(context, RECENTLY_MENTIONED_USER_NEW, value);
    }

    /**
     * Read-only here: this class has no setter for this key.
     */
    private static final String RECENTLY_MENTIONED_STOCK = "recently_mentioned_stock";

    /**
     * 读取最近讨论的股票
     */
    public static String getRecentlyMentionedStock(Context context, String defaultValue) {
        return getString(context, RECENTLY_MENTIONED_STOCK, defaultValue);
    }

    private final static String ANDROID_APK_VERSION_CONFIG = "android_apk_version_config";

    public static void setAndroidApkVersionConfig(Context context, String value) {
        putString3(context, ANDROID_APK_VERSION_CONFIG, value);
    }

    public static String getAndroidApkVersionConfig(Context context, String defaultValue) {
        return getString(context, ANDROID_APK_VERSION_CONFIG, defaultValue);
    }

    private final static String ANDROID_APK_VERSION_CONFIG_UPDATE = "android_apk_version_config_update";

    public static long getAndroidApkVersionConfigUpdate(Context context, long defaultValue) {
        return getLong(context, ANDROID_APK_VERSION_CONFIG_UPDATE, defaultValue);
    }

    public static void setAndroidApkVersionConfigUpdate(Context context, long value) {
        putLong3(context, ANDROID_APK_VERSION_CONFIG_UPDATE, value);
    }

    private final static String ANDROID_APK_VERSION_CANCEL_TIME = "android_apk_version_cancel_time";

    public static long getAndroidApkVersionCancelTime(Context context, long defaultValue) {
        return getLong(context, ANDROID_APK_VERSION_CANCEL_TIME, defaultValue);
    }

    public static void setAndroidApkVersionCancelTime(Context context, long value) {
        putLong3(context, ANDROID_APK_VERSION_CANCEL_TIME, value);
    }

    private static final String PAY_MENTION_ANSWER_POSTFIX = "pay_mention_answer_postfix";

    public static String getPayMentionAnswerPostfix(Context context, String defaultValue) {
        return getString(context, PAY_MENTION_ANSWER_POSTFIX, defaultValue);
    }

    public static void setPayMentionAnswerPostfix(Context context, String value) {
        putString3(context, PAY_MENTION_ANSWER_POSTFIX, value);
    }

    private static final String PAY_MENTION_REFUSE_POSTFIX = "pay_mention_refuse_postfix";

    public static String getPayMentionRefusePostfix(Context context, String defaultValue) {
        return getString(context, PAY_MENTION_REFUSE_POSTFIX, defaultValue);
    }

    public static void setPayMentionRefusePostfix(Context context, String value) {
        putString3(context, PAY_MENTION_REFUSE_POSTFIX, value);
    }

    private static final String USER_MOBILE_SETTING = "user_mobile_setting";

    public static String getUserMobileSetting(Context context, String defaultValue) {
        return getString(context, USER_MOBILE_SETTING, defaultValue);
    }

    public static void setUserMobileSetting(Context context, String value) {
        putString3(context, USER_MOBILE_SETTING, value);
    }

    private static final String USER_ACCOUNT = "user_account";

    public static String getUserAccount(Context context, String defaultValue) {
        return getString(context, USER_ACCOUNT, defaultValue);
    }

    public static void setUserAccount(Context context, String value) {
        putString3(context, USER_ACCOUNT, value);
    }

    private static final String LAST_LOGIN_MODE = "last_login_mode";

    public static void setLastLoginMode(Context context, int value) {
        putInt3(context, LAST_LOGIN_MODE, value);
    }

    public static int getLastLoginMode(Context context, int defaultValue){
        return getInt(context,LAST_LOGIN_MODE,defaultValue);
    }

    private static final String HISTORY_ACCOUNT_INFO = "history_account_info";

    /**
     * Starts from an empty list, but that list survives only if parsing throws; with nothing
     * stored the JSON is empty and Gson returns null, so callers get null in that case.
     */
    public static List<AccountInfo> getHistoryAccountInfo(Context context) {
        List<AccountInfo> value = new ArrayList<AccountInfo>();
        try {
            // The anonymous TypeToken subclass captures List<AccountInfo>, so Gson builds
            // AccountInfo elements instead of generic maps.
            Type type = new TypeToken<List<AccountInfo>>() {
            }.getType();
            String json = getString(context, HISTORY_ACCOUNT_INFO, "");
            value = new Gson().fromJson(json, type);
        } catch (Exception e) {
            // Malformed JSON lands here; the error is logged and the empty list from the start is
            // returned.
            Logger.logException(e);
        }
        return value;
    }

    public static void setHistoryAccountInfo(Context context, List<AccountInfo> value) {
        try {
            Type type = new TypeToken<List<AccountInfo>>() {
            }.getType();
            // Serialises with the same list type the reader uses, so a saved list reads back
            // element for element; a null list is written as the JSON text null, which reads back
            // as null.
            String json = new Gson().toJson(value, type);
            putString3(context, HISTORY_ACCOUNT_INFO, json);
        } catch (Exception e) {
            // If serialising throws, putString3 is never reached, so the value stored before stays
            // as it was.
            Logger.logException(e);
        }
    }

    private static final String LAST_THIRD_AUTH_LOGIN_BY = "last_third_auth_login_by";

    public static String getLastThirdAuthLoginBy(Context context, String defaultValue) {
        return getString(context, LAST_THIRD_AUTH_LOGIN_BY, defaultValue);
    }

    public static void setLastThirdAuthLoginBy(Context context, String value) {
        putString3(context, LAST_THIRD_AUTH_LOGIN_BY, value);
    }

    /**
     * 交易按钮配置
     */
    private static final String TRADE_ACTION_BUTTON = "trade_action_button";

    public static String getTradeActionButton(Context context, String defaultValue) {
        return getString(context, TRADE_ACTION_BUTTON, defaultValue);
    }

    public static void setTradeActionButton(Context context, String value) {
        putString3(context, TRADE_ACTION_BUTTON, value);
    }

    /**
     * 交易通知
     */
    private static final String TRADE_NOTIFIES = "trade_notifies";

    public static String getTradeNotifies(Context context, String defaultValue) {
        return getString(context, TRADE_NOTIFIES, defaultValue);
    }

    public static void setTradeNotifies(Context context, String value) {
        putString3(context, TRADE_NOTIFIES, value);
    }

    private static final String USER_SKIP_IMPORT_STOCK = "user_skip_import_stock";

    /**
     * The boolean argument is the value written to the key, despite its name.
     */
    public static void setUserSkipImportStock(Context context, boolean defaultValue){
        putBoolean3(context, USER_SKIP_IMPORT_STOCK, defaultValue);
    }

    public static boolean getUserSkipImportStock(Context context, boolean defaultValue){
        return getBoolean(context, USER_SKIP_IMPORT_STOCK, defaultValue);
    }

    private static final String CUBE_LIST_VISITED = "cube_list_visited";

    public static boolean isCubeListVisited(Context context, boolean defValue) {
        return getBoolean(context, CUBE_LIST_VISITED, defValue);
    }

    public static void setCubeListVisited(Context context, boolean value) {
        putBoolean3(context, CUBE_LIST_VISITED, value);
    }

    /**
     * This class has only a getter for this key.
     */
    private static final String TRADE_SLIDE_SHOW_MORE_COLUMN_2 = "trade_slide_show_more_column_2";


    public static boolean isTradeSlideShowMoreColumn2(Context context, boolean defValue) {
        return getBoolean(context, TRADE_SLIDE_SHOW_MORE_COLUMN_2, defValue);
    }

    /**
     * 获取上一次提醒  推送权限时间
     */
    private static final String NOTIFICATION_REMIND_TIME_STAMP = "notification_remind_time_stamp";

    public static long getNotificationRemindTimeStamp(Context context, long defValue) {
        return getLong(context, NOTIFICATION_REMIND_TIME_STAMP, defValue);
    }

    public static void setNotificationRemindTimeStamp(Context context, long value) {
        putLong3(context, NOTIFICATION_REMIND_TIME_STAMP, value);
    }

    private static final String NOTIFICATION_REMIND_TIME = "notification_remind_time";

    /**
     * Separate int key from the long timestamp above; read each key back with the same type it was
     * written with.
     */
    public static int getNotificationRemindTime(Context context, int defValue) {
        return getInt(context, NOTIFICATION_REMIND_TIME, defValue);
    }

    public static void setNotificationRemindTime(Context context, int value) {
        putInt3(context, NOTIFICATION_REMIND_TIME, value);
    }

    private static final String NOTIFICATION_REMIND_TIME_STAMP_INIT = "notification_remind_time_stamp_init";

    /**
     * This class has no setter for this key, so it reads as defValue unless a generic put wrote
     * it; the plate-list tip below is the same.
     */
    public static boolean isNotificationRemindTimeStampInit(Context context, boolean defValue) {
        return getBoolean(context, NOTIFICATION_REMIND_TIME_STAMP_INIT, defValue);
    }

    private static final String QUOTE_CENTER_PLATE_LIST_TIPS = "quote_center_plate_list_tips";

    public static boolean isQuoteCenterPlateListTips(Context context, boolean defValue) {
        return getBoolean(context, QUOTE_CENTER_PLATE_LIST_TIPS, defValue);
    }

    private static final String SPLASH_AD_SHOW_TIME = "splash_ad_show_time";

    public static long getSplashAdShowTime(Context context, long defValue) {
        return getLong(context, SPLASH_AD_SHOW_TIME, defValue);
    }

    public static void setSplashAdShowTime(Context context, long value) {
        putLong3(context, SPLASH_AD_SHOW_TIME, value);
    }

    private static final String KEY_RATING_TIPS_SHOW_TIME = "key_rating_tips_show_time";

    public static long getKeyRatingTipsShowTime(Context context, long defValue) {
        return getLong(context, KEY_RATING_TIPS_SHOW_TIME, defValue);
    }

    public static void setKeyRatingTipsShowTime(Context context, long value) {
        putLong3(context, KEY_RATING_TIPS_SHOW_TIME, value);
    }

    private static final String KEY_RATING_TIPS_SHOW_COUNT = "key_rating_tips_show_count";

    public static int getKeyRatingTipsShowCount(Context context, int defValue) {
        return getInt(context, KEY_RATING_TIPS_SHOW_COUNT, defValue);
    }

    public static void setKeyRatingTipsShowCount(Context context, int value) {
        putInt3(context, KEY_RATING_TIPS_SHOW_COUNT, value);
    }

    /**
     * 保证金列表提示
     */
    private final static String KEY_MARGIN_LIST_TIP = "key_margin_list_tip";

    public static boolean isKeyMarginListTip(Context context, boolean defValue) {
        return getBoolean(context, KEY_MARGIN_LIST_TIP, defValue);
    }

    public static void setKeyMarginListTip(Context context, boolean value) {
        putBoolean3(context, KEY_MARGIN_LIST_TIP, value);
    }

    private final static String QUICK_ACTION_FIRST = "quick_action_first";

    public static boolean isQuickActionFirst(Context context, boolean defValue) {
        return getBoolean(context, QUICK_ACTION_FIRST, defValue);
    }

    public static void setQuickActionFirst(Context context, boolean value) {
        putBoolean3(context, QUICK_ACTION_FIRST, value);
    }

    /**
     * 查找好友
     */
    private final static String FIND_FRIEND_ITEM_FIRST = "find_friend_item_first";

    public static boolean isFindFriendItemFirst(Context context, boolean defValue) {
        return getBoolean(context, FIND_FRIEND_ITEM_FIRST, defValue);
    }

    public static void setFindFriendItemFirst(Context context, boolean value) {
        putBoolean3(context, FIND_FRIEND_ITEM_FIRST, value);
    }

    private final static String TRADE_SUPPORT_BROKER_CONFIG = "trade_support_broker_config";

    public static String getTradeSupportBrokerConfig(Context context, String defValue) {
        return getString(context, TRADE_SUPPORT_BROKER_CONFIG, defValue);
    }

    public static void setTradeSupportBrokerConfig(Context context, String value) {
        putString3(context, TRADE_SUPPORT_BROKER_CONFIG, value);
    }

    private final static String TRADE_SUPPORT_BROKER_CONFIG_UPDATED = "trade_support_broker_config_updated";

    public static long getTradeSupportBrokerConfigUpdated(Context context, long defValue) {
        return getLong(context, TRADE_SUPPORT_BROKER_CONFIG_UPDATED, defValue);
    }

    public static void setTradeSupportBrokerConfigUpdated(Context context, long value) {
        putLong3(context, TRADE_SUPPORT_BROKER_CONFIG_UPDATED, value);
    }

    private final static String SNOWX_TRADER_CONFIG_UPDATE_TIME = "snowx_trader_config_update_time";

    public static long getSnowxTraderConfigUpdateTime(Context context, long defValue) {
        return getLong(context, SNOWX_TRADER_CONFIG_UPDATE_TIME, defValue);
    }

    public static void setSnowxTraderConfigUpdateTime(Context context, long value) {
        putLong3(context, SNOWX_TRADER_CONFIG_UPDATE_TIME, value);
    }


    private static final String FIRST_SHOW_INTEREST = "first_show_interest";

    public static boolean isFirstShowInterest(Context context, boolean defValue) {
        return getBoolean(context, FIRST_SHOW_INTEREST, defValue);
    }

    public static void setFirstShowInterest(Context context, boolean value) {
        putBoolean3(context, FIRST_SHOW_INTEREST, value);
    }

    /**
     * 搜索
     */
    private static final String SEARCH_TODAY_HOTS = "search_today_hots";

    public static String getSearchTodayHots(Context context, String defValue) {
        return getString(context, SEARCH_TODAY_HOTS, defValue);
    }

    public static void setSearchTodayHots(Context context, String value) {
        putString3(context, SEARCH_TODAY_HOTS, value);
    }

    /**
     * 设置组合选中的分组
     */
    private static final String LAST_SELECT_PORTFOLIO_GROUPS = "last_select_portfolio_groups";

    public static String getLastSelectPortfolioGroups(Context context, String defValue) {
        return getString(context, LAST_SELECT_PORTFOLIO_GROUPS, defValue);
    }

    public static void setLastSelectPortfolioGroups(Context context, String value) {
        putString3(context, LAST_SELECT_PORTFOLIO_GROUPS, value);
    }

    private static final String LAST_REFRESH_TIME = "last_refresh_time";

    public static long getLastRefreshTime(Context context, long defValue) {
        return getLong(context, LAST_REFRESH_TIME, defValue);
    }

    public static void setLastRefreshTime(Context context, long value) {
        putLong3(context, LAST_REFRESH_TIME, value);
    }

    private static final String COMMENT_SORT = "comment_sort";

    public static int getCommentSort(Context context, int defValue) {
        return getInt(context, COMMENT_SORT, defValue);
    }

    /**
     * Stored as a plain int; this class gives no meaning to the sort values callers choose.
     */
    public static void setCommentSort(Context context, int value) {
        putInt3(context, COMMENT_SORT, value);
    }

    private static final String LAST_UNREAD_COMMENT_COUNT = "last_unread_comment_count";

    public static int getLastUnreadCommentCount(Context context, int defValue) {
        return getInt(context, LAST_UNREAD_COMMENT_COUNT, defValue);
    }

    public static void setLastUnreadCommentCount(Context context, int value) {
        putInt3(context, LAST_UNREAD_COMMENT_COUNT, value);
    }

    /**
     * 评论数提醒上一次更新时间戳
     */
    private static final String LAST_UNREAD_COMMENT_NOTICE_TS = "last_unread_comment_notice_ts";

    public static long getLastUnreadCommentNoticeTs(Context context, long defValue) {
        return getLong(context, LAST_UNREAD_COMMENT_NOTICE_TS, defValue);
    }

    public static void setLastUnreadCommentNoticeTs(Context context, long value) {
        putLong3(context, LAST_UNREAD_COMMENT_NOTICE_TS, value);
    }
}
