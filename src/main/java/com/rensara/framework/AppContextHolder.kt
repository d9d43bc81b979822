package com.rensara.framework

import android.content.Context

/**
 * The application context as `AppContextHolder.context` or `AppContextHolder.appContext`.
 */
object AppContextHolder {
    @JvmField
    var context: Context = AppContext.application

    @JvmField
    var appContext: Context = context
}
