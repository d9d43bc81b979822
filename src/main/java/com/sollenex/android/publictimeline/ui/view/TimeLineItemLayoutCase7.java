package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

/**
 * A hot row that reposts or comments on another status: the row's text, then the other status
 * (its author and text) in a box; grey once the reader has opened the other status.
 */
public class TimeLineItemLayoutCase7 extends TimeLineItemLayout {

    public TimeLineItemLayoutCase7(Context context) {
        super(context);
    }

    public TimeLineItemLayoutCase7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(PublicTimeline timeline, PublicTimelineStatus status, Spanned text, int fontLevel, int titleColor,
                     PublicTimelineAdapterV2 adapter) {
        bindCommon(timeline, status, text, fontLevel, titleColor, 0, 3);
        PublicTimelineStatus quoted = status.getRetweetedStatus() != null ? status.getRetweetedStatus() : status.getStatus();
        String body = !TextUtils.isEmpty(quoted.getTopicTitle()) ? quoted.getTopicTitle()
                : !TextUtils.isEmpty(quoted.getTopicDesc()) ? quoted.getTopicDesc() : quoted.getDescription();
        String author = quoted.getUser() != null ? "@" + quoted.getUser().getScreenName() + "：" : "";
        showExtra(author + (body != null ? Html.fromHtml(body).toString() : ""));
        extraView.setAlpha(adapter != null && adapter.isReaded(quoted.getStatusId(), false) ? 0.6f : 1f);
    }
}
