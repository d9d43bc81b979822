/*
 * Shows reply avatars and a reply count under a status. Both binding paths end in showHeads, which
 * rebuilds the avatars and the count line from scratch. Only bind(Status) stores the status that
 * the tap sends. bindTimeline sets the dispatcher but stores no status, so on the timeline a tap
 * sends only if bind(Status) ran before. The stock page's bind with three arguments is the same as
 * bindTimeline.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;

import java.util.List;

/**
 * Under a status that offers a reward: the pictures of up to five repliers and how many replied;
 * a tap asks the page for the comments (message 104, with the status).
 */
public class StatusCardOfferHeads extends StatusCardView {

    private static final int MAX_HEADS = 5;
    private final LinearLayout heads;
    private final TextView countView;
    /**
     * Only bind(Status) sets this field.
     */
    private Status status;

    public StatusCardOfferHeads(Context context) {
        this(context, null);
    }

    public StatusCardOfferHeads(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        heads = new LinearLayout(context);
        heads.setOrientation(HORIZONTAL);
        addView(heads);
        countView = new TextView(context);
        countView.setTextColor(GREY);
        addView(countView);
        // The tap is ignored until a status is stored.
        setOnClickListener(v -> {
            if (status != null) {
                send(104, status);
            }
        });
    }

    public void bind(Status status) {
        this.status = status;
        // Here the count is the status's reply-user count.
        showHeads(status.getReplyUserImages(), status.getReplyUserCount());
    }

    /** The same as bindTimeline, under the stock page's name. */
    public void bind(PublicTimeline timeline, PublicTimelineStatus timelineStatus, WeakHandler msgDispatcher) {
        bindTimeline(timeline, timelineStatus, msgDispatcher);
    }

    public void bindTimeline(PublicTimeline timeline, PublicTimelineStatus timelineStatus, WeakHandler msgDispatcher) {
        setMsgDispatcher(msgDispatcher);
        List<String> images = timelineStatus.getReplyUserImages();
        // Here the count is the timeline status's reply count.
        showHeads(images, timelineStatus.getReplyCount());
    }

    private void showHeads(List<String> images, long count) {
        // The old avatars are removed so they do not pile up across binds.
        heads.removeAllViews();
        int size = DisplayUtils.dipToPx(getContext(), 24);
        // A null list adds no avatars. At most five are shown, so eight images give the first
        // five.
        for (int i = 0; images != null && i < Math.min(MAX_HEADS, images.size()); i++) {
            NetImageView head = new NetImageView(getContext());
            heads.addView(head, new LayoutParams(size, size));
            head.loadImage(images.get(i));
        }
        // For example, 12 shows " 12人回答", and a count of zero or less shows nothing.
        countView.setText(count > 0 ? " " + count + "人回答" : "");
    }
}
