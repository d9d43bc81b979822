package com.rensara.framework.image

import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import com.rensara.framework.image.view.NetImageView

/**
 * Stops the image loads of list rows that scroll out, so a recycled row never shows the image of
 * the row it was before.
 */
object ImageListHelper {

    @JvmStatic
    fun attachToList(list: AbsListView) {
        list.setRecyclerListener { view -> cancelLoads(view) }
    }

    private fun cancelLoads(view: View) {
        if (view is NetImageView) view.cancel()
        if (view is ViewGroup) for (i in 0 until view.childCount) cancelLoads(view.getChildAt(i))
    }
}
