/*
 * Serves the device id through a content provider. The "shared_data" path is registered under this
 * authority, and each cursor gets one "device_id" row.
 */
package com.sollenex.android.base

import android.database.MatrixCursor
import com.rensara.framework.App
import com.sollenex.android.device.DeviceIdProvider
import com.sollenex.gear.common.provider.BasePublicProvider

class AppPublicProvider : BasePublicProvider() {

  init {
    mMatcher.addURI(getAuthority(), "shared_data", 1001)
  }

  override fun getAuthority(): String {
    return "com.sollenex.app.public.xq"
  }

  override fun fillCursor(cursor: MatrixCursor) {
    cursor.addRow(arrayOf("device_id", DeviceIdProvider.getDeviceId(App.INSTANCE)))
  }
}
