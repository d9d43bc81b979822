/*
 * Implements SmartRefreshLayout's RefreshHeader as a vertical layout with an ad slot over a state
 * line. The refresh layout drives it through onStateChanged, which sets the line's text, and
 * onFinish, which shows the result. The drag and animation callbacks are empty, so the header does
 * not animate with the pull. showAd and hideAd fill or empty the ad slot, and getAdHeight gives an
 * ad's measured height in dp.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.sollenex.android.R;

/**
 * The pull-to-refresh header of the list pages: the refresh state in a line of text, above which
 * a page's ad shows while it has one (the pull then reaches the ad's height).
 */
public class SnowBallADHeader extends LinearLayout implements RefreshHeader {

    private final FrameLayout adContainer;
    private final TextView stateText;

    public SnowBallADHeader(Context context) {
        this(context, null);
    }

    public SnowBallADHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        adContainer = new FrameLayout(context);
        // Gone until showAd runs, so without an ad the header is only the text line.
        adContainer.setVisibility(GONE);
        addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        // 12dp above and below the text, which is 36px at density 3; the int cast truncates any
        // fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        stateText.setPadding(0, padding, 0, padding);
        stateText.setText(R.string.refresh_header_pull);
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the ad above the refresh line, in place of an earlier one. */
    public void showAd(View ad) {
        adContainer.removeAllViews();
        // A view can have only one parent, and addView throws IllegalStateException when the ad
        // already has one, so it is first detached from wherever it was.
        if (ad.getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        adContainer.addView(ad);
        adContainer.setVisibility(VISIBLE);
    }

    public void hideAd() {
        adContainer.removeAllViews();
        adContainer.setVisibility(GONE);
    }

    /** The ad's height in dp, as the refresh layout takes the header's height. */
    public float getAdHeight(View ad) {
        // Before the header's first layout its width is 0, so the screen width is used instead.
        // The height is left unspecified so the ad reports its natural height.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        ad.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Converts px to dp: a 300px ad at density 2 gives 150.
        return ad.getMeasuredHeight() / getResources().getDisplayMetrics().density;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        stateText.setText(success ? R.string.refresh_header_done : R.string.refresh_header_failed);
        // The number of milliseconds the layout waits, showing the done or failed text, before it
        // closes the header.
        return 300;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (newState == RefreshState.ReleaseToRefresh) {
            stateText.setText(R.string.refresh_header_release);
        } else if (newState == RefreshState.Refreshing || newState == RefreshState.RefreshReleased) {
            stateText.setText(R.string.refresh_header_loading);
        } else if (newState == RefreshState.PullDownToRefresh || newState == RefreshState.None) {
            stateText.setText(R.string.refresh_header_pull);
        }
    }
}
