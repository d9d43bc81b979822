/*
 * Caches the user's stock indicator list, the layout list, their server defaults and a gesture
 * setting in static fields. Data comes from local preferences, bundled asset files and the HTTP
 * API. Remote and local copies are merged by comparing the largest update time in each. syncAll
 * loads from local storage first and then starts asynchronous fetches, skipping the user-specific
 * fetches for anonymous accounts. saveLocal and loadLocal pick SecurePreferences for anonymous
 * users and AppPreferences otherwise, so both must agree on the store for a key. Helpers map
 * indicator type codes to display labels and filter the enabled types against a fixed whitelist.
 */
package com.sollenex.android.stock.cache;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SecurePreferences;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.GestureSetting;
import com.sollenex.android.stock.model.IndexBean;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 股票的一些设置管理
 */
public class StockSettingManager {

    /**
     * User-chosen indicators; it starts empty, and empty is read as "not loaded yet", so
     * getIndexList lazily loads it from local storage. setIndexList refills this same object, so
     * references handed out earlier keep seeing updates.
     */
    private static ArrayList<IndexBean> indexList;
    /**
     * User layout entries; like indexList, empty means "not loaded", and setLayoutList refills it
     * in place rather than replacing the reference.
     */
    private static ArrayList<IndexBean> layoutList;

    /**
     * Server defaults; null, not empty, marks the not-loaded state, and either loadDefault* or the
     * first successful fetchDefault* response creates the list.
     */
    private static ArrayList<IndexBean> defaultIndexList;
    private static ArrayList<IndexBean> defaultLayoutList;

    /**
     * Cached gesture setting; null makes the next getGestureSetting reload it from storage or fall
     * back to the default.
     */
    private static GestureSetting gestureSetting;

    static {
        indexList = new ArrayList<>();
        layoutList = new ArrayList<>();
    }

    /**
     * Whitelist used by getEnabledIndexTypes; any enabled type not listed here is removed from
     * that method's result.
     */
    private static final String[] allIndexTypes = new String[]
            { "pe_ttm", "pe_forecast", "pb", "dividend_yield", "volume_ratio", "ps", "pcf",
              "followers", "total_shares", "float_shares", "capital_net_inflows", "main_net_inflows", "accer",
              "roe_ttm", "income_cagr", "net_profit_cagr"
            };

    /**
     * Loads from local storage only when the cache is empty, then sorts the shared list in place
     * by orderId on every call. It returns the cache itself, so an empty store yields the same
     * empty list rather than null.
     */
    public static ArrayList<IndexBean> getIndexList() {
        if (indexList.isEmpty()) {
            loadIndexList();
        }
        sortByOrderId(indexList);
        return indexList;
    }

    /**
     * Same lazy load as getIndexList, but no sorting is applied here.
     */
    public static ArrayList<IndexBean> getLayoutList() {
        if (layoutList.isEmpty()) {
            loadLayoutList();
        }
        return layoutList;
    }

    /**
     * Clears and refills the existing list, then broadcasts so listeners can refresh; every path
     * that adopts a new index list goes through here.
     */
    public static void setIndexList(ArrayList<IndexBean> list) {
        indexList.clear();
        indexList.addAll(list);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext());
        bm.sendBroadcast(new Intent("com.sollenex.android.action_PORTFOLIO_SETTING_SAVE"));
    }

    /**
     * Unlike setIndexList, this sends no broadcast, so layout changes are only seen on the next
     * read.
     */
    public static void setLayoutList(ArrayList<IndexBean> list) {
        layoutList.clear();
        layoutList.addAll(list);
    }

    /**
     * Tries storage first, then falls back to a built-in default, so this method never returns
     * null.
     */
    public static GestureSetting getGestureSetting() {

        if (null == gestureSetting) {
            gestureSetting = loadGestureSetting();
        }

        if (null == gestureSetting) {
            gestureSetting = createDefaultGestureSetting();
        }

        return gestureSetting;
    }

    /**
     * Update time 0 means any remote setting with a non-negative time wins in mergeGestureSetting,
     * because ties go to the remote copy.
     */
    private static GestureSetting createDefaultGestureSetting() {
        GestureSetting setting = new GestureSetting();
        setting.setValue(1);
        setting.setUpdateTime(0L);
        return setting;
    }

    /**
     * Can still return null if neither preferences nor the asset file yields a non-empty list;
     * sortByOrderId accepts null.
     */
    public static ArrayList<IndexBean> getDefaultIndexList() {
        if (defaultIndexList == null) {
            loadDefaultIndexList();
        }
        sortByOrderId(defaultIndexList);
        return defaultIndexList;
    }

    public static ArrayList<IndexBean> getDefaultLayoutList() {
        if (defaultLayoutList == null) {
            loadDefaultLayoutList();
        }
        return defaultLayoutList;
    }

    /**
     * Local loads run first so the caches are filled before the asynchronous callbacks compare
     * against them. loadDefault* only fills a null cache, so repeated syncs never overwrite
     * defaults that are already held. Default lists are fetched for everyone; user-specific
     * settings are fetched only for signed-in accounts.
     */
    public static void syncAll() {
        loadDefaultIndexList();
        loadDefaultLayoutList();
        loadIndexList();
        loadGestureSetting();

        loadLayoutList();
        fetchDefaultIndexList();
        fetchDefaultLayoutList();

        if (AccountManager.getInstance().isAnonymous()) {
            return;
        }

        fetchIndexList();
        fetchLayoutList();
        fetchGestureSetting();
    }

    /**
     * Drops the user caches and rereads them. Because loadLocal chooses the store by the current
     * account state, this reads whichever store matches that state now; the default lists are
     * kept.
     */
    public static void reloadFromLocal() {
        indexList.clear();
        layoutList.clear();
        gestureSetting = null;

        loadIndexList();
        loadGestureSetting();
        loadLayoutList();
    }

    /**
     * Clears the caches before syncAll, so the local loads refill them from scratch. The extra
     * fetchLayoutList means a signed-in user issues two layout requests, while an anonymous user
     * issues one.
     */
    public static void resetAll() {
        indexList.clear();
        layoutList.clear();
        gestureSetting = null;
        syncAll();
        fetchLayoutList();
    }

    /**
     * Errors are ignored, and a null response leaves the cache unchanged.
     */
    public static void fetchGestureSetting() {
        ApiManager.getHttpClient().getStockGestureSetting(
                "", new HttpCallback<GestureSetting>() {
                    @Override
                    public void onResponse(GestureSetting setting) {
                        if (setting != null) {
                            mergeGestureSetting(setting);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                    }
                });
    }

    /**
     * Sets the static cache as a side effect and broadcasts whenever stored JSON is found. It
     * returns null, leaving the cache untouched, when nothing is stored. Malformed JSON makes Gson
     * throw.
     */
    public static GestureSetting loadGestureSetting() {
        GestureSetting setting = null;

        String local = loadLocal("STOCK_SETTING_GESTURE");
        if (!TextUtils.isEmpty(local)) {
            setting = gestureSetting = GsonProvider.getGson().fromJson(local, GestureSetting.class);
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext());
            bm.sendBroadcast(new Intent("com.sollenex.android.action_PORTFOLIO_SETTING_SAVE"));
        }

        return setting;
    }

    /**
     * If the local update time is strictly larger, the local setting is uploaded; otherwise,
     * including on equal times, the remote setting is stored locally. Example: local 200 and
     * remote 150 uploads local; 150 and 150 stores remote.
     */
    private static void mergeGestureSetting(GestureSetting setting) {
        GestureSetting local = getGestureSetting();
        if (local != null) {
            if (local.getUpdateTime() > setting.getUpdateTime()) {
                setGestureSetting(local);
            } else {
                setGestureSettingLocal(setting);
            }
        } else {
            setGestureSettingLocal(setting);
        }
    }

    /**
     * Anonymous users are ignored entirely, so even the cache is left unchanged. For signed-in
     * users it updates the cache and uploads, but writes nothing to local preferences and sends no
     * broadcast.
     */
    public static void setGestureSetting(GestureSetting setting) {

        if (AccountManager.getInstance().isAnonymous()) {
            return;
        }

        gestureSetting = setting;
        String s = GsonProvider.getGson().toJson(setting);
        if (!TextUtils.isEmpty(s)) {
            ApiManager.getHttpClient().updateStockGestureSetting(String.valueOf(AccountManager.getInstance().getUid()), s);
        }
    }

    /**
     * The counterpart of setGestureSetting: it updates the cache, persists the setting and
     * broadcasts, but never uploads.
     */
    public static void setGestureSettingLocal(GestureSetting setting) {

        gestureSetting = setting;
        String s = GsonProvider.getGson().toJson(setting);
        if (!TextUtils.isEmpty(s)) {
            saveLocal("STOCK_SETTING_GESTURE", s);
        }

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext());
        bm.sendBroadcast(new Intent("com.sollenex.android.action_PORTFOLIO_SETTING_SAVE"));
    }

    /**
     * The first response just copies into a null cache. Later responses always replace the cache,
     * but are persisted only when they are newer. If the defaults hold more items than the user
     * list, the user list is replaced with copies of them. Example: 8 default items against 6 user
     * items gives the user 8 copied items and a broadcast. That replacement is not written to
     * local storage here.
     */
    public static void fetchDefaultIndexList() {
        ApiManager.getHttpClient().getStockIndexSetting(
                "default", new HttpCallback<ArrayList<IndexBean>>() {
                    @Override
                    public void onResponse(ArrayList<IndexBean> list) {
                        if (list != null && !list.isEmpty()) {
                            if (defaultIndexList == null) {
                                defaultIndexList = new ArrayList<>(list);
                            } else {
                                // The response is passed as the first argument, so a positive
                                // result means the server copy holds the newer update time.
                                if (compareUpdateTime(list, defaultIndexList) > 0) {
                                    saveDefaultIndexList(list);
                                }
                                defaultIndexList.clear();
                                defaultIndexList.addAll(list);
                            }

                            if (getIndexList() != null) {
                                if (defaultIndexList.size() > getIndexList().size()) {
                                    // 如果远程列表比自选列表长，在这里覆盖原自选列表
                                    setIndexList(copyList(defaultIndexList));
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                    }
                });
    }

    /**
     * Same flow as fetchDefaultIndexList for layouts; the replacement goes through setLayoutList,
     * so no broadcast is sent.
     */
    public static void fetchDefaultLayoutList() {
        ApiManager.getHttpClient().getStockLayoutSetting(
                "default", new HttpCallback<ArrayList<IndexBean>>() {
                    @Override
                    public void onResponse(ArrayList<IndexBean> list) {
                        if (list != null && !list.isEmpty()) {
                            if (defaultLayoutList == null) {
                                defaultLayoutList = new ArrayList<>(list);
                            } else {
                                if (compareUpdateTime(list, defaultLayoutList) > 0) {
                                    saveDefaultLayoutList(list);
                                }
                                defaultLayoutList.clear();
                                defaultLayoutList.addAll(list);
                            }

                            if (getLayoutList() != null) {
                                if (defaultLayoutList.size() > getLayoutList().size()) {
                                    // 如果远程列表比自选列表长，在这里覆盖原自选列表
                                    setLayoutList(copyList(defaultLayoutList));
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                    }
                });
    }

    /**
     * Always writes to SecurePreferences, whatever the account state, unlike saveLocal; null or
     * empty lists are skipped.
     */
    private static void saveDefaultIndexList(ArrayList<IndexBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        String defaultListString = GsonProvider.getGson().toJson(list);
        if (!TextUtils.isEmpty(defaultListString)) {
            SecurePreferences.putString("STOCK_SETTING_INDEX_LIST_DEFAULT",
                    defaultListString, AppEngine.getInstance().getContext());
        }
    }

    private static void saveDefaultLayoutList(ArrayList<IndexBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        String defaultListString = GsonProvider.getGson().toJson(list);
        if (!TextUtils.isEmpty(defaultListString)) {
            SecurePreferences.putString("STOCK_SETTING_LAYOUT_LIST_DEFAULT",
                    defaultListString, AppEngine.getInstance().getContext());
        }
    }

    /**
     * Reads the saved defaults first and falls back to the bundled asset file. It fills the cache
     * only while it is null, so an already loaded or fetched list is never replaced. An empty
     * parse result leaves the cache null.
     */
    private static void loadDefaultIndexList() {
        String s = SecurePreferences.getString("STOCK_SETTING_INDEX_LIST_DEFAULT", "",
                AppEngine.getInstance().getContext());
        if (TextUtils.isEmpty(s)) {
            s = AssetUtils.readAssetFile("stock_index_setting_default.json");
        }

        if (!TextUtils.isEmpty(s)) {
            ArrayList<IndexBean> list = GsonProvider.getGson().fromJson(s, new
                    TypeToken<ArrayList<IndexBean>>() { }.getType());
            if (list != null && !list.isEmpty()) {
                if (defaultIndexList == null) {
                    defaultIndexList = list;
                }
            }
        }
    }

    /**
     * Same source order and null-only assignment as loadDefaultIndexList, using the layout key and
     * asset file.
     */
    private static void loadDefaultLayoutList() {
        String s = SecurePreferences.getString("STOCK_SETTING_LAYOUT_LIST_DEFAULT", "",
                AppEngine.getInstance().getContext());
        if (TextUtils.isEmpty(s)) {
            s = AssetUtils.readAssetFile("stock_layout_setting_default.json");
        }

        if (!TextUtils.isEmpty(s)) {
            ArrayList<IndexBean> list = GsonProvider.getGson().fromJson(s, new
                    TypeToken<ArrayList<IndexBean>>() { }.getType());
            if (list != null && !list.isEmpty()) {
                if (defaultLayoutList == null) {
                    defaultLayoutList = list;
                }
            }
        }
    }

    /**
     * An empty or null response is ignored, so a blank server copy never wipes the local list.
     */
    public static void fetchIndexList() {
        ApiManager.getHttpClient().getStockIndexSetting("", new HttpCallback<ArrayList<IndexBean>>() {
            @Override
            public void onResponse(ArrayList<IndexBean> list) {
                if (list != null && !list.isEmpty()) {
                    mergeIndexList(list);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }

    public static void fetchLayoutList() {
        ApiManager.getHttpClient().getStockLayoutSetting("", new HttpCallback<ArrayList<IndexBean>>() {
            @Override
            public void onResponse(ArrayList<IndexBean> list) {
                if (list != null && !list.isEmpty()) {
                    mergeLayoutList(list);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }

    /**
     * Adopts the remote list, saving it locally and in the cache, when it is newer by update time
     * or has more items. It uploads the local list when the local copy is newer and not shorter,
     * and does nothing on equal times with no extra items. Example: remote max 500 and local 400
     * gives t = 100, so remote is adopted; remote 300, local 400, both 5 items gives t = -100, so
     * local is uploaded. An empty local list always adopts remote.
     */
    private static void mergeIndexList(ArrayList<IndexBean> list) {
        ArrayList<IndexBean> local = getIndexList();
        if (local != null && !local.isEmpty()) {
            long t = compareUpdateTime(list, local);
            if (t > 0 || (list.size() > local.size())) {
                saveIndexListLocal(list);
                setIndexList(list);
            } else if (t < 0) {
                saveIndexListRemote(local);
            }
        } else {
            saveIndexListLocal(list);
            setIndexList(list);
        }
    }

    /**
     * Same merge rules as mergeIndexList, applied to the layout cache and keys.
     */
    private static void mergeLayoutList(ArrayList<IndexBean> list) {
        ArrayList<IndexBean> local = getLayoutList();
        if (local != null && !local.isEmpty()) {
            long t = compareUpdateTime(list, local);
            if (t > 0 || (list.size() > local.size())) {
                saveLayoutListLocal(list);
                setLayoutList(list);
            } else if (t < 0) {
                saveLayoutListRemote(local);
            }
        } else {
            saveLayoutListLocal(list);
            setLayoutList(list);
        }
    }

    /**
     * The store is chosen by account state through loadLocal. A non-empty result is pushed into
     * the cache via setIndexList, which broadcasts. The parsed list is returned, not the cache
     * object; otherwise null is returned and the cache is left unchanged.
     */
    public static ArrayList<IndexBean> loadIndexList() {
        ArrayList<IndexBean> list = null;

        String s = loadLocal("STOCK_SETTING_INDEX_LIST");
        if (!TextUtils.isEmpty(s)) {
            list = GsonProvider.getGson().fromJson(s, new
                    TypeToken<ArrayList<IndexBean>>() { }.getType());
            if (list != null && !list.isEmpty()) {
                setIndexList(list);
                return list;
            }
        }
        return null;
    }

    /**
     * Mirrors loadIndexList for layouts, without a broadcast.
     */
    public static ArrayList<IndexBean> loadLayoutList() {
        ArrayList<IndexBean> list = null;

        String s = loadLocal("STOCK_SETTING_LAYOUT_LIST");
        if (!TextUtils.isEmpty(s)) {
            list = GsonProvider.getGson().fromJson(s, new
                    TypeToken<ArrayList<IndexBean>>() { }.getType());
            if (list != null && !list.isEmpty()) {
                setLayoutList(list);
                return list;
            }
        }

        return null;
    }

    /**
     * Does nothing for anonymous users or empty lists. Otherwise it sends the JSON with the uid as
     * a string and passes no callback, so the outcome is not observed here.
     */
    public static void saveIndexListRemote(ArrayList<IndexBean> list) {

        if (AccountManager.getInstance().isAnonymous()) {
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        String s = GsonProvider.getGson().toJson(list);
        if (!TextUtils.isEmpty(s)) {
            ApiManager.getHttpClient().updateStockIndexSetting(String.valueOf(AccountManager.getInstance().getUid()), s);
        }
    }

    /**
     * Same guards and request shape as saveIndexListRemote, for layouts.
     */
    public static void saveLayoutListRemote(ArrayList<IndexBean> list) {

        if (AccountManager.getInstance().isAnonymous()) {
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        String s = GsonProvider.getGson().toJson(list);
        if (!TextUtils.isEmpty(s)) {
            ApiManager.getHttpClient().updateStockLayoutSetting(String.valueOf(AccountManager.getInstance().getUid()), s);
        }
    }

    /**
     * Writes storage only and never the cache; callers pair it with setIndexList.
     */
    public static void saveIndexListLocal(ArrayList<IndexBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        String s = GsonProvider.getGson().toJson(list);
        if (!TextUtils.isEmpty(s)) {
            saveLocal("STOCK_SETTING_INDEX_LIST", s);
        }
    }

    public static void saveLayoutListLocal(ArrayList<IndexBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        String s = GsonProvider.getGson().toJson(list);
        if (!TextUtils.isEmpty(s)) {
            saveLocal("STOCK_SETTING_LAYOUT_LIST", s);
        }
    }

    /**
     * Returns the largest updateTime in the first list minus the largest in the second, so a
     * positive value means the first is newer. Both maxima start at 0, so times of 0 or below
     * never count. For nulls: both null gives 0, first null gives -1, second null gives 1.
     * Example: [100, 250] against [300] gives -50. Callers pass the remote list first despite the
     * parameter names.
     */
    private static long compareUpdateTime(ArrayList<IndexBean> local, ArrayList<IndexBean> remote) {
        if (local == null && remote == null) {
            return 0;
        } else if (local == null) {
            return -1;
        } else if (remote == null) {
            return 1;
        } else {
            long localUpdateTime = 0;
            long remoteUpdateTime = 0;

            for (IndexBean indexBean : local) {
                if (localUpdateTime < indexBean.getUpdateTime()) {
                    localUpdateTime = indexBean.getUpdateTime();
                }
            }

            for (IndexBean indexBean : remote) {
                if (remoteUpdateTime < indexBean.getUpdateTime()) {
                    remoteUpdateTime = indexBean.getUpdateTime();
                }
            }

            return localUpdateTime - remoteUpdateTime;
        }
    }

    /**
     * Anonymous data goes to SecurePreferences and signed-in data to AppPreferences; this must
     * stay in step with loadLocal or saved values will not be found.
     */
    private static void saveLocal(String key, String value) {

        if (AccountManager.getInstance().isAnonymous()) {
            SecurePreferences.putString(key, value, AppEngine.getInstance().getContext());
        } else {
            AppPreferences.putString(key, value);
        }

    }

    /**
     * Returns "" when the key is missing, which every caller checks with TextUtils.isEmpty.
     */
    private static String loadLocal(String key) {
        return AccountManager.getInstance().isAnonymous()
                ? SecurePreferences.getString(key, "", AppEngine.getInstance().getContext())
                : AppPreferences.getString(key, "");
    }

    /**
     * Builds a new list from each element's copy() result, so the caller receives a different list
     * object from the one passed in.
     */
    private static ArrayList<IndexBean> copyList(ArrayList<IndexBean> list) {
        ArrayList<IndexBean> tmpList = new ArrayList<>();

        for (IndexBean indexBean : list) {
            tmpList.add(indexBean.copy());
        }

        return tmpList;
    }

    /**
     * Null, empty or unknown type codes give "", so callers may add empty labels for unsupported
     * types.
     */
    public static String getIndexDisplayName(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }

        switch (type) {
            case "volume":
                return "成交量";
            case "amount":
                return "成交额";
            case "amplitude":
                return "振幅";
            case "chg":
                return "涨跌额";
            case "market_capital":
                return "总市值";
            case "turnover_rate":
                return "换手率";
            case "pe_ttm":
                return "市盈(TTM)";
            case "pt_cy":
                return "年初至今";

            case "followers":
                return "关注数";

            case "accer":
                return "涨速";
            case "capital_net_inflows":
                return "资金净流入";
            case "main_net_inflows":
                return "主力净流入";
            case "float_shares":
                return "流通股本";
            case "total_shares":
                return "总股本";


            case "pb":
                return "市净率";
            case "roe_ttm":
                return "ROE(TTM)";
            case "volume_ratio":
                return "量比";

            case "pe_forecast":
                return "市盈(动)";
            case "pcf":
                return "市现(TTM)";
            case "ps":
                return "市销(TTM)";
            case "dividend_yield":
                return "股息率";

            case "pt5":
                return "5日涨幅";
            case "pt10":
                return "10日涨幅";
            case "pt20":
                return "20日涨幅";
            case "pt60":
                return "60日涨幅";
            case "pt120":
                return "120日涨幅";
            case "pt250":
                return "250日涨幅";

            case "income_cagr":
                return "营收增速(CAGR)";
            case "net_profit_cagr":
                return "净利增速(CAGR)";
        }
        return "";
    }

    /**
     * Shortens the two CAGR labels and falls back to getIndexDisplayName for everything else. type
     * must not be null, because a switch on a null String throws NullPointerException.
     */
    private static String getIndexDisplayTitle(String type) {
        switch (type) {
            case "income_cagr":
                return "营收增速";
            case "net_profit_cagr":
                return "净利增速";
        }
        return getIndexDisplayName(type);
    }

    /**
     * Source priority: the sorted user list, then the defaultIndexList field read directly with no
     * lazy load or sort, then three hard-coded types. Only entries with onOff == 1 count. No
     * whitelist filter is applied here, so this can return more entries than getEnabledIndexTypes.
     */
    public static ArrayList<String> getEnabledIndexTitles() {
        ArrayList<String> indexNames = new ArrayList<>();
        if (getIndexList().size() > 0) {
            // 从用户自选列表取指标
            for (IndexBean indexBean : getIndexList()) {
                if (indexBean.getOnOff() == 1) {
                    indexNames.add(getIndexDisplayTitle(indexBean.getType()));
                }
            }
        } else if (defaultIndexList != null && defaultIndexList.size() > 0) {
            // 从默认指标列表中取指标
            for (IndexBean indexBean : defaultIndexList) {
                if (indexBean.getOnOff() == 1) {
                    indexNames.add(getIndexDisplayTitle(indexBean.getType()));
                }
            }
        } else {
            // 默认指标列表和自选指标列表都没有的话,使用写死的默认指标
            indexNames.add(getIndexDisplayName("chg"));
            indexNames.add(getIndexDisplayName("market_capital"));
            indexNames.add(getIndexDisplayName("pt_cy"));
        }

        return indexNames;
    }

    /**
     * Uses the same source priority and onOff filter as getEnabledIndexTitles, then drops types
     * missing from allIndexTypes.
     */
    public static ArrayList<String> getEnabledIndexTypes() {
        ArrayList<String> supportedIndexTypes = new ArrayList<>(allIndexTypes.length);
        Collections.addAll(supportedIndexTypes, allIndexTypes);
        ArrayList<String> enabledIndexTypes = new ArrayList<>();

        if (getIndexList().size() > 0) {
            // 从用户自选列表取指标
            for (IndexBean indexBean : getIndexList()) {
                if (indexBean.getOnOff() == 1) {
                    enabledIndexTypes.add(indexBean.getType());
                }
            }
        } else if (defaultIndexList != null && defaultIndexList.size() > 0) {
            // 从默认指标列表中取指标
            for (IndexBean indexBean : defaultIndexList) {
                if (indexBean.getOnOff() == 1) {
                    enabledIndexTypes.add(indexBean.getType());
                }
            }
        } else {
            // 默认指标列表和自选指标列表都没有的话,使用写死的默认指标
            enabledIndexTypes.add("chg");
            enabledIndexTypes.add("market_capital");
            enabledIndexTypes.add("pt_cy");
        }

        // 去掉app不支持的index
        int size = enabledIndexTypes.size();
        // After removing an element, size and i are both decremented so the element shifted into
        // slot i is checked next. Example: [pe_ttm, chg, pb] removes chg at i = 1, then rechecks
        // slot 1, which now holds pb. remove(Object) takes the first equal element, and any
        // earlier duplicate would already have been removed, so it hits slot i.
        for (int i = 0; i < size; i++) {
            String indexTye = enabledIndexTypes.get(i);
            if (!supportedIndexTypes.contains(indexTye)) {
                enabledIndexTypes.remove(indexTye);
                --size;
                --i;
            }
        }
        return enabledIndexTypes;
    }

    /** The colour blocks go with the gesture setting's value 1 or 2; 0 turns them off. */
    public static boolean isColorBlockDisabled() {
        GestureSetting setting = getGestureSetting();
        return setting != null && setting.getValue() == 0;
    }

    /**
     * Only value 2 counts; the default value 1 makes both this method and isColorBlockDisabled
     * return false.
     */
    public static boolean isGestureMode() {
        GestureSetting setting = getGestureSetting();
        return setting != null && setting.getValue() == 2;
    }

    /**
     * Sorts in place by ascending orderId; null or empty lists are left alone. Collections.sort is
     * stable, so equal orderIds keep their order. Example: orderIds 3, 1, 2 become 1, 2, 3.
     * Exceptions are printed and not rethrown.
     */
    private static void sortByOrderId(ArrayList<IndexBean> list) {
        if (list != null && list.size() > 0) {
            try {
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        IndexBean e1 = (IndexBean) lhs;
                        IndexBean e2 = (IndexBean) rhs;
                        return compareByOrder(e1, e2);
                    }

                    public int compareByOrder(IndexBean lhs, IndexBean rhs) {
                        return lhs.getOrderId() - rhs.getOrderId();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
