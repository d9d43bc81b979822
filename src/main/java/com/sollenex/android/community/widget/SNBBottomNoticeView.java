/*
 * Inflates its own layout, starts hidden, and switches visibility: show sets the text and makes
 * the bar visible, while hide, the close button or a tap on the text hides it. A tap on the text
 * hides the bar first, then calls the notice listener with this view as the clicked view, if one
 * is set.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * A notice bar above the bottom tabs ("3 new messages"): shown with a text, tapped to act, closed
 * with its close button.
 */
public class SNBBottomNoticeView extends FrameLayout {

    private final TextView textView;
    /**
     * Optional; without it, a tap on the text only hides the bar.
     */
    private OnClickListener noticeClickListener;

    public SNBBottomNoticeView(Context context) {
        this(context, null);
    }

    public SNBBottomNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_bottom_notice, this, true);
        textView = findViewById(R.id.tv_bottom_notice);
        findViewById(R.id.iv_bottom_notice_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (noticeClickListener != null) {
                    noticeClickListener.onClick(SNBBottomNoticeView.this);
                }
            }
        });
        // Starts GONE so the bar takes no space until show is called.
        setVisibility(GONE);
    }

    public void show(CharSequence text) {
        textView.setText(text);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not showing.
        return getVisibility() == VISIBLE;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setOnNoticeClickListener(OnClickListener listener) {
        noticeClickListener = listener;
    }
}
