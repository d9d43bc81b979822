package com.sollenex.android.common.splash

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.sollenex.android.R

/**
 * Asks for the phone and storage permissions before the app goes on. After a permanent denial it
 * sends the user to the app's settings instead of asking again.
 */
class PermissionDialog(activity: Activity) : Dialog(activity) {

    interface Listener {
        /** The user agreed: ask for the permissions, or open the settings. */
        fun onOpen()

        fun onCancel()
    }

    private var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_splash_permission)
        setCancelable(false)
        findViewById<View>(R.id.tv_permission_open)!!.setOnClickListener { listener?.onOpen() }
        findViewById<View>(R.id.tv_permission_cancel)!!.setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show(permanentlyDenied: Boolean) {
        findViewById<TextView>(R.id.tv_permission_open)!!.setText(
                if (permanentlyDenied) R.string.splash_permission_settings else R.string.splash_permission_open)
        show()
    }
}
