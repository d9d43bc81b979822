/*
 * Lists a status's quote cards. bind clears the view, records the status id, and adds a title for
 * each card, plus its description unless the card is collapsed. open uses that id and the adapter
 * given by setPublicTimeline. It marks the status read, when an adapter is present, before routing
 * to the card's link. A card without a target URL does nothing when tapped.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

import java.lang.ref.WeakReference;

/**
 * The quoted cards of a status (news and the like): each card's title and description; a tap
 * opens the card's link. On the public timeline the status counts as read once a card is opened.
 */
public class StatusCardNews extends StatusCardView {

    private WeakReference<PublicTimelineAdapterV2> timelineAdapter;
    private long statusId;

    public StatusCardNews(Context context) {
        this(context, null);
    }

    public StatusCardNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Status status, int fontSizeLevel, boolean collapsed) {
        // Clearing comes first, so a status with no cards leaves the view empty rather than
        // showing the previous cards.
        removeAllViews();
        statusId = status.getStatusId();
        if (status.getQuoteCards() == null) {
            return;
        }
        for (QuoteCards card : status.getQuoteCards()) {
            // Titles follow the reader's content size level and are added for every card.
            TextView title = addText(FontSizeUtil.getContentTextSize(fontSizeLevel), 0, 2);
            title.setText(card.getTitle());
            // When collapsed, only the titles are shown.
            if (!collapsed && !TextUtils.isEmpty(card.getDescription())) {
                TextView description = addText(13, GREY, 3);
                description.setText(card.getDescription());
                description.setOnClickListener(v -> open(card));
            }
            title.setOnClickListener(v -> open(card));
        }
    }

    public void setPublicTimeline(WeakReference<PublicTimelineAdapterV2> adapter) {
        timelineAdapter = adapter;
    }

    private void open(QuoteCards card) {
        if (TextUtils.isEmpty(card.getTargetUrl())) {
            return;
        }
        // When no adapter is set or it has been collected, marking is skipped but the link still
        // opens.
        PublicTimelineAdapterV2 adapter = timelineAdapter != null ? timelineAdapter.get() : null;
        if (adapter != null) {
            adapter.markReaded(statusId, false);
        }
        UrlRouter.route(card.getTargetUrl(), getContext());
    }
}
