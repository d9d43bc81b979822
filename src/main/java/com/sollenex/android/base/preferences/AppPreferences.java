/*
 * Keeps app settings, sync markers and cached server text in a key-value storage kept apart for
 * each signed-in user, and passes a few device-wide reads on to SnowballPreferences. Every named
 * setter and getter pairs a private key string with a typed put or get helper, and each helper
 * calls getStorage(), which builds a new UserStorage whose module suffix is the current user id. A
 * getter's argument is what comes back when the current user has nothing saved. Doubles travel as
 * their bit pattern in a long entry, byte arrays as Base64 text, and putValue picks a helper from
 * its argument's runtime type.
 */
package com.sollenex.android.base.preferences;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.android.foundation.storage.ModularStorage;
import com.sollenex.gear.account.AccountManager2;

/**
 * Only static members: no instance is ever needed and no storage object is cached between calls,
 * so every access asks for storage afresh.
 */
public class AppPreferences {

    /**
     * Key names made public for code that works on storage directly through get() or the typed
     * helpers; none of the accessors in this class use these five.
     */
    public static String userPrivilegeConfigKey = "user_privilege_config";
    public static String hadTipNotMainlandIpKey = "had_tip_not_mainland_ip";
    public static String showHkHighLevelAdKey = "key_show_hk_high_level_ad";
    public static String showUsHighLevelAdKey = "key_show_us_high_level_ad";
    public static String portfolioGroupVisibleKey = "key_portfolio_group_visible";

    /**
     * Builds a new UserStorage on every call rather than keeping one, so the entries reached
     * follow whichever user id AccountManager2 reports when the storage asks for its suffix. The
     * context comes from the AppEngine singleton, which has to hold one before any accessor here
     * is used.
     */
    private static KeyValueStorage getStorage() {
        Context ctx = AppEngine.getInstance().getContext();
        return new UserStorage(ctx);
    }

    /**
     * The current user's storage itself, for callers that read and write keys directly or listen
     * to changes. get(), edit() and getInstance() are the same.
     */
    public static KeyValueStorage get() {
        // Each call returns a new object, so two calls never hand back the same instance even
        // though both reach the current user's entries.
        return getStorage();
    }

    public static KeyValueStorage edit() {
        return getStorage();
    }

    public static KeyValueStorage getInstance() {
        return getStorage();
    }

    /**
     * A double kept device-wide (not per user), such as an exchange rate.
     */
    public static double getDouble(Context context, String key, double def) {
        // Goes to SnowballPreferences rather than getStorage(), so it is a separate path from
        // getDouble(String, double) below, which reads per-user storage and decodes a long bit
        // pattern.
        return SnowballPreferences.getDouble(context, key, def);
    }

    /**
     * The paid-mention postfixes and the interest-picker flag are device-wide and kept by
     * SnowballPreferences, which their setters write.
     */
    public static String getPayMentionAnswerPostfix(Context context, String defaultValue) {
        return SnowballPreferences.getPayMentionAnswerPostfix(context, defaultValue);
    }

    public static String getPayMentionRefusePostfix(Context context, String defaultValue) {
        return SnowballPreferences.getPayMentionRefusePostfix(context, defaultValue);
    }

    public static boolean isFirstShowInterest(Context context, boolean defValue) {
        return SnowballPreferences.isFirstShowInterest(context, defValue);
    }

    /**
     * Each typed helper obtains storage through getStorage() and makes one call on it; every named
     * accessor further down is a thin wrapper over one of these helpers.
     */
    public static void putInt(String key, int value) {
        getStorage().putInt2(key, value);
    }

    public static int getInt(String key, int def) {
        return getStorage().getInt(key, def);
    }

    public static void putLong(String key, long value) {
        getStorage().putLong2(key, value);
    }

    public static long getLong(String key, long def) {
        return getStorage().getLong(key, def);
    }

    /**
     * Saves the exact IEEE 754 bit pattern in a long entry, so no precision is lost: 1.0 is stored
     * as 4607182418800017408 (0x3FF0000000000000). Reading the same key with getLong yields that
     * bit pattern, not a rounded number.
     */
    public static void putDouble(String key, double value) {
        long longValue = Double.doubleToLongBits(value);
        putLong(key, longValue);
    }

    /**
     * The default is turned into bits as well, so a missing key converts back to exactly def; with
     * def 0.0 the default bits are 0 and the result is 0.0. Only entries written by putDouble
     * decode to what was meant: a long 5 saved with putLong comes back as about 2.5e-323, a tiny
     * subnormal.
     */
    public static double getDouble(String key, double def) {
        long defLongValue = Double.doubleToLongBits(def);
        long longValue = getLong(key, defLongValue);
        return Double.longBitsToDouble(longValue);
    }

    public static void putString(String key, String value) {
        getStorage().putString2(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return getStorage().getString(key, defaultValue);
    }

    /**
     * Chooses the writer from the runtime type. Only String, Integer, Long, Float and Boolean
     * values are written; anything else, null and Double included, falls through every branch and
     * nothing is stored, with no error raised.
     */
    public static void putValue(String key, Object value) {
        if (value instanceof String) {
            putString(key, (String) value);
        } else if (value instanceof Integer) {
            // Each numeric and boolean branch turns the boxed value into text and parses it back,
            // which gives the same primitive: Integer 42 becomes "42" and then 42, Boolean.TRUE
            // becomes "true" and then true.
            int intValue = Integer.parseInt(value + "");
            putInt(key, intValue);
        } else if (value instanceof Long) {
            long longValue = Long.parseLong(value + "");
            putLong(key, longValue);
        } else if (value instanceof Float) {
            float floatValue = Float.parseFloat(value + "");
            putFloat(key, floatValue);
        } else if (value instanceof Boolean) {
            boolean booleanValue = Boolean.parseBoolean(value + "");
            putBoolean(key, booleanValue);
        }
    }

    public static void putBoolean(String key, boolean value) {
        getStorage().putBoolean2(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getStorage().getBoolean(key, defaultValue);
    }

    /**
     * Private, so within this class it is reached only from the Float branch of putValue.
     */
    private static void putFloat(String key, float value) {
        getStorage().putFloat2(key, value);
    }

    /**
     * Tells an entry that happens to equal a getter's default apart from no entry at all, which
     * the getters alone cannot do.
     */
    public static boolean containsKey(String key) {
        return getStorage().contains(key);
    }

    /**
     * Each private key from here on backs the setter and getter that follow it; keys must stay
     * distinct, since two accessors sharing one string would overwrite each other's value.
     */
    private final static String selectedTimelineGroupKey = "key_selected_timeline_group";

    public static void setSelectedTimelineGroup(int timelineType) {
        putInt(selectedTimelineGroupKey, timelineType);
    }

    public static int getSelectedTimelineGroup(int defaultTimelineType) {
        return getInt(selectedTimelineGroupKey, defaultTimelineType);
    }

    private final static String discussAllSinceIdKey = "key_discuss_all_since_id";

    /**
     * The four discussion feeds each keep their own since id under their own key, so writing one
     * never changes another's marker.
     */
    public static void setDiscussAllSinceId(long statusId) {
        putLong(discussAllSinceIdKey, statusId);
    }

    /**
     * The argument, though named statusId, is only the fallback returned when the current user has
     * no saved id.
     */
    public static long getDiscussAllSinceId(long statusId) {
        return getLong(discussAllSinceIdKey, statusId);
    }

    private final static String discussOriginalSinceIdKey = "key_discuss_original_since_id";

    public static void setDiscussOriginalSinceId(long statusId) {
        putLong(discussOriginalSinceIdKey, statusId);
    }

    public static long getDiscussOriginalSinceId(long statusId) {
        return getLong(discussOriginalSinceIdKey, statusId);
    }

    private final static String discussLongSinceIdKey = "key_discuss_long_since_id";

    public static void setDiscussLongSinceId(long statusId) {
        putLong(discussLongSinceIdKey, statusId);
    }

    public static long getDiscussLongSinceId(long statusId) {
        return getLong(discussLongSinceIdKey, statusId);
    }

    private final static String discussColumnSinceIdKey = "key_discuss_column_since_id";

    public static void setDiscussColumnSinceId(long statusId) {
        putLong(discussColumnSinceIdKey, statusId);
    }

    public static long getDiscussColumnSinceId(long statusId) {
        return getLong(discussColumnSinceIdKey, statusId);
    }

    private final static String lastCommentKey = "key_last_comment";

    /**
     * These notification markers are kept as strings, unlike the long since ids above, so the
     * value comes back exactly as the caller formatted it and no numeric conversion happens here.
     */
    public static void setLastComment(String sinceId) {
        putString(lastCommentKey, sinceId);
    }

    public static String getLastComment(String defaultSinceId) {
        return getString(lastCommentKey, defaultSinceId);
    }


    private final static String lastLikeKey = "key_last_like";

    public static void setLastLike(String sinceId) {
        putString(lastLikeKey, sinceId);
    }

    public static String getLastLike(String defaultSinceId) {
        return getString(lastLikeKey, defaultSinceId);
    }

    private final static String lastMentionKey = "key_last_mention";

    public static void setLastMention(String sinceId) {
        putString(lastMentionKey, sinceId);
    }

    public static String getLastMention(String defaultSinceId) {
        return getString(lastMentionKey, defaultSinceId);
    }

    private final static String newFollowerKey = "key_new_follower";

    public static void setNewFollower(String sinceId) {
        putString(newFollowerKey, sinceId);
    }

    public static String getNewFollower(String defaultSinceId) {
        return getString(newFollowerKey, defaultSinceId);
    }


    private final static String newPushKey = "key_new_push";

    public static void setNewPush(String sinceId) {
        putString(newPushKey, sinceId);
    }

    public static String getNewPush(String defaultSinceId) {
        return getString(newPushKey, defaultSinceId);
    }

    // paid mention

    private final static String newPaidMentionKey = "key_new_paid_mention";

    /**
     * Paid-mention and trade-notification markers follow the same string pattern, each under a key
     * of its own, so updating one leaves the others unchanged.
     */
    public static void setNewPaidMention(String sinceId) {
        putString(newPaidMentionKey, sinceId);
    }

    public static String getNewPaidMention(String defaultSinceId) {
        return getString(newPaidMentionKey, defaultSinceId);
    }

    // trade notification

    private final static String lastTradeNotificationKey = "key_last_trade_notification";

    public static void setLastTradeNotification(String sinceId) {
        putString(lastTradeNotificationKey, sinceId);
    }

    public static String getLastTradeNotification(String defaultSinceId) {
        return getString(lastTradeNotificationKey, defaultSinceId);
    }

    private final static String friendshipGroupsKey = "key_friendship_groups";

    /**
     * The groups are saved as one string in whatever form the caller passes; this class neither
     * parses nor checks it.
     */
    public static void setFriendshipGroups(String friendshipGroups) {
        putString(friendshipGroupsKey, friendshipGroups);
    }

    public static String getFriendshipGroups(String defaultFriendshipGroups) {
        return getString(friendshipGroupsKey, defaultFriendshipGroups);
    }

    private final static String remindKey = "key_remind";

    public static void setRemind(String friendshipGroups) {
        putString(remindKey, friendshipGroups);
    }

    public static String getRemind(String defaultRemind) {
        return getString(remindKey, defaultRemind);
    }

    private static final String cubeRankFilter = "cube_rank_filter";

    /**
     * The filter text and its update time at 291 are separate entries written by separate calls;
     * nothing here saves them together, so one can be present without the other.
     */
    public static void setCubeRankFilter(String filterResponse) {
        putString(cubeRankFilter, filterResponse);
    }

    public static String getCubeRankFilter(String defaultFilterResponse) {
        return getString(cubeRankFilter, defaultFilterResponse);
    }

    private static final String cubeRankFilterUpdate = "cube_rank_filter_updated";

    /**
     * Stored as a plain long; its unit and meaning are whatever the caller uses when writing and
     * comparing it.
     */
    public static void setCubeRankFilterUpdated(long filterUpdated) {
        putLong(cubeRankFilterUpdate, filterUpdated);
    }

    public static long getCubeRankFilterUpdated(long defaultFilterUpdated) {
        return getLong(cubeRankFilterUpdate, defaultFilterUpdated);
    }

    // anonymous user

    private static final String profileMenuConfigUpdateAnonymous = "profile_menu_config_updated_anonymous";
    /**
     * The anonymous menu config has keys apart from profile_menu_config, yet still sits in the
     * storage chosen by the current user id, like every other entry here.
     */
    private static final String profileMenuConfigAnonymous = "profile_menu_config_anonymous";

    public static long getProfileMenuConfigUpdatedAnonymous(long defaultUpdatedTime) {
        return getLong(profileMenuConfigUpdateAnonymous, defaultUpdatedTime);
    }

    public static String getProfileMenuConfigAnonymous(String defaultProfileMenuConfigJson) {
        return getString(profileMenuConfigAnonymous, defaultProfileMenuConfigJson);
    }

    // user

    private static final String profileMenuConfig = "profile_menu_config";

    /**
     * As with the cube rank entries, the menu config and its update time at 326 are written by
     * separate calls, one entry each.
     */
    public static void setProfileMenuConfig(String filterResponse) {
        putString(profileMenuConfig, filterResponse);
    }

    public static String getProfileMenuConfig(String defaultFilterResponse) {
        return getString(profileMenuConfig, defaultFilterResponse);
    }

    private static final String profileMenuConfigUpdate = "profile_menu_config_updated";

    public static void setProfileMenuConfigUpdated(long filterUpdated) {
        putLong(profileMenuConfigUpdate, filterUpdated);
    }

    public static long getProfileMenuConfigUpdated(long defaultFilterUpdated) {
        return getLong(profileMenuConfigUpdate, defaultFilterUpdated);
    }

    private static final String cubeRankConfig = "cube_rank_config";

    /**
     * Rank config text and its update value at 346 follow the same pairing as the filter entries
     * above, again with no step that writes both at once.
     */
    public static void setCubeRankConfig(String rankConfigResponse) {
        putString(cubeRankConfig, rankConfigResponse);
    }

    public static String getCubeRankConfig(String defaultRankConfigResponse) {
        return getString(cubeRankConfig, defaultRankConfigResponse);
    }

    private static final String cubeRankConfigUpdate = "cube_rank_config_update";

    public static void setCubeRankConfigUpdate(long rankConfigUpdate) {
        putLong(cubeRankConfigUpdate, rankConfigUpdate);
    }

    public static long getCubeRankConfigUpdate(long defaultRankConfigUpdate) {
        return getLong(cubeRankConfigUpdate, defaultRankConfigUpdate);
    }

    // trade key

    private final static String tradeKey = "trade_key";

    /**
     * Saved through putString like the other string entries, so each user id keeps its own value.
     */
    public static void setTradeKey(String dealKey) {
        putString(tradeKey, dealKey);
    }

    public static String getTradeKey(String defaultTradeKey) {
        return getString(tradeKey, defaultTradeKey);
    }

    // byte array

    public static void putBytes(String targetKey, byte[] bytes) {
        // A null array skips encoding and hands null on to putString, leaving what a null entry
        // means to the storage.
        String value = null;
        if (bytes != null) {
            // Base64.DEFAULT pads and inserts line breaks into long output. getBytes decodes
            // with the same flag, which accepts those breaks.
            value = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        putString(targetKey, value);
    }

    public static byte[] getBytes(String targetKey) {
        // A missing key falls back to "", which Base64.decode turns into an empty array rather
        // than null; text that isn't valid Base64 makes decode throw IllegalArgumentException. For
        // example, bytes {1, 2, 3} encode to text starting "AQID" and decode back to the same
        // three bytes.
        String base64 = getString(targetKey, "");
        return Base64.decode(base64, Base64.DEFAULT);
    }

    private static final String userCubeLevelKey = "user_cube_level";

    public static void setUserCubeLevel(String level) {
        // The level is stored as the caller's text and returned unchanged; no ordering or
        // validation happens here.
        putString(userCubeLevelKey, level);
    }

    public static String getUserCubeLevel(String def) {
        return getString(userCubeLevelKey, def);
    }

    private final static String tradePageTypeKey = "trade_page_type";

    /**
     * The trade page type is kept as a string while the portfolio page type at 405 is an int, so
     * each has to be read with its matching getter.
     */
    public static void setTradePageType(String tradePageType) {
        putString(tradePageTypeKey, tradePageType);
    }

    public static String getTradePageType(String defaultValue) {
        return getString(tradePageTypeKey, defaultValue);
    }

    private final static String portfolioPageTypeKey = "portfolio_page_type";

    public static void setPortfolioPageType(int tradePageType) {
        putInt(portfolioPageTypeKey, tradePageType);
    }

    public static int getPortfolioPageType(int defaultValue) {
        return getInt(portfolioPageTypeKey, defaultValue);
    }

    /// 首页股票tab selected key
    private final static String stockTabSelectedTitleKey = "stock_tab_selected_title";

    /**
     * The saved title is compared by callers with their tab titles; if a title changes, an old
     * saved value no longer matches any tab and callers get back what they stored before.
     */
    public static void setStockTabSelectedTitle(String keyTitle) {
        putString(stockTabSelectedTitleKey, keyTitle);
    }

    public static String getStockTabSelectedTitle(String defaultkey) {
        return getString(stockTabSelectedTitleKey, defaultkey);
    }

    /**
     * 首页股票 未开盘 已收盘 tab selected position
     */
    private final static String stockStatusSelectedTypeKey = "stock_status_selected_type";

    /**
     * The market-status tab choice is kept as a string, separate from the selected tab title
     * above.
     */
    public static void setStockStatusSelectedType(String selectedType) {
        putString(stockStatusSelectedTypeKey, selectedType);
    }

    public static String getStockStatusSelectedType(String defaultkey) {
        return getString(stockStatusSelectedTypeKey, defaultkey);
    }

    /// The stock page status tab last chosen: hot or new posts
    private final static String stockStatusTypeKey = "stock_status_type";

    /**
     * Stored as given; the getter's argument is returned until the user has picked a tab once.
     */
    public static void setStockStatusType(String type) {
        putString(stockStatusTypeKey, type);
    }

    public static String getStockStatusType(String defaultType) {
        return getString(stockStatusTypeKey, defaultType);
    }

    /// Stocks whose active-follower row was closed, as a JSON array of symbols
    private final static String dismissedFollowerSymbolsKey = "dismissed_follower_symbols";

    /**
     * The JSON is stored as given; it is neither parsed nor checked here, so a malformed array
     * only shows up when a caller parses it.
     */
    public static void setDismissedFollowerSymbols(String symbolsJson) {
        putString(dismissedFollowerSymbolsKey, symbolsJson);
    }

    public static String getDismissedFollowerSymbols(String defaultJson) {
        return getString(dismissedFollowerSymbolsKey, defaultJson);
    }

    /// 盘前、盘后折叠／展开状态 id
    private final static String stockPrepostExpandStatusKey = "stock_prepost_expand_status";

    /**
     * The getter's parameter, named expandStatus, is only the fallback used when the current user
     * has no saved state.
     */
    public static void setStockPrepostExpandStatus(boolean expandStatus) {
        putBoolean(stockPrepostExpandStatusKey, expandStatus);
    }

    public static boolean getStockPrepostExpandStatus(boolean expandStatus) {
        return getBoolean(stockPrepostExpandStatusKey, expandStatus);
    }

    private final static String payAskFirstInKey = "pay_ask_first_in";

    /**
     * These first-time flags store a single boolean each; whether true means "still to show" or
     * "already shown" is up to callers, and the getter's argument decides the answer for a user
     * with no entry yet.
     */
    public static void setPayAskFirstIn(boolean firstIn) {
        putBoolean(payAskFirstInKey, firstIn);
    }

    public static boolean getPayAskFirstIn(boolean defaultFirstIn) {
        return getBoolean(payAskFirstInKey, defaultFirstIn);
    }

    private final static String firstAnswerPaidQuestionKey = "first_answer_paid_question";

    public static void setFirstAnswerPaidQuestion(boolean firstInUserDetailActivity) {
        putBoolean(firstAnswerPaidQuestionKey, firstInUserDetailActivity);
    }

    public static boolean getFirstAnswerPaidQuestion(boolean defaultVal) {
        return getBoolean(firstAnswerPaidQuestionKey, defaultVal);
    }

    private final static String firstPayAtAuthorKey = "first_pay_at_author";

    public static void setFirstPayAtAuthor(boolean firstInUserDetailActivity) {
        putBoolean(firstPayAtAuthorKey, firstInUserDetailActivity);
    }

    public static boolean getFirstPayAtAuthor(boolean defaultVal) {
        return getBoolean(firstPayAtAuthorKey, defaultVal);
    }

    private final static String firstShowDragImageTipKey = "first_show_drag_image_tip";

    /**
     * Like the flags above, kept per user id, so a different signed-in account sees its own value
     * or the default.
     */
    public static void setFirstShowDragImageTip(boolean firstShowDragImageTip) {
        putBoolean(firstShowDragImageTipKey, firstShowDragImageTip);
    }

    public static boolean getFirstShowDragImageTip(boolean defaultVal) {
        return getBoolean(firstShowDragImageTipKey, defaultVal);
    }


    private final static String showDraftBoxTipKey = "show_draft_box_tip";

    /**
     * Same boolean pattern: nothing clears it here, so once written it stays until overwritten.
     */
    public static void setShowDraftBoxTip(boolean show) {
        putBoolean(showDraftBoxTipKey, show);
    }

    public static boolean getShowDraftBoxTip(boolean defaultVal) {
        return getBoolean(showDraftBoxTipKey, defaultVal);
    }

    private final static String payAskFirstInWriteKey = "pay_ask_first_in_write";

    public static void setPayAskFirstInWrite(boolean firstInWrite) {
        putBoolean(payAskFirstInWriteKey, firstInWrite);
    }

    public static boolean getPayAskFirstInWrite(boolean defaultFirstInWrite) {
        return getBoolean(payAskFirstInWriteKey, defaultFirstInWrite);
    }

    private final static String paidMentionAvailabilityKey = "paid_mention_availability";

    /**
     * Availability is cached as a boolean in the current user's storage; the getter's argument
     * stands in until the first write.
     */
    public static void setPaidMentionAvailability(boolean availability) {
        putBoolean(paidMentionAvailabilityKey, availability);
    }

    public static boolean getPaidMentionAvailability(boolean defaultAvailability) {
        return getBoolean(paidMentionAvailabilityKey, defaultAvailability);
    }

    private final static String enableHomeFriendKey = "enable_home_friend";

    /**
     * Switch stored per user; the getter returns the caller's default until a value is written.
     */
    public static void setEnableHomeFriend(boolean enableHomeFriend) {
        putBoolean(enableHomeFriendKey, enableHomeFriend);
    }

    public static boolean getEnableHomeFriend(boolean defaultEnableHomeFriend) {
        return getBoolean(enableHomeFriendKey, defaultEnableHomeFriend);
    }

    private final static String bonusSwitchKey = "bonus_switch";

    /**
     * The bonus switch and the bonus share switch at 563 are independent entries, so setting one
     * leaves the other untouched.
     */
    public static void setBonusSwitch(boolean isOn) {
        putBoolean(bonusSwitchKey, isOn);
    }

    public static boolean getBonusSwitch(boolean defaultIsOn) {
        return getBoolean(bonusSwitchKey, defaultIsOn);
    }

    private final static String bonusShareSwitchKey = "bonus_share_switch";

    public static void setBonusShareSwitch(boolean isOn) {
        putBoolean(bonusShareSwitchKey, isOn);
    }

    public static boolean getBonusShareSwitch(boolean defaultIsOn) {
        return getBoolean(bonusShareSwitchKey, defaultIsOn);
    }

    private final static String tradingOpportunitySwitchKey = "trading_opportunity_switch";

    public static void setTradingOpportunitySwitch(boolean isOn) {
        putBoolean(tradingOpportunitySwitchKey, isOn);
    }

	private final static String originalColumnKey = "original_column";

    /**
     * Open state of the original column, stored per user with the caller's default as fallback.
     */
    public static void setOriginalColumn(boolean isOpen) {
        putBoolean(originalColumnKey, isOpen);
    }

    public static boolean getOriginalColumn(boolean defaultValue) {
        return getBoolean(originalColumnKey, defaultValue);
    }

    private final static String publicTimelineBanner = "public_timeline_banner";

    /**
     * Banner flag kept as a boolean; callers choose what the default means when nothing is stored.
     */
    public static void setPublicTimelineBanner(boolean data) {
        putBoolean(publicTimelineBanner, data);
    }

    public static boolean getPublicTimelineBanner(boolean defaultValue) {
        return getBoolean(publicTimelineBanner, defaultValue);
    }

    private final static String shareH5ToWechatTimeline = "share_h5_to_wechat_timeline";

    /**
     * Timeline and friend sharing flags are separate entries, so enabling one leaves the other at
     * its saved value or default.
     */
    public static void setShareH5ToWechatTimeline(boolean isOpen) {
        putBoolean(shareH5ToWechatTimeline, isOpen);
    }

    public static boolean getShareH5ToWechatTimeline(boolean defaultValue) {
        return getBoolean(shareH5ToWechatTimeline, defaultValue);
    }

    private final static String shareH5ToWechatFriend = "share_h5_to_wechat_friend";

    public static void setShareH5ToWechatFriend(boolean isOpen) {
        putBoolean(shareH5ToWechatFriend, isOpen);
    }

    public static boolean getShareH5ToWechatFriend(boolean defaultValue) {
        return getBoolean(shareH5ToWechatFriend, defaultValue);
    }

    // status ad switch
    private final static String statusAdSwitch = "status_ad_switch";

    /**
     * Ad switch stored per user; the getter's argument covers users with no entry.
     */
    public static void setStatusAdSwitch(boolean data) {
        putBoolean(statusAdSwitch, data);
    }

    public static boolean getStatusAdSwitch(boolean defaultValue) {
        return getBoolean(statusAdSwitch, defaultValue);
    }

    private final static String showShareButton = "show_share_button";

    public static void setShowShareButton(boolean isShowShareButton) {
        putBoolean(showShareButton, isShowShareButton);
    }

    private final static String ptrRefreshNewStrategy = "ptl_refresh_new_strategy";

    /**
     * The private constant is named ptrRefreshNewStrategy while its key text reads ptl, and the
     * accessors use the ptl spelling; the stored key is the string, not the constant's name.
     */
    public static void setPtlRefreshNewStrategy(boolean isOn) {
        putBoolean(ptrRefreshNewStrategy, isOn);
    }

    public static boolean getPtlRefreshNewStrategy(boolean defaultValue) {
        return getBoolean(ptrRefreshNewStrategy, defaultValue);
    }

    private final static String quickComment = "quick_reply_comment";

    public static void setQuickReplyComment(boolean isShowShareButton) {
        putBoolean(quickComment, isShowShareButton);
    }

    private final static String hotSearchStockColorful = "hot_search_stock_colorful";

    public static void setHotSearchStockColorful(boolean needColorful) {
        putBoolean(hotSearchStockColorful, needColorful);
    }

    // "trade_action_button_last_sync"
    private static final String TRADE_ACTION_BUTTON_LAST_SYNC = "trade_action_button_last_sync";

    /**
     * Saved as a plain long; callers decide its unit and compare it against their own clock.
     */
    public static void setTradeActionButtonLastSync(long lastSyncTime) {
        putLong(TRADE_ACTION_BUTTON_LAST_SYNC, lastSyncTime);
    }

    public static long getTradeActionButtonLastSync(long def) {
        return getLong(TRADE_ACTION_BUTTON_LAST_SYNC, def);
    }

    private static final String FIRST_UPLOAD_PORTFOLIO_IMAGE = "first_upload_portfolio_image";

    /**
     * The portfolio image flag and the discussion popup flag at 680 use separate keys despite the
     * similar first-time pattern.
     */
    public static void setFirstUploadPortfolioImage(boolean isFirst) {
        putBoolean(FIRST_UPLOAD_PORTFOLIO_IMAGE, isFirst);
    }

    public static boolean getFirstUploadPortfolioImage(boolean defVal) {
        return getBoolean(FIRST_UPLOAD_PORTFOLIO_IMAGE, defVal);
    }


    private static final String SHOW_STATUS_DISCUSS_POPUP_ALREADY = "first_show_status_discuss_popup";

    public static void setFirstShowStatusDiscussPopup(boolean isFirst) {
        putBoolean(SHOW_STATUS_DISCUSS_POPUP_ALREADY, isFirst);
    }

    public static boolean getFirstShowStatusDiscussPopup(boolean defVal) {
        return getBoolean(SHOW_STATUS_DISCUSS_POPUP_ALREADY, defVal);
    }

    // 快捷交易、沪深港通 按钮配置列表
    private static final String ENTER_BUTTON_CONFIG_UPDATED = "enter_button_config_updated";

    /**
     * Update value for the enter-button config at 701; as with the other config pairs, the two are
     * written by separate calls.
     */
    public static void setEnterButtonConfigUpdated(long filterUpdated) {
        putLong(ENTER_BUTTON_CONFIG_UPDATED, filterUpdated);
    }

    public static long getEnterButtonConfigUpdated(long defaultFilterUpdated) {
        return getLong(ENTER_BUTTON_CONFIG_UPDATED, defaultFilterUpdated);
    }

    private static final String ENTER_BUTTON_CONFIG = "enter_button_config";

    /**
     * The config text is stored exactly as passed in and returned unchanged by the getter.
     */
    public static void setEnterButtonConfig(String rankConfigResponse) {
        putString(ENTER_BUTTON_CONFIG, rankConfigResponse);
    }

    public static String getEnterButtonConfig(String defaultRankConfigResponse) {
        return getString(ENTER_BUTTON_CONFIG, defaultRankConfigResponse);
    }

    // Public Timeline config
    private static final String publicTimelineConfigKey = "public_timeline_config_v9.5";

    /**
     * Timeline config text stored per user under its own key; the typeface setting at 762 is a
     * different entry.
     */
    public static void setPublicTimelineConfig(String value) {
        putString(publicTimelineConfigKey, value);
    }

    public static String getPublicTimelineConfig(String defValue) {
        return getString(publicTimelineConfigKey, defValue);
    }

    //During Live Special Status Since Id
    private static final String spLiveSpecialStatusSinceIdKey = "sp_live_special_status_since_id";

    /**
     * The live since id is a long while the live status cache at 733 is a string; they are written
     * independently.
     */
    public static void setSpLiveSpecialStatusSinceId(long sinceId) {
        putLong(spLiveSpecialStatusSinceIdKey, sinceId);
    }

    public static long getSpLiveSpecialStatusSinceId(long defValue) {
        return getLong(spLiveSpecialStatusSinceIdKey, defValue);
    }

    private static final String spLiveStatusCache = "sp_live_status_cache";

    public static void setSpLiveStatusCache(String statusCache) {
        putString(spLiveStatusCache, statusCache);
    }

    public static String getSpLiveStatusCache(String defValue) {
        return getString(spLiveStatusCache, defValue);
    }

    // bind phone cancel prompt
    private static final String KEY_BINDING_PHONE_REMINDER_CANCELED = "key_binding_phone_reminder_canceled";

    /**
     * Once set true, the getter returns true for this user until something writes false.
     */
    public static void setKeyBindingPhoneReminderCanceled(boolean canceled) {
        putBoolean(KEY_BINDING_PHONE_REMINDER_CANCELED, canceled);
    }

    public static boolean getKeyBindingPhoneReminderCanceled(boolean defValue) {
        return getBoolean(KEY_BINDING_PHONE_REMINDER_CANCELED, defValue);
    }

    // home timeline
    private static final String homeTimelineConfig = "home_timeline_config";

    public static void setHomeTimelineConfig(String value) {
        putString(homeTimelineConfig, value);
    }

    //  字体设置
    private static final String publicTimelineConfigTypeface = "public_timeline_config_typeface";

    /**
     * Typeface choice stored as text; the getter falls back to the caller's value for a user with
     * none.
     */
    public static void setPublicTimelineConfigTypeface(String value) {
        putString(publicTimelineConfigTypeface, value);
    }

    public static String getPublicTimelineConfigTypeface(String defValue) {
        return getString(publicTimelineConfigTypeface, defValue);
    }

    private static final String assetsInfoHide = "assets_info_hide";
    /**
     * Real and simulated asset hiding are separate keys, so hiding one leaves the other as it was.
     */
    public static void setAssetsInfoHide(boolean value) {
        putBoolean(assetsInfoHide, value);
    }
    public static boolean getAssetsInfoHide(boolean defValue) {
        return getBoolean(assetsInfoHide, defValue);
    }

    private static final String simulateAssetsInfoHide = "simulate_assets_info_hide";
    public static void setSimulateAssetsInfoHide(boolean value) {
        putBoolean(simulateAssetsInfoHide, value);
    }
    public static boolean getSimulateAssetsInfoHide(boolean defValue) {
        return getBoolean(simulateAssetsInfoHide, defValue);
    }


    // status read position
    private static final String statusReadPositionKey = "status_read_position";

    /**
     * Read positions for statuses and for news at 813 use separate keys, so one never overwrites
     * the other.
     */
    public static void setStatusReadPosition(String value) {
        putString(statusReadPositionKey, value);
    }

    public static String getStatusReadPosition(String defValue) {
        return getString(statusReadPositionKey, defValue);
    }

    //comment_cache
    private static final String commentCacheKey = "COMMENT_CACHE";

    //存的是评论，再存评论的点赞数，转发数，评论数
    public static void setCommentCache(String value) {
        // The whole cache is one string entry; each call replaces the previous value rather than
        // adding to it.
        putString(commentCacheKey, value);
    }

    public static String getCommentCache(String defValue) {
        return getString(commentCacheKey, defValue);
    }

    // news read position
    private static final String newsReadPositionKey = "news_read_position";

    public static void setNewsReadPosition(String value) {
        putString(newsReadPositionKey, value);
    }

    public static String getNewsReadPosition(String defValue) {
        return getString(newsReadPositionKey, defValue);
    }
    //report spam user ids
    private static final String reportSpamUserIdsKey = "report_spam_user_ids";

    //存的是被举报过的用户id
    public static void setReportSpamUserIds(String value) {
        // The id list is a single string, so adding an id means reading it, changing it and
        // writing the whole value back.
        putString(reportSpamUserIdsKey, value);
    }

    public static String getReportSpamUserIds(String defValue) {
        return getString(reportSpamUserIdsKey, defValue);
    }



    // 用户上一次选择的港美股交易账户
    private static final String hkTradeableAccountTypeSelected = "hk_tradeable_account_type_selected";

    /**
     * The selected account type is stored as text and returned unchanged; no check against known
     * types happens here.
     */
    public static void setHkTradeableAccountTypeSelected(String value) {
        putString(hkTradeableAccountTypeSelected, value);
    }

    public static String getHkTradeableAccountTypeSelected(String defValue) {
        return getString(hkTradeableAccountTypeSelected, defValue);
    }

    // 用来判断是不是需要开启时间线提醒开关
    private static final String TIME_LINE_REMIND_SWITCH = "TIME_LINE_REMIND_SWITCH";

    /**
     * Switch flag per user; the getter's argument applies until a value is written.
     */
    public static void setTimeLineRemindSwitch(boolean flag) {
        putBoolean(TIME_LINE_REMIND_SWITCH, flag);
    }

    public static boolean getTimeLineRemindSwitch(boolean defValue) {
        return getBoolean(TIME_LINE_REMIND_SWITCH, defValue);
    }

    // 用来记录当前用户是否点击过 webview 切换模式按钮
    private static final String HAS_CLICK_WEBVIEW_CHANGE_MODE_KEY = "webview_change_mode_tip";

    /**
     * The parameter named webview_change_mode is just the boolean saved under this key.
     */
    public static void setWebviewChangeModeTip(boolean webview_change_mode) {
        putBoolean(HAS_CLICK_WEBVIEW_CHANGE_MODE_KEY, webview_change_mode);
    }

    public static boolean getWebviewChangeModeTip(boolean defValue) {
        return getBoolean(HAS_CLICK_WEBVIEW_CHANGE_MODE_KEY, defValue);
    }

    // 用来记录当前用户是否今日不再提醒 im 清空key
    private static final String IM_CLEAR_ALL_KEY = "im_clear_all_tip";

    /**
     * Kept as a boolean only; no date is stored with it, so any per-day reset is up to callers.
     */
    public static void setImClearAllTip(boolean webview_change_mode) {
        putBoolean(IM_CLEAR_ALL_KEY, webview_change_mode);
    }

    public static boolean getImClearAllTip(boolean defValue) {
        return getBoolean(IM_CLEAR_ALL_KEY, defValue);
    }


    // 用来记录当前用户是否切换了皮肤
    private static final String webViewThemeKey = "is_theme_changed";

    /**
     * Theme flag stored in the current user's storage under its own key.
     */
    public static void setThemeChanged(boolean isThemeChanged) {
        putBoolean(webViewThemeKey, isThemeChanged);
    }

    public static boolean getThemeChanged(boolean defValue) {
        return getBoolean(webViewThemeKey, defValue);
    }

    // 用来记录引导消息是否被用户打开过了
    private static final String guideShown = "show_tip";
    /**
     * Stored under the key text show_tip; the getter's argument covers users with no entry.
     */
    public static void setShowTip(boolean showtip) {
        putBoolean(guideShown, showtip);
    }

    public static boolean getShowTip(boolean defValue) {
        return getBoolean(guideShown, defValue);
    }
    /**
     * 权限
     */
    private static final String SOME_PERMISSION_PERMANENTLY_DENIED = "some_permission_permanently_denied";

    /**
     * A single flag for all permissions together; which permission was denied is not recorded.
     */
    public static void setSomePermissionPermanentlyDenied(boolean flag) {
        putBoolean(SOME_PERMISSION_PERMANENTLY_DENIED, flag);
    }

    public static boolean getSomePermissionPermanentlyDenied(boolean defValue) {
        return getBoolean(SOME_PERMISSION_PERMANENTLY_DENIED, defValue);
    }

    // 记录已关闭嵌套的美港股延时行情
    private static final String IS_PORTFOLIO_HK_DELAY_CLOSED = "KEY_IS_PORTFOLIO_HK_DELAY_CLOSED";
    /**
     * Closed state of the delayed-quote notice, stored per user.
     */
    public static void setPortfolioHkDelayClosed(boolean flag) {
        putBoolean(IS_PORTFOLIO_HK_DELAY_CLOSED, flag);
    }
    public static boolean getPortfolioHkDelayClosed(boolean defValue) {
        return getBoolean(IS_PORTFOLIO_HK_DELAY_CLOSED, defValue);
    }

    // 记录是否显示投票浮窗
    private static final String SHOW_BALLOT = "show_ballot";
    /**
     * Ballot popup flag, per user, with the caller's default as fallback.
     */
    public static void setShowBallot(boolean flag) {
        putBoolean(SHOW_BALLOT, flag);
    }
    public static boolean getShowBallot(boolean defValue) {
        return getBoolean(SHOW_BALLOT, defValue);
    }
    //交易相关
    //FEATURE_SWITCH_TRADE_AUTO_UNLOCK
    private static final String FEATURE_SWITCH_TRADE_AUTO_UNLOCK = "FEATURE_SWITCH_TRADE_AUTO_UNLOCK";

    /**
     * Auto-unlock switch stored per user; no other trade state is touched by it.
     */
    public static void setTradeAutoUnlock(boolean flag) {
        putBoolean(FEATURE_SWITCH_TRADE_AUTO_UNLOCK, flag);
    }

    public static boolean getTradeAutoUnlock(boolean defValue) {
        return getBoolean(FEATURE_SWITCH_TRADE_AUTO_UNLOCK, defValue);
    }

    // 用来记录当前用户选择是否同意用户隐私保护协议
    private static final String USER_PRIVACY_AGREEMENT = "user_privacy_agreement";

    /**
     * Agreement choice saved per user id, so each account keeps its own answer.
     */
    public static void setUserPrivacyAgreement(boolean agree) {
        putBoolean(USER_PRIVACY_AGREEMENT, agree);
    }

    public static boolean getUserPrivacyAgreement(boolean defVal) {
        return getBoolean(USER_PRIVACY_AGREEMENT, defVal);
    }

    /**
     * Removes the entry rather than writing false, so a later getUserPrivacyAgreement falls back
     * to whatever default its caller passes; only the current user's entry is affected.
     */
    public static void clearUserPrivacyAgreement() {
        getStorage().remove2(USER_PRIVACY_AGREEMENT);
    }

    // 交易页显示新股通知是否显示某天内有新股可申购通知
    private static final String TRADE_NEW_STOCK_NOTIFY_TRADE_HOME = "trade_new_stock_notify_trade_home";

    /**
     * Notification flag saved as a boolean; any day boundary is handled by callers.
     */
    public static void setTradeNewStockNotifyTradeHome(boolean flag) {
        putBoolean(TRADE_NEW_STOCK_NOTIFY_TRADE_HOME, flag);
    }

    public static boolean getTradeNewStockNotifyTradeHome(boolean defValue) {
        return getBoolean(TRADE_NEW_STOCK_NOTIFY_TRADE_HOME, defValue);
    }

    // 首页股票指数中折线和烛柱图的选择
    private static final String STOCK_QUOTE_INDEX_MARKET_SELECTED = "stock_quote_index_market_selected";

    /**
     * Stored as an int index; its range is set by callers, and the getter returns their default
     * when none was saved.
     */
    public static void setStockQuoteIndexMarketSelected(int index) {
        putInt(STOCK_QUOTE_INDEX_MARKET_SELECTED, index);
    }

    public static int getStockQuoteIndexMarketSelected(int defValue) {
        return getInt(STOCK_QUOTE_INDEX_MARKET_SELECTED, defValue);
    }

    // 屏蔽可操盘的市场列表 KEY HIDE_STOCK_ACTIVE_FOLLOWER_SYMBOL_LIST
    private static final String HIDE_STOCK_ACTIVE_FOLLOWER_SYMBOL_LIST = "hide_stock_active_follower_symbol_list";

    /**
     * Symbol list stored as one string, in a key separate from dismissed_follower_symbols above.
     */
    public static void setHideStockActiveFollowerSymbolList(String symbolList) {
        putString(HIDE_STOCK_ACTIVE_FOLLOWER_SYMBOL_LIST, symbolList);
    }

    public static String getHideStockActiveFollowerSymbolList(String defValue) {
        return getString(HIDE_STOCK_ACTIVE_FOLLOWER_SYMBOL_LIST, defValue);
    }


    private static final String USER_INFO_COLLECT_TIME = "user_info_collect_time";

    /**
     * Saved as a plain long; callers decide its unit.
     */
    public static void setUserInfoCollectTime(long time) {
        putLong(USER_INFO_COLLECT_TIME, time);
    }

    public static long getUserInfoCollectTime(long defaultTime) {
        return getLong(USER_INFO_COLLECT_TIME, defaultTime);
    }

    /** 开关中的资金流、技术分析、客服、语音助手 */
    private static final String QUOTE_CENTER_RECORD_EXPANDED = "quote_center_record_expanded";

    /**
     * Builds a key without storing anything; callers pass the result to a put or get helper. For
     * example, page "2" and pos 3 give "quote_center_record_expanded_page2_pos3".
     */
    public static  String formatPagePosKey(String page,int pos){
        return String.format("%s_page%s_pos%s", QUOTE_CENTER_RECORD_EXPANDED, page, pos);
    }
    /**
     * Turns the int page into text first, so buildPagePosKey(2, 3) and formatPagePosKey("2", 3)
     * produce the same key.
     */
    public static String buildPagePosKey(int page,int pos){
        return formatPagePosKey(String.valueOf(page),pos);
    }
    /**
     * Holds the same text as QUOTE_CENTER_RECORD_EXPANDED, so keys from buildRecordKey and from
     * the page-pos builders share one prefix; a name passed here shaped like "page2_pos3" would
     * produce a page-pos key.
     */
    private static final String RECORD_CENTER_KEY = "quote_center_record_expanded";

    /**
     * For example, buildRecordKey("voice") returns "quote_center_record_expanded_voice".
     */
    public static String buildRecordKey(String key){
        return String.format("%s_%s", RECORD_CENTER_KEY, key);
    }

    /**
     * The key is written inline here and in the getter; both must use the same text to meet the
     * same entry.
     */
    public static void setNativeNews(boolean status) {
        putBoolean("native_news", status);
    }

    public static boolean getNativeNews(boolean defValue) {
        return getBoolean("native_news", defValue);
    }
    // what the app's data sync keeps: feature switches, user groups, the custom list and the key
    private static final String AD_FIXED_POSITION = "ad_fixed_position";
    private static final String STATUS_UPDATE_FAB = "status_update_fab";
    private static final String USER_GROUPS = "user_groups";
    private static final String CUSTOM_LIST = "custom_list";
    private static final String ENCODED_KEY = "encoded_key";

    /**
     * Each synced item is written by its own call under its own key, so a partial sync leaves the
     * rest at their previous values.
     */
    public static void setAdFixedPosition(boolean fixed) {
        putBoolean(AD_FIXED_POSITION, fixed);
    }

    public static void setStatusUpdateFab(boolean show) {
        putBoolean(STATUS_UPDATE_FAB, show);
    }

    /**
     * Group JSON stored as given and returned by the getter below unchanged; it is not parsed
     * here.
     */
    public static void setUserGroups(String json) {
        putString(USER_GROUPS, json);
    }

    public static String getUserGroups(String defValue) {
        return getString(USER_GROUPS, defValue);
    }

    public static void setCustomList(String json) {
        putString(CUSTOM_LIST, json);
    }

    /**
     * The encoded key is stored as text in the current user's storage, like the other entries
     * here.
     */
    public static void setEncodedKey(String encodedKey) {
        putString(ENCODED_KEY, encodedKey);
    }

    /**
     * Reads the entry as a string with "0" as default, so a missing key counts as zero: "0" gives
     * true, while "00" or "0.0" give false because only the exact text "0" matches.
     */
    public static boolean isZeroValue(String key) {
        String value =  getString(key,"0");
        return value.equals("0");
    }

    /**
     * Supplies ModularStorage with a fixed module name and the current user id as suffix;
     * getStorage() creates one per access.
     */
    private static class UserStorage extends ModularStorage {

        UserStorage(Context context) {
            super(context);
        }

        /**
         * Reads the user id on every request and logs it at debug level; user 12345 gives the
         * suffix "12345".
         */
        @Override
        protected String getModuleSuffix() {
            long userId = AccountManager2.getUserId();
            Log.d("UserStorage", "userId = " + userId);
            return String.valueOf(userId);
        }

        /**
         * The fixed name pairs with the per-user suffix; since the name never changes, the suffix
         * is the only part this class supplies that differs between users.
         */
        @Override
        protected String getModuleName() {
            return "module_snowball";
        }
    }
}
