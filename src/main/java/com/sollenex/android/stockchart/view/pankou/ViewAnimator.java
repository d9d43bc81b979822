package com.sollenex.android.stockchart.view.pankou;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

/**
 * Flashes a row's background in a colour that fades out, one flash at a time.
 */
public class ViewAnimator {
    private static final long FLASH_MS = 600L;

    private ValueAnimator animator;

    public void flash(final View view, int color) {
        cancel();
        int start = Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color));
        animator = ValueAnimator.ofObject(new ArgbEvaluator(), start, Color.TRANSPARENT);
        animator.setDuration(FLASH_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Ends the running flash; its row keeps the end state (no background).
     */
    public void cancel() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }
}
