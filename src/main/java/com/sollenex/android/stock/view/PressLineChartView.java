package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A line chart that, while pressed, marks the point under the finger and shows the press views
 * with that point's figures: the left view when the finger is on the right half, the right view
 * when it is on the left half, so the figures never hide the point.
 */
public class PressLineChartView extends LineChartView {

    public interface OnShowPressInfoListener {
        /** The point under the finger, and whether the right press view is the one showing it. */
        void onShowPressInfo(int pos, boolean right);

        void onPressStart();

        void onPressEnd();
    }

    private View leftPressView;
    private View rightPressView;
    private OnShowPressInfoListener showPressInfoListener;
    private int pressIndex = -1;
    private float pressX;

    public PressLineChartView(Context context) {
        this(context, null);
    }

    public PressLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftPressView(View view) {
        leftPressView = view;
    }

    public void setRightPressView(View view) {
        rightPressView = view;
    }

    public void setShowPressInfoListener(OnShowPressInfoListener listener) {
        showPressInfoListener = listener;
    }

    /** The pressed point's index, -1 when not pressed. */
    public int getPressIndex() {
        return pressIndex;
    }

    /** The press view that shows for a press at x. */
    public View pressViewAt(float x) {
        return x > getWidth() / 2f ? leftPressView : rightPressView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getPointCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (showPressInfoListener != null) showPressInfoListener.onPressStart();
                // fall through: the first touch shows its point at once
            case MotionEvent.ACTION_MOVE:
                int index = indexAt(event.getX());
                pressX = event.getX();
                if (index != pressIndex) {
                    pressIndex = index;
                    if (showPressInfoListener != null) {
                        showPressInfoListener.onShowPressInfo(index, pressViewAt(pressX) == rightPressView);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressIndex = -1;
                if (showPressInfoListener != null) showPressInfoListener.onPressEnd();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressIndex < 0) return;
        float x = xOf(pressIndex);
        canvas.drawLine(x, chartTop(), x, chartBottom(), gridPaint);
        View view = pressViewAt(pressX);
        if (view == null) return;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() / 2, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        float left = view == leftPressView ? getPaddingLeft() : getWidth() - getPaddingRight() - view.getMeasuredWidth();
        canvas.translate(left, chartTop());
        view.draw(canvas);
        canvas.restore();
    }
}
