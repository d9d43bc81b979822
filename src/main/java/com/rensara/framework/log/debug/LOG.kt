/*
 * Short static aliases for Logger's levels, made static for Java callers through @JvmStatic.
 */
package com.rensara.framework.log.debug

/**
 * Short names for [Logger]'s levels.
 */
object LOG {
    @JvmStatic
    fun D(message: String?) = Logger.debug(message)

    @JvmStatic
    fun I(message: String?) = Logger.info(message)

    @JvmStatic
    fun W(message: String?) = Logger.warn(message)

    @JvmStatic
    fun E(message: String?) = Logger.error(message)

    /**
     * This goes to every reporter as a non-strict error.
     */
    @JvmStatic
    fun E(throwable: Throwable?) = Logger.error(throwable)
}
