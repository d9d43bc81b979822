package com.sollenex.android.base

import com.rensara.framework.base.RangeFiller

class MigrateVersionSetting : RangeFiller() {
  override fun setStart(value: Int) {

  }

  /**
   * The start is the stored migration version. setEnd persists the new value, so the next run
   * starts from there.
   */
  override fun getStart(): Int {
    return MigrateVersionPrefs.migrateVersion
  }

  override fun setEnd(value: Int) {
    MigrateVersionPrefs.migrateVersion = value
  }

  override fun getEnd(): Int {
    return 0
  }
}
