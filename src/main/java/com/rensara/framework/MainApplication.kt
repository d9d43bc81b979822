package com.rensara.framework

import android.app.Application

/**
 * The running application as `MainApplication.instance`.
 */
object MainApplication {
    @JvmField
    var instance: Application = AppContext.application
}
