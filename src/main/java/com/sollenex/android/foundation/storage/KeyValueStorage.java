/*
 * Declares a typed key-value store: read methods that fall back to a given default, write methods
 * suffixed with 2, and change listeners.
 */
package com.sollenex.android.foundation.storage;

import android.support.annotation.Nullable;

/**
 * KeyValueStorage
 */
public interface KeyValueStorage {

    @Nullable
    String getString(String key, @Nullable String defVal);

    int getInt(String key, int defVal);

    long getLong(String key, long defVal);

    boolean getBoolean(String key, boolean defVal);

    boolean contains(String s);

    void putString2(String key, @Nullable String value);

    /**
     * Default alias, so implementers only provide putString2; putBoolean below works the same way,
     * while the int, long and float writes have no alias.
     */
    default void putString(String key, @Nullable String value) {
        putString2(key, value);
    }

    void putInt2(String key, int value);

    void putLong2(String key, long value);

    void putFloat2(String key, float val);

    void putBoolean2(String key, boolean value);

    default void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    void remove2(String key);

    void clear2();

    void addListener(OnChangeListener listener);

    void removeListener(OnChangeListener listener);

    interface OnChangeListener {
        void onSharedPreferenceChanged(KeyValueStorage storage, String key);
    }
}
