/*
 * Draws a small filled dot at a point set from outside and makes it blink by toggling its alpha
 * every 800 ms while the view is attached. setPoint, setMaxY and setPeriod only store state and
 * ask for a redraw. onDraw shows the dot only once a point is set, while it sits no lower than
 * maxY, and only while the period is "1d". The pulse runnable reposts itself, so it runs from
 * attach until it is removed on detach.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.util.DensityUtil;

/**
 * The dot on the newest price of the one-day intraday chart, which pulses while shown.
 */
public class TimeSharingPointView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private String period;
    /**
     * -1 means no point has been set yet; onDraw skips drawing while x is negative.
     */
    private float x = -1;
    private float y = -1;
    /**
     * Float.MAX_VALUE lets any y pass the bottom check until setMaxY is called.
     */
    private float maxY = Float.MAX_VALUE;
    private boolean bright = true;

    private final Runnable pulse = new Runnable() {
        @Override
        public void run() {
            bright = !bright;
            invalidate();
            // Reposting itself keeps one posted runnable blinking indefinitely; only
            // removeCallbacks in onDetachedFromWindow stops it.
            postDelayed(this, 800);
        }
    };

    public TimeSharingPointView(Context context) {
        this(context, null);
    }

    public TimeSharingPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtil.dp2px(context, 3);
        paint.setColor(Color.rgb(0x3A, 0x8E, 0xE6));
    }

    /** Only the one-day chart shows the dot. */
    public void setPeriod(String period) {
        this.period = period;
        invalidate();
    }

    /** The lowest y the dot may sit at (the price chart's bottom). */
    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public void setPoint(float x, float y) {
        if (this.x != x || this.y != y) {
            this.x = x;
            this.y = y;
            // postInvalidate may be called from a non-UI thread; the equality check skips a redraw
            // when the point is unchanged.
            postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(pulse, 800);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the runnable would keep reposting after the view leaves the window.
        removeCallbacks(pulse);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (x < 0 || y > maxY || !"1d".equals(period)) {
            return;
        }
        // Alternates between fully opaque and about a third opaque on each pulse.
        paint.setAlpha(bright ? 255 : 90);
        canvas.drawCircle(x, y, radius, paint);
    }
}
