package com.rensara.framework.utils.ext

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Runs [action] on the main thread: at once when called there, else posted to it.
 */
fun Context.runOnMainThread(action: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        Handler(Looper.getMainLooper()).post { action() }
    }
}
