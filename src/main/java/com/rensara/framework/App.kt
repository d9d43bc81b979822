package com.rensara.framework

import android.app.Application

/**
 * The running application as `App.INSTANCE`, kept current by [AppContext].
 */
class App private constructor() {
    companion object {
        @JvmField
        var INSTANCE: Application = AppContext.application
    }
}
