package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * The title row of a section: a title, a grey label beside it (a unit, a date), an optional text
 * on the right, and a "more" arrow. With the arrow shown, a tap on the row goes to the listener;
 * without it, the row takes no taps. Empty texts are hidden.
 */
public class TabTitleView extends LinearLayout {

    protected TextView titleView;
    protected TextView labelView;
    protected TextView moreView;
    protected ImageView arrowView;
    /** The tips icon of the plain title row; none in layouts without it. */
    protected ImageView tipView;

    public TabTitleView(Context context) {
        this(context, null);
    }

    public TabTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutId(), this, true);
        titleView = findViewById(R.id.tab_title_text);
        labelView = findViewById(R.id.tab_title_label);
        moreView = findViewById(R.id.tab_title_more);
        arrowView = findViewById(R.id.tab_title_arrow);
        tipView = findViewById(R.id.iv_tip);
    }

    protected int layoutId() {
        return R.layout.shared_tab_title_view;
    }

    public void setTitle(String title, String label, String more, boolean showArrow, OnClickListener listener) {
        show(titleView, title);
        show(labelView, label);
        show(moreView, more);
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);
        setOnClickListener(showArrow ? listener : null);
        setClickable(showArrow && listener != null);
    }

    public void setTitle(String title, String label, boolean showArrow, OnClickListener listener) {
        setTitle(title, label, null, showArrow, listener);
    }

    // The same call under the names the sections use.

    public void bind(String title, String label, boolean showArrow, OnClickListener listener) {
        setTitle(title, label, null, showArrow, listener);
    }

    public void setTitleInfo(String title, String label, boolean showArrow, OnClickListener listener) {
        setTitle(title, label, null, showArrow, listener);
    }

    public void setupTitle(String title, String label, boolean showArrow, OnClickListener listener) {
        setTitle(title, label, null, showArrow, listener);
    }

    /**
     * The title row with a tips icon shown when there is a tip: a tap on the icon goes to the
     * listener, with the tip as the icon's tag.
     */
    public void setTitleWithTip(String title, String label, String tip, boolean showArrow, OnClickListener listener) {
        setTitle(title, label, null, showArrow, listener);
        if (tipView != null) {
            tipView.setTag(tip);
            tipView.setVisibility(TextUtils.isEmpty(tip) || listener == null ? GONE : VISIBLE);
            tipView.setOnClickListener(listener);
        }
    }

    /** The space, in pixels, right of the label (the subtitle). */
    public void setSubTitleMarginRight(int px) {
        MarginLayoutParams params = (MarginLayoutParams) labelView.getLayoutParams();
        params.rightMargin = px;
        labelView.setLayoutParams(params);
    }

    /**
     * The title row with a tips icon: a tap on the icon goes to the listener, with the tip's
     * title as the icon's tag. Without a listener the icon is hidden.
     */
    public void setup(String title, String label, String tipTitle, boolean showArrow, OnClickListener listener) {
        setTitle(title, label, null, showArrow, listener);
        if (tipView != null) {
            tipView.setTag(tipTitle);
            tipView.setVisibility(listener == null ? GONE : VISIBLE);
            tipView.setOnClickListener(listener);
        }
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
