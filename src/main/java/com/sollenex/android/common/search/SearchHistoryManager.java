/*
 * Process-wide singleton keeping search keywords in order from oldest to newest, capped at 30
 * entries. The list is saved to SnowballPreferences as a JSON string array. The constructor loads
 * the saved list, and each add or clear rewrites the whole list to preferences.
 */
package com.sollenex.android.common.search;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.SnowballPreferences;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {

    private Gson gson;
    private List<String> records;
    private static SearchHistoryManager instance;

    private SearchHistoryManager() {
        gson = new Gson();
        records = new ArrayList<>();
        initialize();
    }

    // 初始化
    private void initialize() {
        loadRecords();
    }

    /**
     * Creates the instance lazily on first call; the lock stops two first callers from each
     * building one.
     */
    public static synchronized SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }
        return instance;
    }

    // 添加搜索记录
    public void addRecord(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // A keyword already present moves to the end, so it counts as newest. A new keyword at the
        // cap drops the oldest entry first. For example, with 30 entries a new keyword removes
        // index 0 and the list stays at 30.
        if (records.contains(keyword)) {
            records.remove(keyword);
        } else if (records.size() >= 30) {
            records.remove(0);// 移除最早搜索记录
        }

        records.add(keyword);
        saveRecords();
    }

    private void saveRecords() {
        // 保存记录列表
        SnowballPreferences.setSearchHistory(AppEngine.getInstance().getContext(), gson.toJson(records));
    }

    public void clearRecords() {
        Logger.INSTANCE.d("clearSearchRecord");
        records.clear();
        saveRecords();
    }

    public List<String> loadRecords() {
        // 读取之前保存的搜索记录
        String json = SnowballPreferences.getSearchHistory(AppEngine.getInstance().getContext(), null);
        // No saved string, or JSON that parses to null, gives a fresh empty list. loadRecords
        // replaces the records field, so the list it returns is the same one later adds and clears
        // change.
        if (gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType()) != null) {
            records = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } else {
            records = new ArrayList<>();
        }

        return records;
    }
}
