package com.rensara.framework.state

/**
 * Told by [StateManager] whether the states up to the one asked for were created.
 */
interface StateCallback {
    fun onSuccess()

    fun onError(e: Exception)
}
