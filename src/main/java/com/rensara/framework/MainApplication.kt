package com.rensara.framework

import android.app.Application

/**
 * The running application as `MainApplication.instance`.
 */
object MainApplication {
    val instance: Application
        get() = AppContext.application
}
