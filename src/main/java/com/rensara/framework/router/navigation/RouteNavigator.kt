package com.rensara.framework.router.navigation

import android.content.Context
import android.os.Bundle
import com.rensara.framework.router.Router

/**
 * Opens a page by path through [Router].
 */
object RouteNavigator {
    @JvmStatic
    fun navigate(context: Context?, path: String, bundle: Bundle?): Boolean = Router.navigate(context, path, bundle)
}
