/*
 * Keeps the migration version as an Int under "migrate_version" in the private
 * "sp_file_snowball_default" preferences file; it reads 0 until written.
 */
package com.sollenex.android.base

import android.content.Context
import android.content.SharedPreferences
import com.rensara.framework.App
import com.rensara.framework.storage.preference.PreferenceProperty

object MigrateVersionPrefs {
  var migrateVersion: Int by PrefDelegate("migrate_version", 0)

  class PrefDelegate<T>(key: String, default: T) : PreferenceProperty<T>(key, default) {
    override fun getPreferences(): SharedPreferences {
      return App.INSTANCE.getSharedPreferences("sp_file_snowball_default", Context.MODE_PRIVATE)
    }
  }
}
