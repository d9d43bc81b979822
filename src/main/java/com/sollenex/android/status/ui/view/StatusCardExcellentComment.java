/*
 * Shows a status's first excellent comment, or hides the view. bind stores the status in a field,
 * and the click listener reads that field. A tap before any bind therefore sends nothing.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

/**
 * The best comment under a status: "author：text"; a tap asks the page for the comments
 * (message 104, with the status). Hidden when the status has none.
 */
public class StatusCardExcellentComment extends StatusCardView {

    private final TextView commentView;
    private Status status;

    public StatusCardExcellentComment(Context context) {
        this(context, null);
    }

    public StatusCardExcellentComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        commentView = addText(14, 0, 3);
        setOnClickListener(v -> {
            if (status != null) {
                send(104, status);
            }
        });
    }

    public void bind(Status status, int fontSizeLevel) {
        this.status = status;
        // A null list and an empty list both hide the view. The status is stored first either way.
        if (status.getExcellentComments() == null || status.getExcellentComments().isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        Comment comment = status.getExcellentComments().get(0);
        // The author prefix ends in a full-width colon. Without a user there is no prefix.
        String author = comment.getUser() != null ? comment.getUser().getScreenName() + "：" : "";
        // The comment's text is preferred to its description, which is the reverse of the order
        // the content card uses.
        String text = comment.getText() != null ? comment.getText() : comment.getDescription();
        commentView.setText(author + (text != null ? Html.fromHtml(text) : ""));
        commentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeUtil.getReplyTextSize(fontSizeLevel));
    }
}
