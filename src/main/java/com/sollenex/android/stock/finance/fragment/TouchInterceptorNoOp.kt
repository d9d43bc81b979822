/*
 * Touch listener that returns false for every event, so no touch is ever consumed.
 */
package com.sollenex.android.stock.finance.fragment

import android.view.MotionEvent
import android.view.View

internal object TouchInterceptorNoOp : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return false
    }

}
