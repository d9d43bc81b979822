package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sollenex.android.R;

/**
 * A section title with a tips icon after the title; a tap on the icon goes to the tips listener.
 */
public class TabTitleViewWithTips extends TabTitleView {

    public interface TipsClickListener {
        void onTipsClick();
    }

    private final ImageView tipsView;
    private TipsClickListener tipsListener;

    public TabTitleViewWithTips(Context context) {
        this(context, null);
    }

    public TabTitleViewWithTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipsView = findViewById(R.id.tab_title_tips);
        tipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsListener != null) {
                    tipsListener.onTipsClick();
                }
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.shared_tab_title_view_tips;
    }

    public void setIvTipsIsShow(boolean show) {
        tipsView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Sets the title row and shows or hides the tips icon.
     */
    public void showTitle(String title, String label, boolean showTips, boolean showArrow, OnClickListener listener) {
        setTitle(title, label, null, showArrow, listener);
        setIvTipsIsShow(showTips);
    }

    public void setOnTipsClickListener(TipsClickListener listener) {
        this.tipsListener = listener;
    }
}
