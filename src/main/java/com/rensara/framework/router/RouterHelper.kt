package com.rensara.framework.router

import android.content.Context
import android.os.Bundle

/**
 * Opens a page by path through [Router].
 */
object RouterHelper {
    @JvmStatic
    fun navigate(context: Context?, path: String, bundle: Bundle?): Boolean = Router.navigate(context, path, bundle)
}
