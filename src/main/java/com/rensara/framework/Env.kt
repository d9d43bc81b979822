package com.rensara.framework

import android.content.Context

/**
 * The environment the app runs in: its application context.
 */
object Env {
    @JvmField
    var appContext: Context = AppContext.application
}
