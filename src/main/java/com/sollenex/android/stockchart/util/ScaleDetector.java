/*
 * Wraps the platform ScaleGestureDetector so callers see only a factor for each pinch step and the
 * end of the pinch. The owner passes every touch event to onTouchEvent, and the detector calls the
 * one listener given to setListener.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Two-finger zoom on a chart: the platform's scale gesture, reported as each step's factor and
 * the end of the gesture.
 */
public class ScaleDetector {

    public interface ScaleListener {
        void onScale(float scaleFactor);

        void onScaleEnd();
    }

    private final ScaleGestureDetector detector;
    private ScaleListener listener;

    public ScaleDetector(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (listener != null) {
                    listener.onScale(d.getScaleFactor());
                }
                // Returning true tells the detector this step's factor was handled, so the next
                // factor is measured from here rather than added up.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                if (listener != null) {
                    listener.onScaleEnd();
                }
            }
        });
    }

    public void setListener(ScaleListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public boolean isInProgress() {
        return detector.isInProgress();
    }
}
