/*
 * Shows the status that this status reposts. bind hides the view when there is no retweeted
 * status. Otherwise it sets the text, with an author prefix, and the reader's repost font size.
 * bindPublicTimeline only sets the opacity, from the read state of the id it is given. bind never
 * touches the opacity, so a dim set earlier stays until bindPublicTimeline runs again.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

/**
 * The status that a status reposts: "@author：text" in a grey box; hidden when there is none.
 */
public class StatusCardRelay extends StatusCardView {

    private final TextView textView;

    public StatusCardRelay(Context context) {
        this(context, null);
    }

    public StatusCardRelay(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = addText(14, 0, 5);
        textView.setBackgroundColor(Color.argb(20, 0, 0, 0));
        // This converts 8dp to pixels and truncates. For example, a density of 2.75 gives 22.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
    }

    public void bind(Activity activity, Status status, String pageId, int fontSizeLevel, int logoResId, int position) {
        Status relayed = status.getRetweetedStatus();
        if (relayed == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The user's screen name is preferred, with the status's own screen name as the fallback.
        // When both are null, the "@" prefix is left off.
        String author = relayed.getUser() != null ? relayed.getUser().getScreenName() : relayed.getScreenName();
        Status.PreparedShowObj prepared = relayed.getPreparedShowObj();
        // Prepared text is used first. Otherwise the description is parsed, and a null description
        // counts as empty.
        CharSequence text = prepared != null && prepared.textFromHtml != null ? prepared.textFromHtml
                : Html.fromHtml(relayed.getDescription() != null ? relayed.getDescription() : "");
        textView.setText(author != null ? "@" + author + "：" + text : text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeUtil.getRepasteSize(fontSizeLevel));
    }

    /** On the home timeline, a relay of a status already read is dimmed like its text. */
    public void bindPublicTimeline(WeakReference<PublicTimelineAdapterV2> adapter, long statusId) {
        PublicTimelineAdapterV2 timelineAdapter = adapter != null ? adapter.get() : null;
        // A null or cleared reference counts as unread and leaves the view at full opacity.
        boolean readed = timelineAdapter != null && timelineAdapter.isReaded(statusId, false);
        textView.setAlpha(readed ? 0.6f : 1f);
    }
}
