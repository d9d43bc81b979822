/*
 * Builds a timeline row's view tree in code: a body of text and a picture row, a grey box for
 * extra content, and a foot with a summary line and a close button. Subclasses call bindCommon
 * first, which fills the text and summary and hides the pictures and the box. They then show what
 * their case needs through showImages and showExtra. The close button sends message 102 with the
 * bound timeline to msgHandler, along with where on screen the button was.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.text.Spanned;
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
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;

/**
 * Base of the seven layouts of a hot timeline row: the text, a row of pictures, a line of extra
 * content (the offer or the quoted status), the summary and the button that asks the page for the
 * "not interested" choices (message 102 to msgHandler).
 */
public abstract class TimeLineItemLayout extends LinearLayout {

    /**
     * Set by the owner after creation; until then, and until bindCommon has run, taps on the close
     * button do nothing.
     */
    public WeakHandler msgHandler;

    protected final TextView textView;
    protected final LinearLayout imageRow;
    protected final TextView extraView;
    protected final TextView summaryView;
    protected final ImageView feedbackView;
    /**
     * The timeline of the last bindCommon, sent with the close message.
     */
    private PublicTimeline timeline;

    public TimeLineItemLayout(Context context) {
        this(context, null);
    }

    public TimeLineItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16dp on the sides, half that above and below.
        int pad = DisplayUtils.dipToPx(context, 16);
        setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout body = new LinearLayout(context);
        // imagesBeside() is called here, inside the base constructor, before any subclass fields
        // are set, so overrides must return a value without reading them.
        body.setOrientation(imagesBeside() ? HORIZONTAL : VERTICAL);
        textView = new TextView(context);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // With the pictures beside the text, a width of 0 and a weight of 1 give the text whatever
        // width the picture row leaves.
        body.addView(textView, imagesBeside()
                ? new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageRow = new LinearLayout(context);
        imageRow.setOrientation(HORIZONTAL);
        body.addView(imageRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        extraView = new TextView(context);
        extraView.setVisibility(GONE);
        extraView.setMaxLines(3);
        extraView.setEllipsize(TextUtils.TruncateAt.END);
        extraView.setBackgroundColor(Color.argb(20, 0, 0, 0));
        extraView.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        addView(extraView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout foot = new LinearLayout(context);
        foot.setOrientation(HORIZONTAL);
        foot.setGravity(Gravity.CENTER_VERTICAL);
        summaryView = new TextView(context);
        summaryView.setTextColor(Color.GRAY);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        summaryView.setSingleLine(true);
        foot.addView(summaryView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        feedbackView = new ImageView(context);
        feedbackView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int size = DisplayUtils.dipToPx(context, 20);
        foot.addView(feedbackView, new LayoutParams(size, size));
        addView(foot, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        feedbackView.setOnClickListener(this::onFeedbackClick);
    }

    /** Whether the pictures stand right of the text (else below it). */
    protected boolean imagesBeside() {
        return false;
    }

    /** The view type the summary is built for. */
    protected int summaryType() {
        return 0;
    }

    /**
     * Binds the common parts: the text in the reader's size and the given colour, bold unless
     * textHeight is 0, at most maxLines lines, and the summary.
     */
    protected void bindCommon(PublicTimeline timeline, PublicTimelineStatus status, Spanned text, int fontLevel,
                              int titleColor, int textHeight, int maxLines) {
        this.timeline = timeline;
        textView.setText(text);
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeUtil.getTitleTextSize(fontLevel));
        textView.setTypeface(null, textHeight == 0 ? Typeface.NORMAL : Typeface.BOLD);
        // A maxLines of 0 or less falls back to 3 lines.
        textView.setMaxLines(maxLines > 0 ? maxLines : 3);
        // The summary is left empty when the status has no user.
        summaryView.setText(status.getUser() != null ? TimelineSummary.buildSummary(timeline, status, summaryType()) : "");
        // Rows are reused, so the pictures and the extra box from the last bind are cleared here
        // and only come back if the subclass shows them afterwards.
        imageRow.removeAllViews();
        imageRow.setVisibility(GONE);
        extraView.setVisibility(GONE);
    }

    /** Shows the pictures, each a square of sizeDp, or a wide one when wide is set. */
    protected void showImages(String[] urls, int count, int sizeDp, boolean wide) {
        // A null or empty list, or a count of 0 or less, leaves the picture row hidden.
        if (urls == null || urls.length == 0 || count <= 0) {
            return;
        }
        imageRow.setVisibility(VISIBLE);
        int size = DisplayUtils.dipToPx(getContext(), sizeDp);
        int gap = DisplayUtils.dipToPx(getContext(), 4);
        // Shows at most count pictures: with 5 urls and a count of 3, three are added.
        for (int i = 0; i < Math.min(count, urls.length); i++) {
            NetImageView image = new NetImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A wide picture fills the row's width at a height of sizeDp; otherwise it is a
            // square.
            LayoutParams params = wide
                    ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                    : new LayoutParams(size, size);
            params.setMargins(gap, gap, 0, 0);
            imageRow.addView(image, params);
            image.loadImage(urls[i]);
        }
    }

    protected void showExtra(CharSequence text) {
        // Empty text leaves the box hidden, as bindCommon left it.
        if (!TextUtils.isEmpty(text)) {
            extraView.setText(text);
            extraView.setVisibility(VISIBLE);
        }
    }

    private void onFeedbackClick(View v) {
        if (msgHandler == null || timeline == null) {
            return;
        }
        int[] location = new int[2];
        // location[1] is the button's top edge on screen, sent as arg1.
        v.getLocationOnScreen(location);
        int screenHeight = DisplayUtils.getScreenHeight(getContext());
        Message msg = msgHandler.obtainMessage(102, timeline);
        msg.arg1 = location[1];
        // Whether the button sits in the middle third of the screen.
        msg.arg2 = location[1] > screenHeight / 3 && location[1] < screenHeight * 2 / 3 ? 1 : 0;
        msgHandler.sendMessage(msg);
    }
}
