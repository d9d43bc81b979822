/*
 * Leaves start, cancel and repeat as empty callbacks, so a subclass implements only onAnimationEnd
 * and reacts to nothing else.
 */
package com.sollenex.android.common.imagebrowse.inner.listener

import android.animation.Animator

/**
 * An animator listener that only reports the end.
 */
abstract class AnimatorEndListener : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}

    abstract override fun onAnimationEnd(animator: Animator)

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
