/*
 * Puts the image and the caller's header views in one frame that becomes the list's header. While
 * the first item shows and a touch drags down past the top, overscroll grows the frame by half the
 * drag instead of scrolling. On lift or cancel, the frame returns to wrapping its content.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A list whose first header is an image behind a header view; pulling down past the top makes
 * the image taller, and it goes back to its size when the pull ends.
 */
public class PullToZoomListView extends ListView {

    private final FrameLayout headerContainer;
    private final ImageView zoomImage;
    /**
     * -1 means no zoom is under way; the first pulling overscroll of a gesture sets it to the
     * frame's height, and the touch handler resets it.
     */
    private int imageHeight = -1;

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        zoomImage = new ImageView(context);
        zoomImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerContainer.addView(zoomImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    public void setHeaderView(View headerView) {
        headerContainer.addView(headerView);
        // The frame is added only while the list has no header views, so later calls just add more
        // views into the same frame.
        if (getHeaderViewsCount() == 0) {
            addHeaderView(headerContainer);
        }
    }

    public void setZoomImage(Bitmap bitmap) {
        zoomImage.setImageBitmap(bitmap);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A negative deltaY is a pull down beyond the top.
        if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
            if (imageHeight < 0) {
                imageHeight = headerContainer.getHeight();
            }
            ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
            // Half the drag grows the frame: a height of 300 with deltaY -20 becomes 310.
            params.height = headerContainer.getHeight() - deltaY / 2;
            headerContainer.setLayoutParams(params);
            return true;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL)
                && imageHeight >= 0) {
            ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
            // Goes back to WRAP_CONTENT rather than the stored height, so the frame takes its
            // natural size again.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            headerContainer.setLayoutParams(params);
            imageHeight = -1;
        }
        return super.onTouchEvent(ev);
    }
}
