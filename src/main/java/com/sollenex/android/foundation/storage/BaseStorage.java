/*
 * Implements KeyValueStorage over one private SharedPreferences file whose name comes from the
 * subclass through getStorageName, prefixed with sp_file_. Reads return the stored value or the
 * given default, and writes go through a fresh editor each time. Change listeners are wrapped in
 * PreferenceListener objects and kept in a weak map so they can be unregistered later.
 */
package com.sollenex.android.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.WeakHashMap;

public abstract class BaseStorage implements KeyValueStorage {

    private final Object lock = new Object();
    private final SharedPreferences preferences;
    private final WeakHashMap<OnChangeListener, android.content.SharedPreferences.OnSharedPreferenceChangeListener> listeners = new WeakHashMap<>();

    protected BaseStorage(Context context) {
        // getStorageName is called from this constructor, before subclass fields are set, so
        // implementations must not depend on them; for example, the name chart_settings opens the
        // file sp_file_chart_settings.
        String name = "sp_file_" + String.format("%s", getStorageName());
        validateName(name);
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void validateName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name of sharedPreferences should not be null or empty");
        }
    }

    protected abstract String getStorageName();

    @Nullable
    @Override
    public String getString(String key, @Nullable String defVal) {
        return preferences.getString(key, defVal);
    }

    @Override
    public int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    @Override
    public long getLong(String key, long defVal) {
        return preferences.getLong(key, defVal);
    }

    @Override
    public boolean getBoolean(String key, boolean defVal) {
        return preferences.getBoolean(key, defVal);
    }

    @Override
    public boolean contains(String s) {
        return preferences.contains(s);
    }

    @Override
    public void putString2(String key, @Nullable String val) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // failed disk write is not reported to the caller.
        edit().putString(key, val).apply();
    }

    @Override
    public void putInt2(String key, int val) {
        edit().putInt(key, val).apply();
    }

    @Override
    public void putLong2(String key, long val) {
        edit().putLong(key, val).apply();
    }

    @Override
    public void putFloat2(String key, float val) {
        edit().putFloat(key, val).apply();
    }

    @Override
    public void putBoolean2(String key, boolean val) {
        edit().putBoolean(key, val).apply();
    }

    @Override
    public void remove2(String key) {
        edit().remove(key).apply();
    }

    @Override
    public void clear2() {
        // Unlike the put and remove methods, clear uses commit, which writes to disk before
        // returning; its success result is dropped.
        edit().clear().commit();
    }

    @Override
    public void addListener(OnChangeListener listener) {
        // The wrapper passes this storage, not the raw SharedPreferences, to the caller's
        // listener, and the map keyed by the caller's listener lets removeListener find the
        // wrapper to unregister.
        SharedPreferences.OnSharedPreferenceChangeListener callback = new PreferenceListener(this, listener);
        // The lock guards only the map; registering with the preferences happens outside it.
        synchronized (lock) {
            listeners.put(listener, callback);
        }
        preferences.registerOnSharedPreferenceChangeListener(callback);
    }

    @Override
    public void removeListener(OnChangeListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener callback;
        synchronized (lock) {
            callback = listeners.remove(listener);
        }
        preferences.unregisterOnSharedPreferenceChangeListener(callback);
    }

    private SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    private class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        private final KeyValueStorage owner;
        private final OnChangeListener callback;

        PreferenceListener(KeyValueStorage owner, OnChangeListener callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (callback != null) {
                callback.onSharedPreferenceChanged(owner, key);
            }
        }
    }

}
