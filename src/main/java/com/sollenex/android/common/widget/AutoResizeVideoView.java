package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the size its layout params give, instead of shrinking to the video's
 * aspect ratio, so the caller decides how the video fills the screen.
 */
public class AutoResizeVideoView extends VideoView {

    public AutoResizeVideoView(Context context) {
        super(context);
    }

    public AutoResizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
