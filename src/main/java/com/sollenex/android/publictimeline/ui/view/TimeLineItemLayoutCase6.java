/*
 * Binds a hot row with a reward: the text in at most lineCount lines, then a box with the amount
 * and state. The offer's description follows on a second line when it has one.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;

import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

import java.util.Locale;

/**
 * A hot row that offers a reward for answers: the text, then the reward and whether it is still
 * open.
 */
public class TimeLineItemLayoutCase6 extends TimeLineItemLayout {

    public TimeLineItemLayoutCase6(Context context) {
        super(context);
    }

    public TimeLineItemLayoutCase6(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(PublicTimeline timeline, PublicTimelineStatus status, PublicTimelineCategory category, Spanned text,
                     int fontLevel, int titleColor, int textHeight, int lineCount) {
        bindCommon(timeline, status, text, fontLevel, titleColor, textHeight, lineCount);
        Offer offer = status.getOffer();
        // The amount is in cents.
        String reward = String.format(Locale.CHINA, "悬赏 %.2f 元 · %s", offer.getAmount() / 100.0, offer.isDone() ? "已结束" : "进行中");
        showExtra(offer.getDesc() != null ? reward + "\n" + offer.getDesc() : reward);
    }
}
