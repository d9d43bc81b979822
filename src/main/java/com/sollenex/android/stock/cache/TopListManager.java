/*
 * Keeps the in-memory and persisted top-list settings for the cn, hk and us markets, in two
 * copies: a default setting and the user's own setting. Both are first read from local
 * preferences, with a bundled asset as fallback for the default, and then refreshed asynchronously
 * from the server, whose callbacks overwrite the shared static fields. When local and server user
 * settings both exist, each market list is reconciled by its newest update time: the newer side
 * wins, and a newer local side is uploaded. Changes are announced by a local broadcast, and the
 * remaining static helpers map market and indicator keys to display strings.
 */
package com.sollenex.android.stock.cache;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.client.gson.GsonManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.TopListBean;
import com.sollenex.android.stock.model.TopListSettingBean;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.AccountManager2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * All state is static and shared, and network callbacks write the same fields that the getters
 * read, so the settings seen by callers can change between two calls.
 */
public class TopListManager {

  private static TopListSettingBean defaultSetting;
  private static TopListSettingBean userSetting;
  private static ArrayList<TopListBean> connectList;
  private static ArrayList<TopListBean> indexRankList;
  public static int unsetIndex = -1;

  /**
   * Local loading runs before the network fetches so that getters have data at once; the server
   * results arrive later and replace or reconcile it. Guests skip the user fetch and keep only the
   * locally stored user setting.
   */
  public static void resetSettings() {
    userSetting = null;
    loadDefaultSettings();
    loadUserSettings();
    fetchDefaultSettings();
    if (!AccountManager.getInstance().isGuest()) {
      fetchUserSettings();
    }
  }

  public static void refreshSettings() {
    // Clearing the user setting first means that a failed local load leaves it null, so the next
    // getter rebuilds it from the defaults.
    userSetting = null;
    loadDefaultSettings();
    loadUserSettings();
    fetchDefaultSettings();
    if (!AccountManager.getInstance().isGuest()) {
      fetchUserSettings();
    }
  }

  /**
   * Resolution order is the stored preference, then the bundled asset, which is written back to
   * the preference on first use. If both are empty, defaultSetting keeps whatever value it already
   * had, possibly null.
   */
  private static void loadDefaultSettings() {
    String json = SnowballPreferences.edit()
        .getString("QUOTE_CENTER_TOP_LIST_SETTING_DEFAULT", null);
    if (TextUtils.isEmpty(json)) {
      json = AssetUtils.readAsset("quote_center_top_list_default.json");
      if (!TextUtils.isEmpty(json)) {
        SnowballPreferences.edit()
            .putString("QUOTE_CENTER_TOP_LIST_SETTING_DEFAULT", json);
      }
    }
    if (!TextUtils.isEmpty(json)) {
      defaultSetting = GsonManager.getGson().fromJson(json, TopListSettingBean.class);
    }
  }

  /**
   * Fetches the server default for all three markets; on error nothing changes, so the locally
   * loaded default stays in use.
   */
  private static void fetchDefaultSettings() {
    final String category = "cn,hk,us";
    ApiManager.getHttpClient().getStockApi().getTopListSetting(
        String.valueOf(AccountManager2.getUid()), "default", category,
        new HttpCallback<TopListSettingBean>() {
          @Override
          public void onResponse(TopListSettingBean result) {
            // A result replaces the default only if all three market lists are present and
            // non-empty.
            if (isSettingValid(result, category)) {
              defaultSetting = result;
              saveDefaultSettings(defaultSetting);
              // Without a loaded user setting there is nothing to merge; a later getter builds one
              // from this default.
              if (userSetting != null) {
                mergeLists(userSetting, defaultSetting);
              }
            }
          }

          @Override
          public void onErrorResponse(SNBFClientException ex) {
          }
        });
  }

  /**
   * For each market, if the default has more entries than the user's list, the user list is
   * replaced by a deep copy of the default. For example, a user cn list of 5 beans and a default
   * cn list of 7 give a user cn list of 7 copies, discarding the 5. A null list on either side
   * leaves that market untouched.
   */
  private static void mergeLists(TopListSettingBean meSetting, TopListSettingBean defaultSetting) {
    if (meSetting.cn != null && defaultSetting.cn != null
        && defaultSetting.cn.size() > meSetting.cn.size()) {
      meSetting.cn = copyList(defaultSetting.cn);
    }
    if (meSetting.hk != null && defaultSetting.hk != null
        && defaultSetting.hk.size() > meSetting.hk.size()) {
      meSetting.hk = copyList(defaultSetting.hk);
    }
    if (meSetting.us != null && defaultSetting.us != null
        && defaultSetting.us.size() > meSetting.us.size()) {
      meSetting.us = copyList(defaultSetting.us);
    }
  }

  private static void saveDefaultSettings(TopListSettingBean setting) {
    if (setting == null) {
      return;
    }
    String json = GsonManager.getGson().toJson(setting);
    if (!TextUtils.isEmpty(json)) {
      SnowballPreferences.edit()
          .putString("QUOTE_CENTER_TOP_LIST_SETTING_DEFAULT", json);
    }
  }

  /**
   * Guests read from a different preference store than signed-in users, so the two kinds of
   * session never see each other's user settings.
   */
  private static String readSetting(String key) {
    return AccountManager.getInstance().isGuest()
        ? SnowballPreferences.edit().getString(key, null)
        : AppPreferences.getString(key, null);
  }

  private static void writeSetting(String key, String json) {
    if (AccountManager.getInstance().isGuest()) {
      SnowballPreferences.edit().putString(key, json);
    } else {
      AppPreferences.putString(key, json);
    }
  }

  /**
   * Broadcasts as soon as a local setting is found, before any server answer, so listeners can
   * show the stored lists straight away.
   */
  private static void loadUserSettings() {
    String json = readSetting("QUOTE_CENTER_TOP_LIST_SETTING");
    if (!TextUtils.isEmpty(json)) {
      userSetting = GsonManager.getGson()
          .fromJson(json, TopListSettingBean.class);
      sendSettingsModifiedBroadcast();
    }
  }

  /**
   * The empty second argument, in contrast to "default" in fetchDefaultSettings, requests the
   * user's own setting.
   */
  private static void fetchUserSettings() {
    final String category = "cn,hk,us";
    ApiManager.getHttpClient().getStockApi().getTopListSetting(
        String.valueOf(AccountManager2.getUid()), "", category,
        new HttpCallback<TopListSettingBean>() {
          @Override
          public void onResponse(TopListSettingBean result) {
            if (isSettingValid(result, category)) {
              // The server result goes in as the first argument, so inside syncCategory the "me"
              // list is the server's and the "app" list is the local one.
              if (userSetting != null) {
                syncSettings(result, userSetting);
              } else {
                // With no local setting, the whole server result becomes the user setting and is
                // stored in one write.
                saveUserSettings(result); //一次保存3个
              }
              sendSettingsModifiedBroadcast();
            }
          }

          @Override
          public void onErrorResponse(SNBFClientException e) {
          }
        });
  }

  /**
   * The category extra always names all three markets, since every caller may have changed any of
   * them.
   */
  private static void sendSettingsModifiedBroadcast() {
    Intent intent = new Intent("com.sollenex.android.action_QUOTE_CENTER_TOP_LIST_SETTING_MODIFY");
    intent.putExtra("KEY_CATEGORY", "cn,hk,us");
    LocalBroadcastManager
        .getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
  }

  /**
   * Assigns the in-memory field before writing, so callers see the new value even if serialization
   * yields nothing.
   */
  private static void saveUserSettings(TopListSettingBean setting) {
    if (setting == null) {
      return;
    }
    userSetting = setting;
    String json = GsonManager.getGson().toJson(setting);
    if (!TextUtils.isEmpty(json)) {
      writeSetting("QUOTE_CENTER_TOP_LIST_SETTING", json);
    }
  }

  private static void syncSettings(TopListSettingBean meSetting, TopListSettingBean appSetting) {
    syncCategory(meSetting.cn, appSetting.cn, "cn");
    syncCategory(meSetting.hk, appSetting.hk, "hk");
    syncCategory(meSetting.us, appSetting.us, "us");
  }

  /**
   * The comparison decides the winner per market, so one market can take the server list while
   * another keeps the local one.
   */
  private static void syncCategory(ArrayList<TopListBean> meList, ArrayList<TopListBean> appList,
      String category) {
    long ret = compareUpdateTime(meList, appList);
    if (ret < 0) {  //user list is older, use app list
      // The local list is newer: it is kept and also uploaded so the server catches up.
      setUserCategory(appList, category);
      uploadCategory(appList, category);
    } else if (ret > 0) { //user list is newer, use user list & save to local
      // The server list is newer: it replaces the local one and the whole setting is stored again.
      setUserCategory(meList, category);
      saveUserSettings(userSetting);
    }
    //user list & app list are same, do nothing
  }

  /**
   * Null or empty lists are never uploaded. No callback is passed, so the result of the request is
   * not observed here.
   */
  public static void uploadCategory(ArrayList<TopListBean> list, String category) {
    if (list == null || list.isEmpty()) {
      return;
    }
    String json = GsonManager.getGson().toJson(list);
    if (!TextUtils.isEmpty(json)) {
      ApiManager.getHttpClient().getStockApi()
          .updateTopListSetting(String.valueOf(AccountManager.getInstance().getUserId()), category, json);
    }
  }

  /**
   * Persists the in-memory user setting, including changes made through setUserCategory or by
   * editing lists returned from getUserCategory; does nothing while it is null.
   */
  public static void saveCurrentUserSettings() {
    saveUserSettings(userSetting);
  }

  /**
   * Compare modify time in two setting lists
   *
   * @param listA target list
   * @param listB src list
   * @return positive if listA newer, negative if listB newer, zero if equal.
   */
  public static long compareUpdateTime(ArrayList<TopListBean> listA,
      ArrayList<TopListBean> listB) {
    // Each side's time is the largest update time among its beans, starting from 0, so an empty
    // list counts as 0 and times below 0 are ignored.
    long timeA = 0, timeB = 0;
    if (listA == null && listB == null) {
      return 0;
    }
    // A null list counts as older than any non-null list, even an empty one.
    if (listA == null) {
      return -1;
    } else if (listB == null) {
      return 1;
    } else {
      for (TopListBean beanA : listA) {
        if (timeA < beanA.getUpdateTime()) {
          timeA = beanA.getUpdateTime();
        }
      }
      for (TopListBean beanB : listB) {
        if (timeB < beanB.getUpdateTime()) {
          timeB = beanB.getUpdateTime();
        }
      }
      // For example, update times {3, 9} against {5} give 9 - 5 = 4, so the first list is newer.
      return timeA - timeB;
    }
  }

  /**
   * Builds a new list of bean copies, so edits to the result do not reach the source beans; src
   * must not be null.
   */
  public static ArrayList<TopListBean> copyList(ArrayList<TopListBean> src) {
    ArrayList<TopListBean> copyList = new ArrayList<>();
    for (TopListBean bean : src) {
      copyList.add(bean.copy());
    }
    return copyList;
  }

  /**
   * Each market starts as a copy of the default, so user edits never alter the default lists.
   */
  private static void initUserSettings() {
    userSetting = new TopListSettingBean();
    userSetting.cn = copyList(getDefaultCategory("cn"));
    userSetting.hk = copyList(getDefaultCategory("hk"));
    userSetting.us = copyList(getDefaultCategory("us"));
  }

  /**
   * An empty category only requires a non-null setting. Otherwise the category string must contain
   * all of cn, hk and us and all three lists must be non-null and non-empty; "cn,hk" alone
   * therefore always fails.
   */
  public static boolean isSettingValid(TopListSettingBean setting, String category) {
    if (TextUtils.isEmpty(category)) {
      return setting != null;
    }
    return !(setting == null || !category.contains("cn") || setting.cn == null || setting.cn
        .isEmpty() || !category.contains("hk") || setting.hk == null || setting.hk.isEmpty()
        || !category.contains("us") || setting.us == null || setting.us.isEmpty());
  }

  /**
   * Stores the given list itself, not a copy, and only in memory; unknown categories and a null
   * user setting are ignored.
   */
  public static void setUserCategory(ArrayList<TopListBean> list, String category) {
    if (userSetting == null) {
      return;
    }
    switch (category) {
      case "cn":
        userSetting.cn = list;
        break;
      case "hk":
        userSetting.hk = list;
        break;
      case "us":
        userSetting.us = list;
        break;
      default:
        break;
    }
  }

  /**
   * Lazily builds the user setting from defaults, and returns the live list so changes to it
   * affect the in-memory setting.
   */
  public static ArrayList<TopListBean> getUserCategory(String category) {
    if (userSetting == null) {
      initUserSettings();
    }
    switch (category) {
      case "cn":
        return userSetting.cn;
      case "hk":
        return userSetting.hk;
      case "us":
        return userSetting.us;
      default:
        return null;
    }
  }

  /**
   * Takes upper-case market keys, unlike the lower-case keys of getUserCategory; GGT and KCB come
   * from fixed built-in lists rather than from the user setting.
   */
  public static ArrayList<TopListBean> getVisibleCategory(String category) {
    if (userSetting == null) {
      initUserSettings();
    }
    switch (category) {
      case "CN":
        return filterEnabledSorted(userSetting.cn);
      case "HK":
        return filterEnabledSorted(userSetting.hk);
      case "US":
        return filterEnabledSorted(userSetting.us);
      case "GGT":
        return getConnectList();
      case "KCB":
        return getIndexRankList();
      default:
        return null;
    }
  }

  /**
   * Keeps beans whose on/off flag is 1 and sorts them by ascending order id. For example, beans
   * (flag, order) (1,3), (0,1), (1,2) give [(1,2), (1,3)]. Any exception from sorting is swallowed
   * and the list is returned as it stands.
   */
  private static ArrayList<TopListBean> filterEnabledSorted(ArrayList<TopListBean> source) {
    ArrayList<TopListBean> list = new ArrayList<>();
    for (TopListBean bean : source) {
      if (bean.getOnOff() == 1) {
        list.add(bean);
      }
    }
    try {
      Collections.sort(list, (lhs, rhs) -> compareOrderId(lhs, rhs));
    } catch (Exception ignored) {
    }
    return list;
  }

  private static int compareOrderId(TopListBean lhs, TopListBean rhs) {
    return lhs.getOrderId() - rhs.getOrderId();
  }

  /**
   * Connect listings count as the HK market as well.
   */
  public static boolean isHkMarket(String market) {
    return "HK".equals(market) || "GGT".equals(market);
  }

  /**
   * Changes the default only in memory; nothing is persisted until saveDefaultSettings runs with
   * it.
   */
  public static void setDefaultCategory(ArrayList<TopListBean> list, String category) {
    if (defaultSetting == null) {
      return;
    }
    switch (category) {
      case "cn":
        defaultSetting.cn = list;
        break;
      case "hk":
        defaultSetting.hk = list;
        break;
      case "us":
        defaultSetting.us = list;
        break;
      default:
        break;
    }
  }

  /**
   * Tries a lazy load first, and still returns null when neither the stored preference nor the
   * asset holds JSON.
   */
  public static ArrayList<TopListBean> getDefaultCategory(String category) {
    if (defaultSetting == null) {
      loadDefaultSettings();
    }
    if (defaultSetting == null) {
      return null;
    }
    switch (category) {
      case "cn":
        return defaultSetting.cn;
      case "hk":
        return defaultSetting.hk;
      case "us":
        return defaultSetting.us;
      default:
        return null;
    }
  }

  /**
   * Unlike getDefaultCategory this does not load, so it returns null, even for GGT and KCB, until
   * the default setting has been loaded.
   */
  public static ArrayList<TopListBean> getDefaultVisibleCategory(String category) {
    if (defaultSetting == null) {
      return null;
    }
    switch (category) {
      case "CN":
        return filterEnabledSorted(defaultSetting.cn);
      case "HK":
        return filterEnabledSorted(defaultSetting.hk);
      case "US":
        return filterEnabledSorted(defaultSetting.us);
      case "GGT":
        return getConnectList();
      case "KCB":
        return getIndexRankList();
      default:
        return null;
    }
  }

  /**
   * Keyed by lower-case market codes; null or unknown keys give an empty string.
   */
  public static String getSettingTitle(String market) {
    if (market == null) {
      return "";
    }
    switch (market) {
      case "cn":
        return "\u6caa\u6df1\u699c\u5355\u8bbe\u7f6e";
      case "hk":
        return "\u6e2f\u80a1\u699c\u5355\u8bbe\u7f6e";
      case "us":
        return "\u7f8e\u80a1\u699c\u5355\u8bbe\u7f6e";
      default:
        return "";
    }
  }

  /**
   * Keyed by upper-case market codes, including GGT and KCB; null or unknown keys give an empty
   * string.
   */
  public static String getRankTitle(String market) {
    if (market == null) {
      return "";
    }
    switch (market) {
      case "CN":
        return "\u6caa\u6df1\u699c\u5355";
      case "HK":
        return "\u6e2f\u80a1\u699c\u5355";
      case "US":
        return "\u7f8e\u80a1\u699c\u5355";
      case "GGT":
        return "沪深港通榜单";
      case "KCB":
        return "科创板榜单";
      default:
        return "";
    }
  }

  /**
   * Maps upper-case markets to lower-case keys; KCB and unknown markets give an empty string.
   */
  public static String getMarketKey(String market) {
    if (market == null) {
      return "";
    }
    switch (market) {
      case "CN":
        return "cn";
      case "HK":
        return "hk";
      case "US":
        return "us";
      case "GGT":
        return "ggt";
      default:
        return "";
    }
  }

  /**
   * Built once and cached, so every caller gets the same list instance.
   */
  private static ArrayList<TopListBean> getConnectList() {
    if (connectList == null) {
      connectList = new ArrayList<>();
      connectList.add(new TopListBean("hgt", 1, 1));
      connectList.add(new TopListBean("sgt", 1, 2));
      connectList.add(new TopListBean("ggth", 1, 3));
      connectList.add(new TopListBean("ggts", 1, 4));
      connectList.add(new TopListBean("ah", 1, 5));
    }
    return connectList;
  }

  /**
   * Built once and cached like the connect list, and shared between the user and default visible
   * getters.
   */
  private static ArrayList<TopListBean> getIndexRankList() {
    if (indexRankList == null) {
      indexRankList = new ArrayList<>();
      indexRankList.add(new TopListBean("rise", 1, 1));
      indexRankList.add(new TopListBean("fall", 1, 2));
      indexRankList.add(new TopListBean("turnover_rate", 1, 3));
      indexRankList.add(new TopListBean("percent5m", 1, 4));
      indexRankList.add(new TopListBean("amplitude", 1, 5));
      indexRankList.add(new TopListBean("volume_ratio", 1, 6));
      indexRankList.add(new TopListBean("amount", 1, 7));
    }
    return indexRankList;
  }

  /**
   * Short labels; an empty or unknown indicator gives an empty string, and cyb and hgem map to the
   * same literal.
   */
  public static String getIndicatorName(String indicator) {
    if (TextUtils.isEmpty(indicator)) {
      return "";
    }
    switch (indicator) {
      case "rise":
        return "\u6da8\u5e45\u699c";
      case "fall":
        return "\u8dcc\u5e45\u699c";
      case "turnover_rate":
        return "\u6362\u624b\u7387";
      case "amount":
        return "\u6210\u4ea4\u989d";
      case "pt_cy":
        return "\u5e74\u521d\u81f3\u4eca";
      case "dividend_yield":
        return "\u80a1\u606f\u7387";
      case "roe_ttm":
        return "ROE";
      case "income_cagr":
        return "\u8425\u6536\u589e\u901f";
      case "net_profit_cagr":
        return "\u51c0\u5229\u589e\u901f";
      case "pe_ttm":
        return "\u5e02\u76c8\u7387";
      case "pb":
        return "\u5e02\u51c0\u7387";
      case "main_net_inflows":
        return "\u4e3b\u529b\u8d44\u91d1";
      case "ps":
        return "\u5e02\u9500\u7387";
      case "pcf":
        return "\u5e02\u73b0\u7387";
      case "hgt":
        return "\u6caa\u80a1\u901a";
      case "sgt":
        return "\u6df1\u80a1\u901a";
      case "ggth":
        return "\u6e2f\u80a1\u901a(\u6caa)";
      case "ggts":
        return "\u6e2f\u80a1\u901a(\u6df1)";
      case "ah":
        return "AH\u80a1";
      case "ipo_listed":
        return "\u5df2\u4e0a\u5e02\u65b0\u80a1";
      case "percent5m":
        return "\u6da8\u901f\u699c";
      case "amplitude":
        return "\u632f\u5e45\u699c";
      case "volume_ratio":
        return "\u91cf\u6bd4\u699c";
      case "cyb":
        return "\u521b\u4e1a\u677f";
      case "zxb":
        return "\u4e2d\u5c0f\u677f";
      case "us_china":
        return "\u4e2d\u6982\u80a1";
      case "us_star":
        return "\u660e\u661f\u80a1";
      case "market_capital":
        return "\u603b\u5e02\u503c";
      case "followers":
        return "\u5173\u6ce8\u699c";
      case "hot_1h":
        return "1h\u70ed\u80a1";
      case "hot_24h":
        return "24h\u70ed\u80a1";
      case "mb":
        return "\u4e3b\u677f";
      case "hgem":
        return "\u521b\u4e1a\u677f";
      default:
        return "";
    }
  }

  /**
   * Same keys as getIndicatorName; some entries, such as roe_ttm, pe_ttm, pb, ps, pcf and the cagr
   * keys, carry a parenthesized suffix here.
   */
  public static String getIndicatorFullName(String indicator) {
    if (TextUtils.isEmpty(indicator)) {
      return "";
    }
    switch (indicator) {
      case "rise":
        return "\u6da8\u5e45\u699c";
      case "fall":
        return "\u8dcc\u5e45\u699c";
      case "turnover_rate":
        return "\u6362\u624b\u7387";
      case "amount":
        return "\u6210\u4ea4\u989d";
      case "pt_cy":
        return "\u5e74\u521d\u81f3\u4eca";
      case "dividend_yield":
        return "\u80a1\u606f\u7387";
      case "roe_ttm":
        return "ROE(TTM)";
      case "income_cagr":
        return "\u8425\u6536\u589e\u901f(CAGR)";
      case "net_profit_cagr":
        return "\u51c0\u5229\u589e\u901f(CAGR)";
      case "pe_ttm":
        return "\u5e02\u76c8\u7387(TTM)";
      case "pb":
        return "\u5e02\u51c0\u7387(MRQ)";
      case "main_net_inflows":
        return "\u4e3b\u529b\u8d44\u91d1";
      case "ps":
        return "\u5e02\u9500\u7387(TTM)";
      case "pcf":
        return "\u5e02\u73b0\u7387(TTM)";
      case "hgt":
        return "\u6caa\u80a1\u901a";
      case "sgt":
        return "\u6df1\u80a1\u901a";
      case "ggth":
        return "\u6e2f\u80a1\u901a(\u6caa)";
      case "ggts":
        return "\u6e2f\u80a1\u901a(\u6df1)";
      case "ah":
        return "AH\u80a1";
      case "ipo_listed":
        return "\u5df2\u4e0a\u5e02\u65b0\u80a1";
      case "percent5m":
        return "\u6da8\u901f\u699c";
      case "amplitude":
        return "\u632f\u5e45\u699c";
      case "volume_ratio":
        return "\u91cf\u6bd4\u699c";
      case "cyb":
        return "\u521b\u4e1a\u677f";
      case "zxb":
        return "\u4e2d\u5c0f\u677f";
      case "us_china":
        return "\u4e2d\u6982\u80a1";
      case "us_star":
        return "\u660e\u661f\u80a1";
      case "market_capital":
        return "\u603b\u5e02\u503c";
      case "followers":
        return "\u5173\u6ce8\u699c";
      case "hot_1h":
        return "1h\u70ed\u80a1";
      case "hot_24h":
        return "24h\u70ed\u80a1";
      case "mb":
        return "\u4e3b\u677f";
      case "hgem":
        return "\u521b\u4e1a\u677f";
      default:
        return "";
    }
  }

  /**
   * Keyed by upper-case market codes like getRankTitle; null or unknown markets give an empty
   * string.
   */
  public static String getMarketName(String market) {
    if (market == null) {
      return "";
    }
    switch (market) {
      case "CN":
        return "沪深";
      case "HK":
        return "\u6e2f\u80a1";
      case "US":
        return "\u7f8e\u80a1";
      case "GGT":
        return "沪深港通";
      case "KCB":
        return "科创";
      default:
        return "";
    }
  }
}
