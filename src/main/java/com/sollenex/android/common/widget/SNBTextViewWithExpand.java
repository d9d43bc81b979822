/*
 * The caller's whole text is kept in fullText, and each setText or setExpand builds the shown text
 * from it and the expanded flag. The updating flag lets render call super.setText without this
 * class's override overwriting fullText with the folded result. The labels are ClickableSpans,
 * which receive taps through the LinkMovementMethod set in the constructor.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;

/**
 * A long reply shown folded: past FOLD_LENGTH characters the text is cut with "…" and an "expand"
 * link; expanded, it ends with a "fold" link. A tap on a link switches the state and tells the
 * matching listener (which keeps the state for a recycled row). Texts that fit show whole, without
 * links.
 */
public class SNBTextViewWithExpand extends SnowBallTextView {

    /**
     * Counted in chars of the CharSequence: a text of exactly 140 shows whole, one of 141 is
     * folded.
     */
    static final int FOLD_LENGTH = 140;

    private CharSequence fullText = "";
    private boolean expanded;
    private View.OnClickListener expandListener;
    private View.OnClickListener foldListener;
    private boolean updating;

    public SNBTextViewWithExpand(Context context) {
        this(context, null);
    }

    public SNBTextViewWithExpand(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnExpandSpanClickListener(View.OnClickListener listener) {
        this.expandListener = listener;
    }

    public void setOnFoldSpanClickListener(View.OnClickListener listener) {
        this.foldListener = listener;
    }

    public void setExpand(boolean expanded) {
        this.expanded = expanded;
        render();
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Calls made by render land here; without this check the folded text would become fullText
        // and the cut would repeat.
        if (updating) {
            super.setText(text, type);
            return;
        }
        // Null is kept as empty, so render's length check never meets null.
        fullText = text == null ? "" : text;
        render();
    }

    private void render() {
        SpannableStringBuilder shown = new SpannableStringBuilder();
        // For example, a 200-char text folded shows its first 140 chars, then "… " and the expand
        // label.
        if (fullText.length() <= FOLD_LENGTH) {
            shown.append(fullText);
        } else if (expanded) {
            shown.append(fullText).append(' ');
            appendLink(shown, R.string.shared_fold, false);
        } else {
            shown.append(fullText.subSequence(0, FOLD_LENGTH)).append("… ");
            appendLink(shown, R.string.shared_expand, true);
        }
        updating = true;
        // The SPANNABLE type keeps the ClickableSpan so the movement method can find it.
        super.setText(shown, BufferType.SPANNABLE);
        updating = false;
    }

    private void appendLink(SpannableStringBuilder text, int labelRes, final boolean expand) {
        int start = text.length();
        text.append(getResources().getString(labelRes));
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The state switches before the listener runs, so isExpanded already reports the
                // new state inside it.
                setExpand(expand);
                View.OnClickListener listener = expand ? expandListener : foldListener;
                if (listener != null) {
                    listener.onClick(SNBTextViewWithExpand.this);
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Draws the label in the dialog-button colour without the default link underline.
                paint.setColor(getResources().getColor(R.color.shared_dialog_button));
                paint.setUnderlineText(false);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
