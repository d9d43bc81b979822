/*
 * Keeps a process-wide list of recently mentioned users, capped at ten, stored as JSON in
 * preferences, and loads a stock search history from preferences the same way. Both lists are read
 * when the singleton is first built. Adding a user moves it to the end of the list and writes the
 * list back straight away.
 */
package com.sollenex.android.community;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.storage.prefs.PrefsUtil;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentUserManager {
    private List<User> recentUsers;
    private List<Map<String, String>> searchHistory;
    private static RecentUserManager instance;
    private Gson gson;

    private RecentUserManager() {
        init();
    }

    private void init() {
        recentUsers = new ArrayList<>();
        searchHistory = new ArrayList<>();
        gson = new Gson();

        loadUsers();
        loadSearchHistory();
    }

    /**
     * Synchronized lazy creation, so the first caller pays for reading both preference entries.
     */
    public synchronized static RecentUserManager getInstance() {
        if (instance == null)
            instance = new RecentUserManager();
        return instance;
    }

    /**
     * An equal user already present is moved to the end; otherwise, when ten users are stored, the
     * oldest at index 0 is dropped. For example, adding an eleventh user leaves users 2 through
     * 11.
     */
    public void addRecentUser(User user) {
        if (user == null)
            return;

        if (recentUsers.contains(user)) {
            recentUsers.remove(user);
        } else if (recentUsers.size() >= 10){
            recentUsers.remove(0);
        }
        recentUsers.add(user);
        saveUsers();
    }

    private void saveUsers() {
        PrefsUtil.setRecentlyMentionedUserNew(AppEngine.getInstance().getContext(), gson.toJson(recentUsers));
    }

    public List<User> loadUsers() {
        // Gson returns null for a null or empty string, so a missing entry falls back to an empty
        // list.
        String json = PrefsUtil.getRecentlyMentionedUserNew(AppEngine.getInstance().getContext(), null);
        if (gson.fromJson(json, new TypeToken<List<User>>(){}.getType()) != null) {
            recentUsers = gson.fromJson(json, new TypeToken<List<User>>(){}.getType());
        } else {
            recentUsers = new ArrayList<>();
        }
        return recentUsers;
    }

    private List<Map<String, String>> loadSearchHistory() {
        // Reads the stored history the same way as `loadUsers`, with an empty list when nothing
        // parses.
        String json = PrefsUtil.getRecentlyMentionedStock(AppEngine.getInstance().getContext(), null);
        if (gson.fromJson(json, new TypeToken<List<Map<String, String>>>(){}.getType()) != null) {
            searchHistory = gson.fromJson(json, new TypeToken<List<Map<String, String>>>(){}.getType());
        } else {
            searchHistory = new ArrayList<>();
        }
        return searchHistory;
    }
}
