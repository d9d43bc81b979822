/*
 * Keeps only a weakly held context for building a progress dialog.
 */
package com.rensara.design.dialog

import android.content.Context
import java.lang.ref.WeakReference

class SnowballProgressDialog {
    class Builder(context: Context) {
        private val contextRef = WeakReference(context)

    }

}
