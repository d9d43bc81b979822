package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollenex.android.R;

/**
 * The rich editor's tool bar: the font button opens the text styles (bold, italic, header), the
 * more button the more-action menu, the emoji button the emotion panel; one menu or panel is open
 * at a time. The link, picture, mention, stock and topic buttons go to the host's listener. The
 * service tip above the bar closes with its close icon.
 */
public class SNBRichEditor extends LinearLayout {

    LinearLayout mToolBar;
    EmotionWidget mEmotionWidget;
    ImageButton fontButton;
    ImageButton mLinkIB;
    ImageButton mImageIB;
    ImageButton mAtIB;
    ImageButton mStockIB;
    ImageButton mEmojiIB;
    ImageButton moreButton;
    ImageView serviceCloseTipIcon;
    RelativeLayout serviceTipContainer;
    TextView serviceTipText;
    SNBEditorMoreActionMenu moreAction;
    SNBEditorTextStyleMenu textStyleMenu;
    View selectTopic;

    private OnClickListener toolListener;

    public SNBRichEditor(Context context) {
        this(context, null);
    }

    public SNBRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.cmy_snb_rich_editor, this, true);
        ButterKnife.bind(this);
        textStyleMenu.setAnchorView(fontButton);
        moreAction.setAnchorView(moreButton);

        fontButton.setOnClickListener(v -> {
            hideOthers(textStyleMenu);
            textStyleMenu.toggleMenu();
        });
        moreButton.setOnClickListener(v -> {
            hideOthers(moreAction);
            moreAction.toggleMenu();
        });
        mEmojiIB.setOnClickListener(v -> {
            boolean show = mEmotionWidget.getVisibility() != VISIBLE;
            hideOthers(mEmotionWidget);
            mEmotionWidget.setVisibility(show ? VISIBLE : GONE);
        });
        serviceCloseTipIcon.setOnClickListener(v -> serviceTipContainer.setVisibility(GONE));
        OnClickListener forward = v -> {
            hideOthers(null);
            if (toolListener != null) {
                toolListener.onClick(v);
            }
        };
        mLinkIB.setOnClickListener(forward);
        mImageIB.setOnClickListener(forward);
        mAtIB.setOnClickListener(forward);
        mStockIB.setOnClickListener(forward);
        selectTopic.setOnClickListener(forward);
    }

    /** Hears the link, picture, mention, stock and topic buttons (by the view's id). */
    public void setOnToolClickListener(OnClickListener listener) {
        toolListener = listener;
    }

    private void hideOthers(View keep) {
        if (keep != textStyleMenu && textStyleMenu.getVisibility() == VISIBLE) {
            textStyleMenu.hideMenu();
        }
        if (keep != moreAction && moreAction.getVisibility() == VISIBLE) {
            moreAction.hideMenu();
        }
        if (keep != mEmotionWidget) {
            mEmotionWidget.setVisibility(GONE);
        }
    }
}
