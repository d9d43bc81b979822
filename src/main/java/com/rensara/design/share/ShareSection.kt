/*
 * An adapter that registers a ShareItemDelegate with diffing enabled and forwards each row's
 * clicked type to an optional OnShareListener.
 */
package com.rensara.design.share

import com.smilehacker.lego.LegoAdapter

class ShareSection : LegoAdapter() {

    private var listener: OnShareListener? = null

    init {
        setDiffUtilEnabled(true)

        val delegate = ShareItemDelegate()
        delegate.listener = object : ShareItemDelegate.OnItemClickListener {
            override fun onItemSelected(type: String) {
                // Looks up the listener on every click, so setListener can be called after
                // construction; with no listener set, the click is dropped.
                getListener()?.onTypeSelected(type)
            }
        }
        register(delegate)
    }


    fun getListener(): OnShareListener? {
        return listener
    }

    fun setListener(listener: OnShareListener?) {
        this.listener = listener
    }

    interface OnShareListener {
        fun onTypeSelected(type: String)
    }
}
