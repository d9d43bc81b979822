/*
 * Holds the user's on/off switches for important-event items in a static list, plus a separate
 * list of defaults. Local copies are read from preferences, with a bundled asset as the fallback
 * for defaults. refresh then asks the server for both lists and settles conflicts by comparing the
 * newest item update time on each side, uploading the local list when it is newer. Whenever the
 * user list is replaced, updateSettings sends a local broadcast so listeners can reread it.
 */
package com.sollenex.android.stock.cache;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.Env;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SecurePreferences;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.ItemSwitchBean;
import com.sollenex.gear.account.AccountManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ImportantEventManager {

    /**
     * Created once in the static block and afterwards only cleared and refilled, never reassigned,
     * so a reference returned by getSettings keeps seeing later changes.
     */
    private static ArrayList<ItemSwitchBean> settingList;
    /**
     * Stays null until loaded. loadDefaultSettings fills it only while it is still null, while
     * fetchDefaultSettings either creates it or replaces its contents.
     */
    private static ArrayList<ItemSwitchBean> defaultSettings;

    static {
        settingList = new ArrayList<ItemSwitchBean>();
    }

    /**
     * Local defaults and local user settings are loaded first so both lists are usable at once.
     * The two asynchronous requests that follow may overwrite them later.
     */
    private static void initialize() {
        ImportantEventManager.loadDefaultSettings();
        ImportantEventManager.loadLocalSettings();
        ImportantEventManager.fetchDefaultSettings();
        ImportantEventManager.fetchSettings();
    }

    /**
     * Rereads only local storage and makes no network request, unlike refresh.
     */
    public static void reload() {
        if (settingList != null && !settingList.isEmpty()) {
            settingList.clear();
        }
        loadLocalSettings();
    }

    public static void refresh() {
        if (settingList != null && !settingList.isEmpty()) {
            settingList.clear();
        }
        initialize();
    }

    /**
     * Loads from storage lazily when empty. The result is never null, but it may still be empty
     * when nothing is stored. Loading goes through updateSettings, so this getter can send a
     * broadcast.
     */
    public static ArrayList<ItemSwitchBean> getSettings() {
        if (settingList == null || settingList.isEmpty()) {
            loadLocalSettings();
        }

        return settingList;
    }

    public static ArrayList<ItemSwitchBean> getDefaultSettings() {
        if (defaultSettings == null) {
            loadDefaultSettings();
        }
        return defaultSettings;
    }

    /**
     * The given list's items are added to the shared list rather than the list itself being kept.
     * The broadcast is sent even when the contents did not change.
     */
    public static void updateSettings(@NonNull ArrayList<ItemSwitchBean> settings) {
        settingList.clear();
        settingList.addAll(settings);

        Intent intent = new Intent("com.sollenex.android.action_IMPORTANT_EVENT_SETTING_MODIFY");
        LocalBroadcastManager.getInstance(Env.appContext)
                .sendBroadcast(intent);
    }

    public static ArrayList<ItemSwitchBean> loadLocalSettings() {
        // The login state picks the storage: secure preferences when logged in, plain app
        // preferences otherwise.
        String settings = readSetting("IMPORTANT_EVENT_SETTING_LIST",
                AccountManager.getInstance().isLoggedIn());
        if (!TextUtils.isEmpty(settings)) {
            Type type = new TypeToken<ArrayList<ItemSwitchBean>>() {}.getType();
            ArrayList<ItemSwitchBean> list = GsonProvider.getGson()
                    .fromJson(settings, type);
            // An empty stored value or an empty array returns null and leaves the current list as
            // it was.
            if (list != null && !list.isEmpty()) {
                updateSettings(list);
                return list;
            }
        }
        return null;
    }

    private static void loadDefaultSettings() {
        String settings = readSetting("IMPORTANT_EVENT_SETTING_LIST_DEFAULT",
                true);
        // A stored server copy of the defaults wins, and the bundled asset is used only when none
        // is stored.
        if (TextUtils.isEmpty(settings)) {
            settings = AssetUtils.readAsset("important_event_setting_default.json");
        }

        if (!TextUtils.isEmpty(settings)) {
            Type type = new TypeToken<ArrayList<ItemSwitchBean>>() {}.getType();
            ArrayList<ItemSwitchBean> list = GsonProvider.getGson()
                    .fromJson(settings, type);
            // Only the first successful load is kept; a list that is already present is never
            // overwritten here.
            if (list != null && !list.isEmpty() && defaultSettings == null) {
                defaultSettings = list;
            }
        }

    }

    public static void fetchDefaultSettings() {
        // Asks for the switch list with version "default". The response feeds defaultSettings, not
        // the user list.
        requestSettings("default",
                new HttpCallback<ArrayList<ItemSwitchBean>>() {
                    @Override
                    public void onResponse(ArrayList<ItemSwitchBean> arrayList) {
                        if (arrayList != null && !arrayList.isEmpty()) {

                            if (defaultSettings == null) {
                                defaultSettings = new ArrayList<ItemSwitchBean>(arrayList);
                            }
                            else {
                                // The server defaults are persisted only when their newest update
                                // time is later than the current defaults'. The in-memory list is
                                // replaced in every case.
                                if (compareUpdateTime(arrayList, defaultSettings) > 0) {
                                    saveDefaultSettings(arrayList);
                                }
                                defaultSettings.clear();
                                defaultSettings.addAll(arrayList);
                            }

                            // When the defaults hold more items than the user list, the user list
                            // is replaced by per-item copies of the defaults, so later edits to
                            // the user list do not touch defaultSettings. For example, 5 defaults
                            // against 4 user items makes the user list 5 copies.
                            if (getSettings() != null
                                    && defaultSettings.size() > getSettings().size()) {
                                updateSettings(copySettings(defaultSettings));
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {

                    }

                });
    }

    public static void fetchSettings() {
        requestSettings("",
                new HttpCallback<ArrayList<ItemSwitchBean>>() {
                    @Override
                    public void onResponse(ArrayList<ItemSwitchBean> arrayList) {
                        if (arrayList != null && !arrayList.isEmpty()) {
                            mergeSettings(arrayList);
                        }

                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {

                    }

                });
    }

    /**
     * If the local list is empty, the server list is taken. If the server is newer or has more
     * items, it is saved and applied. If the local list is newer, it is uploaded. With equal times
     * and no extra items, nothing happens. For example, server max 200 against local 150 gives
     * diff 50, so the server list is taken.
     */
    private static void mergeSettings(@NonNull ArrayList<ItemSwitchBean> newSettings) {
        ArrayList<ItemSwitchBean> settings = ImportantEventManager.getSettings();
        if (settings == null || settings.isEmpty()) {
            saveSettings(newSettings);
            updateSettings(newSettings);
            return;
        }

        long diff = compareUpdateTime(newSettings, settings);
        if (diff > 0 || (newSettings.size() > settings.size())) {
            saveSettings(newSettings);
            updateSettings(newSettings);
        }
        else if (diff < 0) {
            uploadSettings(settings);
        }
    }

    public static void uploadSettings(ArrayList<ItemSwitchBean> settingList) {
        if (settingList == null || settingList.isEmpty()) {
            return;
        }

        String json = GsonProvider.getGson()
                .toJson(settingList);
        uploadSettingsJson(json);
    }

    public static void saveSettings(ArrayList<ItemSwitchBean> settings) {
        if (settings == null || settings.isEmpty()) {
            return;
        }

        String json = GsonProvider.getGson().toJson(settings);
        if (!TextUtils.isEmpty(json)) {
            writeSetting("IMPORTANT_EVENT_SETTING_LIST", json,
                    AccountManager.getInstance().isLoggedIn());
        }
    }

    private static void saveDefaultSettings(ArrayList<ItemSwitchBean> settings) {
        if (settings == null || settings.isEmpty()) {
            return;
        }

        String json = GsonProvider.getGson().toJson(settings);
        if (!TextUtils.isEmpty(json)) {
            writeSetting("IMPORTANT_EVENT_SETTING_LIST_DEFAULT", json,
                    true);
        }
    }

    /**
     * Returns the newest updateTime in newList minus the newest in oldList, so a positive result
     * means newList is newer. A null list counts as older, and an empty list counts as time 0.
     */
    private static long compareUpdateTime(@Nullable ArrayList<ItemSwitchBean> newList,
            @Nullable ArrayList<ItemSwitchBean> oldList) {
        if (newList == null && oldList == null) {
            return 0;
        }
        else if (newList == null) {
            return -1;
        }
        else if (oldList == null) {
            return 1;
        }
        else {
            long newItemMaxUpdateTime = 0;
            for (ItemSwitchBean item : newList) {
                if (newItemMaxUpdateTime < item.getUpdateTime()) {
                    newItemMaxUpdateTime = item.getUpdateTime();
                }
            }

            long oldItemMaxUpdateTime = 0;
            for (ItemSwitchBean item : oldList) {
                if (oldItemMaxUpdateTime < item.getUpdateTime()) {
                    oldItemMaxUpdateTime = item.getUpdateTime();
                }
            }

            return newItemMaxUpdateTime - oldItemMaxUpdateTime;
        }
    }

    private static void requestSettings(String version, HttpCallback<ArrayList<ItemSwitchBean>> callback) {
        ApiManager.getHttpClient().getSwitchSettings(version, "event",
                callback);
    }

    private static void uploadSettingsJson(String settings) {
        if (!TextUtils.isEmpty(settings)) {
            // The response's "data" member is read as a boolean, and only true sends the
            // broadcast. A missing member or a wrong type is swallowed by the catch.
            ApiManager.getHttpClient().updateSwitchSettings(String.valueOf(AccountManager.getInstance().getUid()),
                    "event", settings, new HttpCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject jsonObject) {
                            try {
                                boolean success = jsonObject.get("data").getAsBoolean();
                                if (success) {
                                    Intent intent = new Intent(
                                            "com.sollenex.android.action_ABNORMAL_INFO_IMPORTANT_EVENT_SETTING_UPSERT_SUCCESS");
                                    LocalBroadcastManager
                                            .getInstance(Env.appContext)
                                            .sendBroadcast(intent);
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException e) {

                        }
                    });
        }
    }

    /**
     * true uses SecurePreferences with the app context, false uses AppPreferences. A missing key
     * returns "".
     */
    private static String readSetting(String key, boolean authorByUser) {
        if (authorByUser) {
            return SecurePreferences.getString(key, "", Env.appContext);
        }
        return AppPreferences.getString(key, "");
    }

    private static void writeSetting(String key, String value, boolean authorByUser) {
        if (authorByUser) {
            SecurePreferences.putString(key, value, Env.appContext);
        }
        else {
            AppPreferences.putString(key, value);
        }
    }

    /**
     * Builds a new list with each item passed through its copy().
     */
    @NonNull
    private static ArrayList<ItemSwitchBean> copySettings(
            @NonNull ArrayList<ItemSwitchBean> arrayList) {
        ArrayList<ItemSwitchBean> settings = new ArrayList<ItemSwitchBean>();
        for (ItemSwitchBean itemSwitchBean : arrayList) {
            settings.add(itemSwitchBean.copy());
        }
        return settings;
    }

    /**
     * Reads settingList directly without lazy loading and falls back to the defaults only when it
     * is empty. The first item typed "notice" decides the answer; when there is no such item,
     * notices count as enabled.
     */
    public static boolean isNoticeEnabled() {
        ArrayList<ItemSwitchBean> notices = settingList;
        if (notices == null || notices.isEmpty()) {
            notices = getDefaultSettings();
        }

        for (ItemSwitchBean bean : notices) {
            if ("notice".equals(bean.getType())) {
                return bean.getOnOff() == 1;
            }
        }

        return true;
    }
}
