/*
 * Builds a one-row editor toolbar from an inflated layout and turns taps on its entries into calls
 * on a single OnMenuClickListener. The constructor inflates the row, binds the entry views through
 * ButterKnife and attaches one shared click handler, which picks the callback by the tapped view's
 * id. Callers then shape the row with init, showEditorButtons and the show and hide methods. A
 * listener must be registered with setOnMenuClickListener before taps have any effect, and the
 * repost entry keeps its checkbox in step with the state it reports.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;

public class SNBEditorMenu extends LinearLayout {

    public SNBEditorMenu(@NonNull Context context) {
        this(context, null);
    }

    public SNBEditorMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBEditorMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with no parent drops the root's own layout params, so addView supplies them:
        // full width and a fixed height of 44dp converted to pixels.
        View view = LayoutInflater.from(context).inflate(R.layout.cmy_editor_menu, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(44.0F)));
        // Binding has to follow addView, because the binder looks up the entry ids under this view
        // and throws if any is missing; initClickListeners then depends on every bound field being
        // non-null.
        ButterKnife.bind(this);
        initClickListeners();
    }

    @BindView(R.id.repost_view)
    View repostView;

    @BindView(R.id.repost_checkbox)
    CheckBox repostCheckbox;

    @BindView(R.id.image)
    LinearLayout imageButton;

    @BindView(R.id.pay_at)
    LinearLayout payButton;

    @BindView(R.id.at)
    LinearLayout userButton;

    @BindView(R.id.stock)
    LinearLayout stockButton;

    @BindView(R.id.emoji)
    LinearLayout emojiButton;

    @BindView(R.id.more)
    LinearLayout moreButton;

    private void initClickListeners() {
        imageButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        userButton.setOnClickListener(clickListener);
        stockButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        repostView.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run right after super returns, so this handler already exists when the
     * constructor calls initClickListeners; all seven entries share this one instance.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener registered, a tap does nothing at all, not even toggling the repost
            // checkbox.
            if (menuListener == null) {
                return;
            }
            switch (v.getId()) {
                // The @ and stock entries always pass false as isBeforeMore from this menu.
                case R.id.at:
                    menuListener.onAtClick(false);
                    break;
                case R.id.stock:
                    menuListener.onStockClick(false);
                    break;
                case R.id.emoji:
                    menuListener.onEmojiClick();
                    break;
                case R.id.more:
                    menuListener.onMoreClick();
                    break;
                case R.id.pay_at:
                    menuListener.onPayAtClick();
                    break;
                case R.id.repost_view:
                    // Tapping the repost row flips the checkbox and reports the new state, so an
                    // unchecked box becomes checked and the listener receives true.
                    boolean repostChecked = repostCheckbox.isChecked();
                    repostCheckbox.setChecked(!repostChecked);
                    menuListener.onRepostChecked(!repostChecked);
                    break;
                case R.id.image:
                    menuListener.onImageClick();
                    break;
            }
        }
    };

    /**
     * Resizes the first child of an entry to 20dp square, so each entry passed in needs at least
     * one child with layout params already set; requestLayout makes the new size take effect.
     */
    private void scaleIcon(LinearLayout layout) {
        View icon = layout.getChildAt(0);
        icon.getLayoutParams().width = (int) DisplayUtils.dpToPx(20.0F);
        icon.getLayoutParams().height = (int) DisplayUtils.dpToPx(20.0F);
        icon.requestLayout();
    }

    /** The comment editor's plain menu: no repost box and no "more" entry. */
    public void init() {
        repostView.setVisibility(GONE);
        moreButton.setVisibility(GONE);
    }

    /**
     * Shows the repost row and shrinks every entry icon, but leaves the visibility of the pay and
     * more entries as it was, so it can be combined with hidePay or hideMore.
     */
    public void showEditorButtons() {
        repostView.setVisibility(VISIBLE);
        scaleIcon(imageButton);
        scaleIcon(payButton);
        scaleIcon(userButton);
        scaleIcon(stockButton);
        scaleIcon(emojiButton);
        scaleIcon(moreButton);
    }

    /**
     * Returns the horizontal centre of the pay entry in its parent's coordinates, for example left
     * 200 and width 80 give 240; before layout both values are 0, so the result is 0.
     */
    public int getPaidLocationWidth() {
        return payButton.getLeft() + payButton.getWidth() / 2;
    }

    public void hideRepost() {
        repostView.setVisibility(GONE);
    }

    /**
     * Sets the checkbox directly and does not notify the listener, unlike a tap on the repost row.
     */
    public void setRepostChecked(boolean checked) {
        repostCheckbox.setChecked(checked);
    }

    public void setEmojiButtonSelected(boolean selected) {
        emojiButton.setSelected(selected);
    }

    public void showPay() {
        payButton.setVisibility(VISIBLE);
    }

    public void hidePay() {
        payButton.setVisibility(GONE);
    }

    public void showMore() {
        moreButton.setVisibility(VISIBLE);
    }

    public void hideMore() {
        moreButton.setVisibility(GONE);
    }

    /**
     * Single receiver for every entry tap; it stays null until setOnMenuClickListener is called,
     * and each new call replaces the previous listener.
     */
    private OnMenuClickListener menuListener;

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        menuListener = listener;
    }

    /**
     * Hands callers the bound entry view itself; the field is null only after the bindings have
     * been cleared.
     */
    public View getMoreButton() {
        return moreButton;
    }

    public View getImageButton() {
        return imageButton;
    }

    /**
     * Each method matches one entry, and onRepostChecked receives the checkbox state as it is
     * after the tap.
     */
    public interface OnMenuClickListener {
        void onPayAtClick();

        void onAtClick(boolean isBeforeMore);

        void onImageClick();

        void onStockClick(boolean isBeforeMore);

        void onEmojiClick();

        void onRepostChecked(boolean isChecked);

        void onMoreClick();
    }
}
