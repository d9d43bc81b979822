/*
 * Shows a status's text and, on the public timeline, dims it by read state. bind sets the text and
 * its size, then puts the view back at full opacity. bindTimeline changes only the opacity, using
 * the adapter's read record. Its two aliases do nothing else. Because bind resets the alpha,
 * bindTimeline has to run after bind, or the dimming is lost.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

import java.lang.ref.WeakReference;

/**
 * The text of a status in the reader's font size; on the public timeline it turns grey once the
 * reader has opened the status.
 */
public class StatusCardContent extends StatusCardView {

    private final TextView textView;

    public StatusCardContent(Context context) {
        this(context, null);
    }

    public StatusCardContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = addText(16, 0, 6);
    }

    public void bind(Status status, int fontSizeLevel) {
        Status.PreparedShowObj prepared = status.getPreparedShowObj();
        // Prepared text is already parsed, so it is used first and the HTML is not parsed again.
        if (prepared != null && prepared.textFromHtml != null) {
            textView.setText(prepared.textFromHtml);
        } else {
            // The description wins over the text; when both are null the view shows an empty
            // string.
            String text = status.getDescription() != null ? status.getDescription() : status.getText();
            textView.setText(text != null ? Html.fromHtml(text) : "");
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeUtil.getContentTextSize(fontSizeLevel));
        // Without this reset, the dim from an earlier bindTimeline call would carry over to the
        // next status bound here.
        textView.setAlpha(1f);
    }

    public void bindTimeline(WeakReference<PublicTimelineAdapterV2> adapter, PublicTimelineStatus status, int fontSizeLevel) {
        PublicTimelineAdapterV2 timelineAdapter = adapter.get();
        // A cleared weak reference counts as unread, so the text stays at full opacity.
        boolean readed = timelineAdapter != null && timelineAdapter.isReaded(status.getStatusId(), false);
        textView.setAlpha(readed ? 0.6f : 1f);
    }

    /** The same as bindTimeline, under the stock page's name. */
    public void bind(WeakReference<PublicTimelineAdapterV2> adapter, PublicTimelineStatus status, int fontSizeLevel) {
        bindTimeline(adapter, status, fontSizeLevel);
    }

    /** The same as bindTimeline, under the status list's name. */
    public void bindPublicTimeline(WeakReference<PublicTimelineAdapterV2> adapter, PublicTimelineStatus status, int fontSizeLevel) {
        bindTimeline(adapter, status, fontSizeLevel);
    }
}
