/*
 * Shows a pop-up of three toggles, bold, italic and header, positioned from an anchor view, and
 * reports each toggle to an OnStyleChangeListener. Each toggle keeps a boolean and mirrors it in
 * its view's selected state. A tap flips both and notifies the listener, while setBold, setItalic
 * and setHeader set them from outside without any notification. showMenu, hideMenu and toggleMenu
 * handle placement and visibility.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;

public class SNBEditorTextStyleMenu extends LinearLayout {

    /**
     * Sets the state and the view's selection together with no listener call; the bold, italic and
     * header setters all follow this pattern.
     */
    public void setBold(boolean bold) {
        isBold = bold;
        boldView.setSelected(isBold);
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
        italicView.setSelected(isItalic);
    }

    public void setHeader(boolean header) {
        isHeader = header;
        headerView.setSelected(isHeader);
    }

    private boolean isBold;
    private boolean isItalic;
    private boolean isHeader;

    /**
     * Package-private flag read by toggleMenu; it records the last show or hide call, not the
     * actual visibility.
     */
    boolean isShown;

    private View anchorView;

    private OnStyleChangeListener listener;

    public void setOnStyleChangeListener(OnStyleChangeListener listener) {
        this.listener = listener;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @BindView(R.id.bold)
    View boldView;

    @BindView(R.id.italic)
    View italicView;

    @BindView(R.id.header)
    View headerView;

    public SNBEditorTextStyleMenu(@NonNull Context context) {
        this(context, null);
    }

    public SNBEditorTextStyleMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBEditorTextStyleMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.cmy_editor_text_style_menu, null);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(this);

        initListeners();
    }

    private void initListeners() {

        boldView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag first, then selects the view and reports the new value: an
                // unselected bold becomes selected and onBoldChange receives true. With no
                // listener the view still toggles.
                isBold = !isBold;
                v.setSelected(isBold);
                if (listener != null) {
                    listener.onBoldChange(isBold);
                }
            }
        });

        italicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isItalic = !isItalic;
                v.setSelected(isItalic);
                if (listener != null) {
                    listener.onItalicChange(isItalic);
                }
            }
        });

        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isHeader = !isHeader;
                v.setSelected(isHeader);
                if (listener != null) {
                    listener.onHeaderChange(isHeader);
                }
            }
        });
    }

    public void showMenu() {
        // Without an anchor, the margins set by an earlier call stay as they were.
        if(anchorView != null) {
            //动态设置margin
            int[] loc = new int[2];
            anchorView.getLocationOnScreen(loc);
            int width = anchorView.getMeasuredWidth();
            // The left margin places the panel's left edge 27dp left of the anchor's centre.
            // Anchor x 100, width 60 and 27dp as 81px give 100 + 30 - 81 = 49; an anchor close to
            // the screen's left edge gives a negative margin.
            int leftMargin = (int) (loc[0] + width / 2 - DisplayUtils.dpToPx(27.0F));
            int bottomMargin = (int) DisplayUtils.dpToPx(40.0F);
            DisplayUtils.setViewMargins(this, leftMargin, 0, 0, bottomMargin);
        }
        setVisibility(VISIBLE);
        isShown = true;
    }

    public void hideMenu() {
        setVisibility(GONE);
        isShown = false;
    }

    public void toggleMenu() {
        if (isShown) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    public interface OnStyleChangeListener {
        /**
         * bold改变回调（true=bold）
         */
        void onBoldChange(boolean isBold);
        /**
         * 斜体改变回调（true=italic）
         */
        void onItalicChange(boolean isItalic);
        /**
         * header改变回调（true=header）
         */
        void onHeaderChange(boolean isHeader);
    }
}
