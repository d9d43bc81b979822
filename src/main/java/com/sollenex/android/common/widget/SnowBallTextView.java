package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Post and comment text with links (users, stocks, topics): a tap on a link runs the link, any
 * other touch goes on to the row as usual, so the row stays clickable and the text doesn't scroll.
 */
public class SnowBallTextView extends AppCompatTextView {

    public SnowBallTextView(Context context) {
        super(context);
    }

    public SnowBallTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan link = linkAt(event);
        if (link == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            link.onClick(this);
        }
        return true;
    }

    private ClickableSpan linkAt(MotionEvent event) {
        if (!(getText() instanceof Spanned) || getLayout() == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
