package com.rensara.framework

import android.content.Context

/**
 * The application context as `AppContextHolder.context` (a field, kept current by [AppContext])
 * or `AppContextHolder.appContext`.
 */
object AppContextHolder {
    @JvmField
    var context: Context = AppContext.application

    val appContext: Context
        get() = AppContext.application
}
