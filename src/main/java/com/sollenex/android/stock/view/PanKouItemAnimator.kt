/*
 * Sets every RecyclerView item animation to 50 ms and flashes a newly added row's view with the
 * color its holder carries, then runs the default add animation. Only the two holder types checked
 * here are flashed, each with its own color field; any other holder gets the default animation
 * alone.
 */
package com.sollenex.android.stock.view

import android.graphics.Color
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import com.sollenex.android.stock.Level2PanKouHistoryActivity
import com.sollenex.android.stock.fragment.Level2DetailZBWTFragment
import com.sollenex.android.stockchart.view.pankou.ViewAnimator

class PanKouItemAnimator : DefaultItemAnimator() {
    private val flashHelper = ViewAnimator()
    private val duration = 50L

    init {
        moveDuration = duration
        addDuration = duration
        changeDuration = duration
        removeDuration = duration
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        if (holder is Level2PanKouHistoryActivity.PanKouHolder) {
            if (holder.color != Color.TRANSPARENT) {
                // The helper is one instance shared by the whole animator, so cancel is called on
                // it before each new flash.
                flashHelper.cancel()
                flashHelper.flash(holder.itemView, holder.color!!)
            }
        } else if (holder is Level2DetailZBWTFragment.WeiTuoHolder) {
            if (holder.sideColor != Color.TRANSPARENT) {
                flashHelper.cancel()
                flashHelper.flash(holder.itemView, holder.sideColor!!)
            }
        }
        return super.animateAdd(holder)
    }
}
