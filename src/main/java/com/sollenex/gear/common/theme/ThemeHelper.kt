/*
 * Reports night mode from the context's current configuration: true only when the masked uiMode is
 * UI_MODE_NIGHT_YES, false for NO or UNDEFINED.
 */
package com.sollenex.gear.common.theme

import android.content.Context
import android.content.res.Configuration

object ThemeHelper {

    fun isNightMode(context: Context): Boolean {
        val configuration = context.resources.configuration
        return (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

}
