/*
 * Shows a small pop-up panel with a drafts entry and a privacy switch, placed near an anchor view
 * and opened or closed with toggleMenu. Each opening through showMenu recomputes the panel: its
 * margins from the anchor's screen position, the drafts label from the stored draft count, and the
 * privacy label and icon from the current isPrivate flag. Tapping either entry performs its action
 * and then toggles the panel. The privacy tap flips isPrivate and reports it through
 * OnPrivacyStateChangeListener. The setters only store flags, which take effect at the next
 * showMenu.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.DraftBoxActivity;
import com.sollenex.android.data.local.draft.repository.DraftRepository;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

import java.util.Locale;

public class SNBEditorMoreActionMenu extends LinearLayout {

    @BindView(R.id.draft_box)
    TextView draftBox;

    @BindView(R.id.privacy_state)
    TextView privacyState;

    @BindView(R.id.split_line)
    View splitLine;

    /**
     * Current privacy state; the label shown on the panel offers the opposite state.
     */
    private boolean isPrivate;

    /**
     * Records whether showMenu or hideMenu ran last; toggleMenu relies on this rather than on the
     * view's visibility.
     */
    private boolean isShown;

    /**
     * The drafts entry is allowed by default, while the privacy entry stays hidden until
     * setShowPrivacy(true) is called.
     */
    private boolean showDraftBox = true;

    private boolean showPrivacy;

    private View anchorView;

    private OnPrivacyStateChangeListener privacyListener;

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setShowPrivacy(boolean showPrivacy) {
        this.showPrivacy = showPrivacy;
    }

    public void setShowDraftBox(boolean showDraftBox) {
        this.showDraftBox = showDraftBox;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setOnPrivacyStateChangeListener(OnPrivacyStateChangeListener listener) {
        privacyListener = listener;
    }

    public SNBEditorMoreActionMenu(@NonNull Context context) {
        this(context, null);
    }

    public SNBEditorMoreActionMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBEditorMoreActionMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.cmy_editor_more_action_menu, null);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(this);

        initListeners();
    }

    private void initListeners() {
        draftBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), DraftBoxActivity.class));
                // The following toggle closes the panel after the drafts screen is started, as
                // long as showMenu was the last call.
                EventTracker.track(new TrackEvent(3100, 5));
                toggleMenu();
            }
        });

        privacyState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is not redrawn here; it changes at the next showMenu, after toggleMenu
                // has closed the panel.
                isPrivate = !isPrivate;
                if (privacyListener != null) {
                    privacyListener.onStateChange(isPrivate);
                }
                toggleMenu();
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
            // The right margin runs from the screen's right edge to a point 27dp right of the
            // anchor's centre. For a 1080px screen, anchor x 900, width 100 and 27dp as 81px, this
            // gives 1080 - 900 - 50 - 81 = 49.
            int rightMargin = (int) (DisplayUtils.getScreenWidth(getContext()) - loc[0] - width / 2 - DisplayUtils.dpToPx(27.0F));
            int bottomMargin = (int) DisplayUtils.dpToPx(40.0F);
            DisplayUtils.setViewMargins(this, 0, 0, rightMargin, bottomMargin);
        }

        setVisibility(VISIBLE);
        // The split line is made visible first and then hidden if either entry is hidden, so it
        // appears only between two visible entries.
        splitLine.setVisibility(VISIBLE);

        //草稿
        long count = DraftRepository.getInstance().getDraftCount();
        // Zero drafts, or showDraftBox set to false, hides the drafts entry; counts above 99 are
        // capped, so 150 shows as 99+.
        if (count > 0 && showDraftBox) {
            draftBox.setVisibility(VISIBLE);
            String countStr = count > 99 ? "99+" : String.valueOf(count);
            draftBox.setText(String.format(Locale.CHINA, "草稿(%s)", countStr));
        } else {
            draftBox.setVisibility(GONE);
            splitLine.setVisibility(GONE);
        }

        //隐私状态
        if (showPrivacy) {
            privacyState.setVisibility(VISIBLE);
            // When isPrivate is true the panel shows the make-public text and the public icon;
            // when it is false it shows the opposite pair.
            privacyState.setText(isPrivate ? "设为公开" : "设为隐私");
            int attrId = isPrivate ? R.attr.attr_icon_editor_public : R.attr.attr_icon_editor_private;
            Drawable drawable = ResourceUtils.resolveThemeDrawable(attrId, getContext().getTheme());
            privacyState.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            splitLine.setVisibility(GONE);
            privacyState.setVisibility(GONE);
        }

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

    public interface OnPrivacyStateChangeListener {
        /**
         * 隐私状态改变回调（true=隐私）
         */
        void onStateChange(boolean isPrivate);
    }
}
