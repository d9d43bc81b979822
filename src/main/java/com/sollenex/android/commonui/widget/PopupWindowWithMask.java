/*
 * Each show call first lays a full-size translucent view over the content frame of the anchor's
 * activity, and dismiss removes it before closing the popup. The activity is found by unwrapping
 * the anchor's ContextWrappers. With no activity, or no content frame, the popup shows without a
 * mask. At most one mask exists at a time, because adding a mask always removes the previous one
 * first.
 */
package com.sollenex.android.commonui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup that dims the screen behind it with a translucent mask while it shows; a tap outside
 * closes it (and the mask).
 */
public class PopupWindowWithMask extends PopupWindow {

    /**
     * ARGB colour: black with alpha 0x66 (102 of 255).
     */
    private static final int MASK_COLOR = 0x66000000;

    private View mask;

    /** The context the popup was made with, for subclasses that build their own content. */
    protected Context context;

    public PopupWindowWithMask(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PopupWindowWithMask(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // A null content view leaves context null.
        this.context = contentView == null ? null : contentView.getContext();
        init();
    }

    private void init() {
        // A background drawable (fully transparent here), together with outside-touchable, lets a
        // tap outside dismiss the popup through dismiss(), which is overridden here and so also
        // removes the mask.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The mask goes into the anchor's activity rather than the popup's window, so it dims only
        // that activity's content area.
        addMask(anchor);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        addMask(parent);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        removeMask();
        super.dismiss();
    }

    /**
     * True only while a mask exists and is still attached to a parent.
     */
    public boolean isMaskShowing() {
        return mask != null && mask.getParent() != null;
    }

    private void addMask(View anchor) {
        // Clearing any earlier mask first keeps repeated show calls from stacking several masks.
        removeMask();
        Activity activity = activityOf(anchor.getContext());
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        mask = new View(activity);
        mask.setBackgroundColor(MASK_COLOR);
        // Added last to the content frame, so it draws above the activity's own views;
        // MATCH_PARENT in both directions covers the whole frame.
        content.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));
    }

    private void removeMask() {
        if (mask != null && mask.getParent() instanceof ViewGroup) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
        // Nulled even when the mask was already detached, so isMaskShowing reports false after any
        // removal.
        mask = null;
    }

    /**
     * Walks the chain of base contexts, so a ContextThemeWrapper around an Activity yields the
     * Activity. An application context unwraps to a base that is not a wrapper, so it yields null.
     */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
