package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.community.model.Status;

/**
 * The line below a long or truncated status that tells the reader more follows on the detail
 * screen (the row's own tap opens it); hidden for a whole status.
 */
public class StatusCardMore extends StatusCardView {

    private final TextView moreView;

    public StatusCardMore(Context context) {
        this(context, null);
    }

    public StatusCardMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        moreView = addText(13, 0xFF1E88E5, 1);
        moreView.setText("查看全文");
    }

    public void bind(Status status) {
        moreView.setVisibility(status.isTruncated() ? VISIBLE : GONE);
    }
}
