/*
 * Lays out one row with the author's picture, a name-and-info column that takes the leftover
 * width, a tag, a hidden feedback button and the more button. bind resets the row to its plain
 * state: no timeline, feedback hidden, more shown, tag hidden. It then fills in the author, the
 * picture and the time-and-source line. bindTimeline and showLabel change that state, so they must
 * be called after bind, which would otherwise undo them. The feedback tap uses the timeline and
 * dispatcher stored by bindTimeline and reports the button's place on screen.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

/**
 * The head of a status: the author's picture and name, the time and source, a tag, the button that
 * asks the page for the status's more actions (message 101), and on the public timeline the button
 * that asks the page for the "not interested" choices (message 102) in its place.
 */
public class StatusCardHeader extends StatusCardView {

    private final NetImageView avatarView;
    private final TextView nameView;
    private final TextView infoView;
    private final TextView tagView;
    private final ImageView feedbackView;
    private final ImageView moreView;
    /**
     * Only bindTimeline sets this, and bind clears it. While it is null, feedback taps do nothing.
     */
    private PublicTimeline timeline;
    private Status status;

    public StatusCardHeader(Context context) {
        this(context, null);
    }

    public StatusCardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = DisplayUtils.dipToPx(context, 36);
        avatarView = new NetImageView(context);
        addView(avatarView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(DisplayUtils.dipToPx(context, 8), 0, 0, 0);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        infoView.setTextColor(GREY);
        texts.addView(nameView);
        texts.addView(infoView);
        // Zero width with weight 1 lets the name column fill whatever the picture, tag and buttons
        // leave.
        addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tagView = new TextView(context);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tagView.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        tagView.setVisibility(GONE);
        addView(tagView);
        feedbackView = new ImageView(context);
        feedbackView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        feedbackView.setVisibility(GONE);
        int buttonSize = DisplayUtils.dipToPx(context, 20);
        addView(feedbackView, new LayoutParams(buttonSize, buttonSize));
        feedbackView.setOnClickListener(this::onFeedbackClick);
        moreView = new ImageView(context);
        moreView.setImageResource(android.R.drawable.ic_menu_more);
        addView(moreView, new LayoutParams(buttonSize, buttonSize));
        // The status is read when the tap happens, so the tap always sends the status bound most
        // recently.
        moreView.setOnClickListener(v -> send(101, status));
    }

    /**
     * Binds the author and the time line; with a keyword search and highlighting on, the keyword
     * in the author's name is set in bold.
     */
    public void bind(Activity activity, Status status, boolean isKeywordSearch, String keyword, int position, boolean showHighlight) {
        // These resets make a view last used for a timeline row show the plain header again.
        timeline = null;
        this.status = status;
        feedbackView.setVisibility(GONE);
        moreView.setVisibility(VISIBLE);
        tagView.setVisibility(GONE);
        User user = status.getUser();
        // Without a user, the status's own screen name is used; if that is null too, the name is
        // empty.
        String name = user != null ? user.getScreenName() : status.getScreenName();
        if (name == null) {
            name = "";
        }
        // Both the name and the keyword are HTML-escaped before the replace. That stops markup in
        // a name from being read as HTML, and it matches the keyword in its escaped form. Every
        // match is bolded. For example, name "A&B 茅台" with keyword "茅台" becomes "A&amp;B
        // <b>茅台</b>".
        if (isKeywordSearch && showHighlight && !TextUtils.isEmpty(keyword) && name.contains(keyword)) {
            nameView.setText(Html.fromHtml(TextUtils.htmlEncode(name).replace(TextUtils.htmlEncode(keyword), "<b>" + TextUtils.htmlEncode(keyword) + "</b>")));
        } else {
            nameView.setText(name);
        }
        avatarView.loadImage(user != null ? user.getProfileImageWidth_100() : null);
        Status.PreparedShowObj prepared = status.getPreparedShowObj();
        StringBuilder info = new StringBuilder();
        if (prepared != null && prepared.createDateLabel != null) {
            info.append(prepared.createDateLabel);
        }
        // The source label is added only when the status has a source. A space separates it from
        // the date; for example, the labels "today" and "web" give "today web".
        if (prepared != null && !TextUtils.isEmpty(status.getSource()) && prepared.sourceLabel != null) {
            if (info.length() > 0) {
                info.append(' ');
            }
            info.append(prepared.sourceLabel);
        }
        infoView.setText(info);
    }

    /** A label beside the author (a topic, a hot flag); none when empty. */
    public void showLabel(String label) {
        tagView.setText(label);
        tagView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /** On the public timeline: the row's tag and the "not interested" button. */
    public void bindTimeline(PublicTimeline timeline, WeakHandler msgDispatcher, String tag) {
        this.timeline = timeline;
        this.msgDispatcher = msgDispatcher;
        feedbackView.setVisibility(VISIBLE);
        moreView.setVisibility(GONE);
        if (TextUtils.isEmpty(tag)) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setText(tag);
            tagView.setVisibility(VISIBLE);
        }
    }

    /** The same as bindTimeline, under the stock page's name. */
    public void bind(PublicTimeline timeline, WeakHandler msgDispatcher, String tag) {
        bindTimeline(timeline, msgDispatcher, tag);
    }

    /** The same as bindTimeline, under the status list's name. */
    public void bindPublicTimeline(PublicTimeline timeline, WeakHandler msgDispatcher, String tag) {
        bindTimeline(timeline, msgDispatcher, tag);
    }

    private void onFeedbackClick(View v) {
        // Feedback taps do nothing unless bindTimeline has run since the last bind.
        if (msgDispatcher == null || timeline == null) {
            return;
        }
        int[] location = new int[2];
        // arg1 carries the button's top edge in screen pixels. arg2 is 1 only when that edge lies
        // strictly inside the middle third of the screen. With a 1800-pixel screen, y 900 gives 1
        // (600 < 900 < 1200), and y 400 gives 0.
        v.getLocationOnScreen(location);
        int screenHeight = DisplayUtils.getScreenHeight(getContext());
        Message msg = msgDispatcher.obtainMessage(102, timeline);
        msg.arg1 = location[1];
        msg.arg2 = location[1] > screenHeight / 3 && location[1] < screenHeight * 2 / 3 ? 1 : 0;
        msgDispatcher.sendMessage(msg);
    }
}
