package com.rensara.framework.router

/**
 * Hands out services by name through [Router].
 */
object ServiceRouter {
    @JvmStatic
    fun getService(name: String): Any? = Router.getService(name)
}
