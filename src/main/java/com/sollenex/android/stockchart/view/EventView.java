/*
 * Turns raw touches into gestures through one state machine in onTouchEvent. A down posts a
 * delayed long-press runnable. A move past the touch slop either starts a horizontal drag or gives
 * the touch back. A second pointer switches to pinch zoom through ScaleDetector, and an up with no
 * movement is a tap. The flags pressing, dragging, moved and scaling carry the state between
 * events and are reset on each down. holdTouch stops the parents from intercepting while a gesture
 * is held, and ChartTouchManager hears when a touch starts and ends.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.android.stockchart.listener.DragListener;
import com.sollenex.android.stockchart.util.ChartTouchManager;
import com.sollenex.android.stockchart.util.ScaleDetector;

/**
 * The transparent layer over a chart that reads the finger: a hold is a long press (then moves
 * follow the press), a sideways move a drag, two fingers a zoom and a short touch a tap. In simple
 * mode only taps count. While it holds a gesture the views around it (parentLayout, the parent)
 * leave the touch to it.
 */
public class EventView extends View {

    public interface EventViewClickListener {
        void onEventViewClick(float x, float y);
    }

    /** A layout around the chart that must not take the touch while a gesture runs. */
    public LinearLayout parentLayout;
    /** The x of the current or last press. */
    public float pressedX;

    private ChartPressListener pressListener;
    private DragListener dragListener;
    private EventViewClickListener clickListener;
    private final ScaleDetector scaleDetector;
    /**
     * Distance in pixels a finger may wander before the touch counts as moved, taken from the
     * platform's scaled value for this display.
     */
    private final int touchSlop;
    /**
     * Only "small" makes a non-horizontal move hand the touch back to the parents.
     */
    private String type = "small";
    private boolean simpleMode = false;
    /**
     * True by default, so the parents are told not to intercept from the first down, before any
     * direction is known.
     */
    private boolean interceptDownTouch = true;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean pressing;
    private boolean dragging;
    private boolean moved;
    private boolean scaling;

    /**
     * Posted with the long-press timeout on each down. It does nothing if the finger already
     * moved, a drag or pinch began, or simple mode is on. Otherwise it enters the pressing state
     * at the last known point and holds the touch, so later moves go to onLongPressMove.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (moved || dragging || scaling || simpleMode) {
                return;
            }
            pressing = true;
            pressedX = lastX;
            holdTouch(true);
            if (pressListener != null) {
                pressListener.onLongPress(lastX, lastY);
            }
        }
    };

    public EventView(Context context) {
        this(context, null);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleDetector(context);
    }

    /** "big" for the full-screen chart, "small" for the one inside a page. */
    public void setType(String type) {
        this.type = type;
    }

    public void setOnPressListener(ChartPressListener listener) {
        pressListener = listener;
    }

    public void setOnDragEventListener(DragListener listener) {
        dragListener = listener;
    }

    public void setOnScaleListener(ScaleDetector.ScaleListener listener) {
        scaleDetector.setListener(listener);
    }

    public void setOnEventViewClickListener(EventViewClickListener listener) {
        clickListener = listener;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /** Whether a touch down already keeps the parent from taking the gesture. */
    public void setInterceptDownTouch(boolean intercept) {
        interceptDownTouch = intercept;
    }

    public float getPressedX() {
        return pressedX;
    }

    /** Keeps the press inside the view after the chart under it moved. */
    public void updatePressedPosition() {
        // Clamps into [0, width - 1]; with a width of 400, a pressedX of 450 becomes 399 and -5
        // becomes 0.
        pressedX = Math.max(0, Math.min(pressedX, getWidth() - 1));
    }

    /** Ends any gesture without telling the listeners. */
    public void reset() {
        // Removing the callback keeps a pending long press from firing after the reset.
        removeCallbacks(longPress);
        pressing = false;
        dragging = false;
        scaling = false;
        moved = false;
        ChartTouchManager.getInstance().setTouching(false);
    }

    private void holdTouch(boolean hold) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(hold);
        }
        if (parentLayout != null) {
            parentLayout.requestDisallowInterceptTouchEvent(hold);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The pinch check runs before the switch, so once a second finger is down no event reaches
        // the tap, drag or press branches. A cancel is let through so it still clears the state
        // below.
        if (!simpleMode) {
            scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1 && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                removeCallbacks(longPress);
                scaling = true;
                holdTouch(true);
                return true;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                dragging = false;
                pressing = false;
                scaling = false;
                ChartTouchManager.getInstance().setTouching(true);
                if (interceptDownTouch && !simpleMode) {
                    holdTouch(true);
                }
                // Removed again by an up, a cancel, a second finger or the first move past the
                // slop.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                lastX = x;
                lastY = y;
                // Once a pinch began, the remaining finger's moves do nothing until up or cancel.
                if (scaling) {
                    return true;
                }
                if (pressing) {
                    pressedX = x;
                    if (pressListener != null) {
                        pressListener.onLongPressMove(x, y);
                    }
                    return true;
                }
                float dx = x - downX;
                float dy = y - downY;
                // The slop test runs once per touch and is measured from the down point. With a
                // slop of 8 px, dx 10 and dy 3 give a distance of about 10.4, and being wider than
                // tall they start a drag. dx 3 and dy 10 instead hand the touch back on a small
                // chart.
                if (!moved && Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPress);
                    if (!simpleMode && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        holdTouch(true);
                        if (dragListener != null) {
                            dragListener.onDragStart(downX, downY);
                        }
                    } else if ("small".equals(type)) {
                        holdTouch(false);
                    }
                }
                // Every move from the one that started the drag onward reports the current point.
                if (dragging && dragListener != null) {
                    dragListener.onDrag(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean cancel = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                removeCallbacks(longPress);
                if (pressing) {
                    if (pressListener != null) {
                        if (cancel) {
                            pressListener.onPressCancel(x, y);
                        } else {
                            pressListener.onPressRelease(x, y);
                        }
                        pressListener.onLongPressEnd();
                    }
                } else if (dragging) {
                    if (dragListener != null) {
                        dragListener.onDragEnd(x, y);
                    }
                } else if (!moved && !scaling && !cancel) {
                    if (pressListener != null) {
                        pressListener.onTap(x, y);
                    }
                    if (clickListener != null) {
                        clickListener.onEventViewClick(x, y);
                    }
                    performClick();
                }
                pressing = false;
                dragging = false;
                scaling = false;
                // Whatever gesture ended, the parents may intercept again and the touching flag
                // clears.
                holdTouch(false);
                ChartTouchManager.getInstance().setTouching(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
