/*
 * Gives the status-row cards a shared vertical layout with fixed padding, a helper that stacks
 * text views, and a shared message dispatcher. Subclasses build their views with addText in their
 * constructors and post reader actions through msgDispatcher, which setMsgDispatcher must fill
 * first; until then sends do nothing.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;

/**
 * Base of the cards that a status row is made of. Each card builds its own views and sends what
 * the reader does on it to the page as messages through msgDispatcher.
 */
public abstract class StatusCardView extends LinearLayout {

    /**
     * May be null; the senders shown check it before use.
     */
    protected WeakHandler msgDispatcher;

    public StatusCardView(Context context) {
        this(context, null);
    }

    public StatusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16dp at left and right, 4dp at top and bottom, converted to pixels for this display.
        int pad = DisplayUtils.dipToPx(context, 16);
        setPadding(pad, DisplayUtils.dipToPx(context, 4), pad, DisplayUtils.dipToPx(context, 4));
    }

    public void setMsgDispatcher(WeakHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    public WeakHandler getMsgDispatcher() {
        return msgDispatcher;
    }

    protected TextView addText(float sizeSp, int color, int maxLines) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // 0 means keep the theme's colour, so fully transparent black can't be asked for here.
        if (color != 0) {
            text.setTextColor(color);
        }
        // A maxLines of 0 or less leaves lines unlimited and adds no ellipsis.
        if (maxLines > 0) {
            text.setMaxLines(maxLines);
            text.setEllipsize(TextUtils.TruncateAt.END);
        }
        // Full width and wrapping height; views stack top to bottom in the order addText is
        // called.
        addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * Posts what and obj on the dispatcher, or does nothing when none is set.
     */
    protected void send(int what, Object obj) {
        if (msgDispatcher != null) {
            msgDispatcher.sendMessage(msgDispatcher.obtainMessage(what, obj));
        }
    }

    protected static final int GREY = Color.GRAY;
}
