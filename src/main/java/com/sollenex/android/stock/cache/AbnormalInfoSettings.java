/*
 * Keeps a list of on/off switch items as static state: a live current list and a default list,
 * each read from local preferences and then reconciled with copies fetched from the server. The
 * current list of an anonymous user, and every default list, is stored in SecurePreferences; a
 * signed-in user's current list is stored in AppPreferences. refreshAll loads the local data
 * before it starts the two server fetches, so their callbacks compare against what is already in
 * memory. A remote current list replaces the local one when its newest update time is later or it
 * has more items, and a newer local list is uploaded instead. Each call to setCurrentItems sends a
 * local broadcast so listeners can react.
 */
package com.sollenex.android.stock.cache;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContextHolder;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SecurePreferences;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.ItemSwitchBean;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;

public class AbnormalInfoSettings {
    /**
     * Never null; it is cleared and refilled in place, so a list returned by getCurrentItems keeps
     * seeing later changes.
     */
    private static ArrayList<ItemSwitchBean> currentItems = new ArrayList<>();
    /**
     * Stays null until a non-empty list comes from preferences, the bundled asset or the server.
     */
    private static ArrayList<ItemSwitchBean> defaultItems;

    /**
     * The local loads must run first, because the fetch callbacks compare server data against the
     * in-memory lists.
     */
    private static void refreshAll() {
        loadDefaultItems();
        loadLocalItems();
        fetchDefaultItems();
        fetchRemoteItems();
    }

    /**
     * Drops the in-memory list and rereads preferences; if nothing is stored, the list stays empty
     * and no broadcast is sent.
     */
    public static void resetToCache() {
        if (!currentItems.isEmpty()) {
            currentItems.clear();
        }
        loadLocalItems();
    }

    public static void forceReload() {
        if (!currentItems.isEmpty()) {
            currentItems.clear();
        }
        refreshAll();
    }

    /**
     * Loads from preferences only when the list is empty, so the result can still be an empty list
     * but is never null.
     */
    public static ArrayList<ItemSwitchBean> getCurrentItems() {
        if (currentItems.isEmpty()) {
            loadLocalItems();
        }
        return currentItems;
    }


    /**
     * Returns null when neither preferences nor the asset file yields a non-empty list.
     */
    public static ArrayList<ItemSwitchBean> getDefaultItems() {
        if (defaultItems == null) {
            loadDefaultItems();
        }
        return defaultItems;
    }

    /**
     * Copies the elements into the shared list rather than keeping newItems, then broadcasts even
     * when the contents did not change.
     */
    public static void setCurrentItems(ArrayList<ItemSwitchBean> newItems) {
        currentItems.clear();
        currentItems.addAll(newItems);
        // 发送异动设置修改通知
        Intent intent = new Intent("com.sollenex.android.action_ABNORMAL_INFO_SETTING_MODIFY");
        LocalBroadcastManager.getInstance(AppContextHolder.context).sendBroadcast(intent);
    }

    /**
     * The anonymity flag picks the same store that saveItems writes to; an empty string means no
     * saved list, and null is returned without touching currentItems.
     */
    public static ArrayList<ItemSwitchBean> loadLocalItems() {
        String json = readPreference("ABNORMAL_INFO_SETTING_LIST", AccountManager.getInstance().isAnonymous());
        if (!TextUtils.isEmpty(json)) {
            ArrayList<ItemSwitchBean> newItems = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<ItemSwitchBean>>() {}.getType());
            if (newItems != null && !newItems.isEmpty()) {
                setCurrentItems(newItems);
                return newItems;
            }
        }
        return null;
    }


    /**
     * Tries preferences first and the bundled asset second; the null check on the field keeps a
     * list already set, for example by a server response, from being overwritten here.
     */
    private static void loadDefaultItems() {
        String json = readPreference("ABNORMAL_INFO_SETTING_LIST_DEFAULT", true);
        // 如果preference中没有, 从assets获取
        if (TextUtils.isEmpty(json)) {
            json = AssetUtils.readAsset("abnormal_info_setting_default.json");
        }
        if (!TextUtils.isEmpty(json)) {
            ArrayList<ItemSwitchBean> defaultItems = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<ItemSwitchBean>>() {}.getType());
            if (defaultItems != null && !defaultItems.isEmpty() && AbnormalInfoSettings.defaultItems == null) {
                AbnormalInfoSettings.defaultItems = defaultItems;
            }
        }
    }


    /**
     * Passes "default" as the first request argument to ask for the default list; failures are
     * ignored.
     */
    public static void fetchDefaultItems() {
        fetchSettingList("default", new HttpCallback<ArrayList<ItemSwitchBean>>() {
            @Override
            public void onResponse(ArrayList<ItemSwitchBean> result) {
                if (result != null && !result.isEmpty()) {
                    // 本地默认列表为空时直接使用服务端数据
                    if (defaultItems == null) {
                        // With no local default, the server list is adopted but not persisted.
                        defaultItems = new ArrayList<>(result);
                    } else {
                        // 服务端版本大
                        if (compareUpdateTime(result, defaultItems) > 0) {
                            // Only a newer server list is persisted, yet the in-memory default
                            // list below is replaced by the server list in either case.
                            saveDefaultItems(result);
                        }
                        defaultItems.clear();
                        defaultItems.addAll(result);
                    }
                    // 默认列表比当前列表大，回退到默认列表
                    if (getCurrentItems() != null && defaultItems.size() > getCurrentItems().size()) {
                        setCurrentItems(copyItems(defaultItems));
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }


    /**
     * An empty first argument requests the current list; failures and empty results leave local
     * data unchanged.
     */
    public static void fetchRemoteItems() {
        fetchSettingList("", new HttpCallback<ArrayList<ItemSwitchBean>>() {
            @Override
            public void onResponse(ArrayList<ItemSwitchBean> result) {
                if (result != null && !result.isEmpty()) {
                    syncItems(result);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }


    /**
     * Example: remote newest time 200 and cache 150 give 50, so the remote list is saved and
     * adopted; remote 100 with 6 items against cache 150 with 5 still adopts remote; 100 against
     * 150 with equal sizes uploads the cache; equal times and sizes do nothing.
     */
    private static void syncItems(ArrayList<ItemSwitchBean> remoteItems) {
        ArrayList<ItemSwitchBean> cacheItems = getCurrentItems();

        if (cacheItems == null || cacheItems.isEmpty()) {
            saveItems(remoteItems);
            setCurrentItems(remoteItems);
        } else {
            // 服务端版本大或数据大
            long result = compareUpdateTime(remoteItems, cacheItems);
            if (result > 0 || (result <= 0 && remoteItems.size() > cacheItems.size())) {
                saveItems(remoteItems);
                setCurrentItems(remoteItems);
            } else if (result < 0) {
                cacheItems(cacheItems);
            }
        }
    }


    /**
     * Despite its name this writes nothing locally: it serializes the list with Gson and uploads
     * it; null or empty input is skipped.
     */
    public static void cacheItems(ArrayList<ItemSwitchBean> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        String json = GsonProvider.getGson().toJson(items);
        uploadSettingList(json);
    }

    /**
     * Persists only; callers must call setCurrentItems themselves to update memory and notify
     * listeners.
     */
    public static void saveItems(final ArrayList<ItemSwitchBean> items) {
        if (items != null && !items.isEmpty()) {
            String json = GsonProvider.getGson().toJson(items);
            if (!TextUtils.isEmpty(json)) {
                writePreference("ABNORMAL_INFO_SETTING_LIST", json, AccountManager.getInstance().isAnonymous());
            }
        }
    }

    /**
     * Defaults always go to SecurePreferences whatever the account state, matching
     * loadDefaultItems.
     */
    private static void saveDefaultItems(ArrayList<ItemSwitchBean> items) {
        if (items != null && !items.isEmpty()) {
            String json = GsonProvider.getGson().toJson(items);
            if (!TextUtils.isEmpty(json)) {
                writePreference("ABNORMAL_INFO_SETTING_LIST_DEFAULT", json, true);
            }
        }
    }


    /**
     * 比较两个列表的最新更新时间
     *
     * @return >0，则listA较新；<0，则listB较新
     */
    private static long compareUpdateTime(ArrayList<ItemSwitchBean> listA, ArrayList<ItemSwitchBean> listB) {
        // A null list counts as older than any non-null list, and two nulls count as equal.
        if (listA == null && listB == null) {
            return 0;
        } else if (listA == null) {
            return -1;
        } else if (listB == null) {
            return 1;
        }

        // Each side's newest time starts at 0, so an empty list counts as time 0; example: A times
        // 100 and 300, B time 250 give 300 - 250 = 50, so A is newer.
        long aMaxUpdateTime = 0;
        long bMaxUpdateTime = 0;
        for (ItemSwitchBean item : listA) {
            if(aMaxUpdateTime < item.getUpdateTime()) {
                aMaxUpdateTime = item.getUpdateTime();
            }
        }

        for (ItemSwitchBean item : listB) {
            if(bMaxUpdateTime < item.getUpdateTime()) {
                bMaxUpdateTime = item.getUpdateTime();
            }
        }

        return aMaxUpdateTime - bMaxUpdateTime;
    }


    // 请求设置列表
    private static void fetchSettingList(String before, HttpCallback<ArrayList<ItemSwitchBean>> httpCallback) {
        // The "dynamic" argument is the same category string the upload uses.
        ApiManager.getHttpClient().getSettingList(before, "dynamic", httpCallback);
    }

    // 上传设置数据
    private static void uploadSettingList(String settingData) {
        if (TextUtils.isEmpty(settingData)) {
            return;
        }
        // The upload is keyed by the account uid; only a response whose "data" field is boolean
        // true broadcasts the upsert-success action.
        ApiManager.getHttpClient().updateSettingList(String.valueOf(AccountManager.getInstance().getUid()),"dynamic", settingData, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                try {
                    boolean isSuccess = result.get("data").getAsBoolean();
                    if (isSuccess) {
                        Intent intent = new Intent("com.sollenex.android.action_ABNORMAL_INFO_IMPORTANT_EVENT_SETTING_UPSERT_SUCCESS");
                        LocalBroadcastManager.getInstance(AppContextHolder.context).sendBroadcast(intent);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }


    private static String readPreference(String key, boolean isSytem) {
        // Missing keys read as "", which callers treat as no saved list.
        return isSytem ? SecurePreferences.getString(key, "", AppContextHolder.context) : AppPreferences.getString(key, "");
    }

    private static void writePreference(String key, String value, boolean isSytem) {
        if (isSytem) {
            SecurePreferences.putString(key, value, AppContextHolder.context);
        } else {
            AppPreferences.putString(key, value);
        }
    }

    private static ArrayList<ItemSwitchBean> copyItems(ArrayList<ItemSwitchBean> items) {
        ArrayList<ItemSwitchBean> newItems = new ArrayList<>();
        for(ItemSwitchBean item: items) {
            // Each element is replaced by its own copy() result, so the new list shares no item
            // objects with the source list.
            newItems.add(item.copy());
        }
        return newItems;
    }

    public static boolean isNoticeEnabled() {
        // 解析个股提醒开关设置
        ArrayList<ItemSwitchBean> items = (currentItems != null && !currentItems.isEmpty()) ? currentItems : getDefaultItems();
        if (items == null) {
            // With no list at all, or with no item of type "notice" below, notices count as
            // enabled.
            return true;
        }
        for (ItemSwitchBean item : items) {
            if ("notice".equals(item.getType())) {
                // Only the first "notice" item decides the result: onOff 1 gives true, and any
                // other value, such as 0, gives false.
                return item.getOnOff() == 1;
            }
        }
        return true;
    }

}
