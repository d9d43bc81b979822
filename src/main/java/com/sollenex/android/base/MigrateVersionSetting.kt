package com.sollenex.android.base

import com.rensara.framework.base.RangeFiller

class MigrateVersionSetting : RangeFiller() {
  override var start: Int
    /**
     * The start is the stored migration version. The end's setter persists the new value, so the
     * next run starts from there.
     */
    get() = MigrateVersionPrefs.migrateVersion
    set(value) {

    }

  override var end: Int
    get() = 0
    set(value) {
      MigrateVersionPrefs.migrateVersion = value
    }
}
