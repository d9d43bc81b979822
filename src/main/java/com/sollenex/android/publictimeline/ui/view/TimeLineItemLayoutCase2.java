/*
 * Binds a hot row whose text is held to two lines, with up to two 72dp square pictures to the
 * right of it.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;

import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

/**
 * A hot row whose text fits in 2 lines, with its one or two pictures beside it.
 */
public class TimeLineItemLayoutCase2 extends TimeLineItemLayout {

    public TimeLineItemLayoutCase2(Context context) {
        super(context);
    }

    public TimeLineItemLayoutCase2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean imagesBeside() {
        // Read by the base constructor, which places the picture row beside the text.
        return true;
    }

    public void bind(PublicTimeline timeline, PublicTimelineStatus status, PublicTimelineCategory category, Spanned text,
                     int fontLevel, int titleColor, int textHeight) {
        // bindCommon must run before showImages, because it empties and hides the picture row that
        // showImages refills; a null picture list keeps it hidden.
        bindCommon(timeline, status, text, fontLevel, titleColor, textHeight, 2);
        showImages(status.getPic(), 2, 72, false);
    }
}
