package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;

import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

/**
 * The default hot row: the text in at most lineCount lines, with three or more pictures in a row
 * below it.
 */
public class TimeLineItemLayoutCase4 extends TimeLineItemLayout {

    public TimeLineItemLayoutCase4(Context context) {
        super(context);
    }

    public TimeLineItemLayoutCase4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(PublicTimeline timeline, PublicTimelineStatus status, PublicTimelineCategory category, Spanned text,
                     int fontLevel, int titleColor, int textHeight, int lineCount) {
        bindCommon(timeline, status, text, fontLevel, titleColor, textHeight, lineCount);
        showImages(status.getPic(), 3, 96, false);
    }
}
