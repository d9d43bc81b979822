/*
 * Binds a hot row whose cover picture is shown across the row under the text. The text is held to
 * lineCount lines, or 3 when lineCount is 0 or less.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;

import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

/**
 * A hot row with a cover picture: the text, then the cover across the row.
 */
public class TimeLineItemLayoutCase5 extends TimeLineItemLayout {

    public TimeLineItemLayoutCase5(Context context) {
        super(context);
    }

    public TimeLineItemLayoutCase5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(PublicTimeline timeline, PublicTimelineStatus status, PublicTimelineCategory category, Spanned text,
                     int fontLevel, int titleColor, int textHeight, int lineCount) {
        bindCommon(timeline, status, text, fontLevel, titleColor, textHeight, lineCount);
        // The cover is wrapped in a one-element array so that showImages draws a single wide
        // picture, 160dp high.
        showImages(new String[]{status.getCoverPic()}, 1, 160, true);
    }
}
