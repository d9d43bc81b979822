package com.rensara.framework

import android.app.Application

/**
 * The running application as `FrameworkApp.application`.
 */
object FrameworkApp {
    @JvmField
    var application: Application = AppContext.application
}
