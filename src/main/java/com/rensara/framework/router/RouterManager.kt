package com.rensara.framework.router

import android.content.Context
import android.os.Bundle

/**
 * Opens pages by path through [Router], for callers that hold the manager.
 */
object RouterManager {
    fun navigate(context: Context?, path: String, bundle: Bundle?): Boolean = Router.navigate(context, path, bundle)
}
