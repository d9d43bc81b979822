/*
 * A property delegate whose reads and writes go to the SharedPreferences that getPreferences
 * returns. The read picks its typed getter from the runtime type of the default, while the write
 * picks its putter from the runtime type of the value written, so the two share only the key.
 */
package com.rensara.framework.storage.preference

import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * A property kept in [SharedPreferences] under [key]; reads give [default] until it is written.
 * Subclasses say which preferences file through [getPreferences].
 */
abstract class PreferenceProperty<T>(private val key: String, private val default: T) {

    abstract fun getPreferences(): SharedPreferences

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val prefs = getPreferences()
        // The branch follows the default, not T. A null default returns whatever raw value is
        // stored under the key, and an unsupported type such as Double throws.
        return when (default) {
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Float -> prefs.getFloat(key, default)
            is String -> prefs.getString(key, default)
            is Set<*> -> prefs.getStringSet(key, default as Set<String>)
            null -> prefs.all[key]
            else -> throw IllegalArgumentException("unsupported preference type for $key")
        } as T
    }

    @Suppress("UNCHECKED_CAST")
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = getPreferences().edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
            // Writing null deletes the key, so the next read gives the default again.
            null -> editor.remove(key)
            else -> throw IllegalArgumentException("unsupported preference type for $key")
        }
        // apply saves to disk in the background, but a read right after it already sees the new
        // value.
        editor.apply()
    }
}
