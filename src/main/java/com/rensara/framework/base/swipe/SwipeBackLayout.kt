/*
 * Puts a layout between the activity's content root and its views so that a rightward drag
 * starting at the left edge pans them and, past a threshold, finishes the activity.
 * onInterceptTouchEvent watches each gesture alongside the child views and takes it over once it
 * becomes a horizontal drag from the edge. onTouchEvent then moves the first child and, on
 * release, slide animates it off screen or back. The companion attach builds this wrapping once
 * per activity.
 */
package com.rensara.framework.base.swipe

import android.animation.ValueAnimator
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Wraps an activity's content: a drag that starts at the left edge moves the content right, and
 * letting go past a third of the width finishes the activity; otherwise the content slides back.
 */
internal class SwipeBackLayout(private val activity: Activity) : FrameLayout(activity) {

    /**
     * Width of the touch zone along the left edge: 24 dp, e.g. 72 px at density 3.
     */
    private val edge = (24 * resources.displayMetrics.density).toInt()
    private val slop = ViewConfiguration.get(activity).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var tracking = false
    private var dragging = false

    private val content: View?
        get() = if (childCount > 0) getChildAt(0) else null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                // Only a down inside the edge zone can start a swipe; each down also clears the
                // drag flag from the previous gesture.
                tracking = ev.x <= edge
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (tracking && !dragging) {
                val dx = ev.x - downX
                // Takes over once the pointer has moved right past the touch slop and more
                // sideways than vertically, so vertical scrolls that start at the edge stay with
                // the children.
                dragging = dx > slop && dx > Math.abs(ev.y - downY)
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Touches that did not begin in the edge zone are handled as in a plain FrameLayout.
        if (!tracking) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) dragging = ev.x - downX > slop
                // Clamped at 0 so a drag back past its start cannot move the content left.
                if (dragging) content?.translationX = Math.max(0f, ev.x - downX)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val moved = content?.translationX ?: 0f
                // Finishing needs an active drag and more than a third of the width, e.g. over 360
                // px on a 1080 px layout; otherwise the content slides back to 0.
                if (dragging && moved > width / 3f) slide(width.toFloat(), true) else slide(0f, false)
                tracking = false
                dragging = false
            }
        }
        return true
    }

    private fun slide(to: Float, finish: Boolean) {
        val view = content ?: return
        ValueAnimator.ofFloat(view.translationX, to).apply {
            duration = 200
            addUpdateListener { view.translationX = it.animatedValue as Float }
            if (finish) addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    activity.finish()
                    // The content has already slid off screen, so the window's closing animation
                    // is switched off.
                    activity.overridePendingTransition(0, 0)
                }
            })
            start()
        }
    }

    companion object {
        /** Moves the activity's content into a swipe layout once; false when it is there already. */
        fun attach(activity: Activity): Boolean {
            val decor = activity.window?.decorView as? ViewGroup ?: return false
            val root = decor.findViewById<ViewGroup>(android.R.id.content) ?: return false
            // Returns false when the content root is already wrapped by a SwipeBackLayout, so a
            // second call leaves the views as they are.
            if (root.parent is SwipeBackLayout || (root.childCount == 1 && root.getChildAt(0) is SwipeBackLayout)) return false
            val layout = SwipeBackLayout(activity)
            val children = (0 until root.childCount).map { root.getChildAt(it) }
            root.removeAllViews()
            // All former children go into one holder so they move together as the single child
            // that content reads.
            val holder = FrameLayout(activity)
            children.forEach { holder.addView(it) }
            layout.addView(holder, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            root.addView(layout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            return true
        }
    }
}
