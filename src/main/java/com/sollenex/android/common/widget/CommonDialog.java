/*
 * A dialog configured before it is shown. Every setter only stores a field, and onCreate reads
 * those fields once to fill the views, so values set after creation do not reach the views. A
 * non-empty column list replaces the left and right row. Every button, and the close icon, goes
 * through answer, which dismisses the dialog before calling the listener.
 */
package com.sollenex.android.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog: a title, a message (simple html such as "<br>") or a custom content view, and
 * either a left and a right button or a column of buttons (or items). A tap on any button closes
 * the dialog and tells the listener which: LEFT (1), RIGHT (2), the index in the column, or CLOSE
 * (99) for the close icon. Setters return the dialog so calls chain.
 */
public class CommonDialog extends Dialog {

    /**
     * Column buttons report their index from 0, so index 1 or 2 equals LEFT or RIGHT; the listener
     * tells them apart by knowing which kind of buttons it set.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int CLOSE = 99;

    public interface OnButtonClickListener {
        void click(CommonDialog dialog, int which);
    }

    private OnButtonClickListener listener;
    private CharSequence title;
    private CharSequence message;
    private int messageGravity = Gravity.CENTER;
    private String leftText;
    private String rightText;
    private List<String> columnButtons = new ArrayList<>();
    private boolean buttonsShown = true;
    private boolean closeIcon;
    private View contentView;
    private TextView messageView;

    public CommonDialog(Context context) {
        super(context, R.style.SharedCommonDialog);
    }

    public static CommonDialog create(Context context) {
        return new CommonDialog(context);
    }

    public static CommonDialog create(Context context, OnButtonClickListener listener) {
        return new CommonDialog(context).setOnButtonClickListener(listener);
    }

    public static CommonDialog createWithListener(Context context, OnButtonClickListener listener) {
        return create(context, listener);
    }

    public CommonDialog setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog withTitle(String title) {
        return setTitle(title);
    }

    public CommonDialog setTitleText(String title) {
        return setTitle(title);
    }

    public CommonDialog setMessage(String message) {
        // The html is parsed once, when it is set; null stays null, so the message view is hidden.
        this.message = message == null ? null : Html.fromHtml(message);
        return this;
    }

    public CommonDialog withMessage(String message) {
        return setMessage(message);
    }

    public CommonDialog setMessageText(String message) {
        return setMessage(message);
    }

    /** A Gravity value, such as Gravity.LEFT (3). */
    public CommonDialog withMessageGravity(int gravity) {
        this.messageGravity = gravity;
        return this;
    }

    public CommonDialog setMessageGravity(int gravity) {
        return withMessageGravity(gravity);
    }

    public CommonDialog withContentView(View view) {
        this.contentView = view;
        return this;
    }

    public CommonDialog contentView(View view) {
        return withContentView(view);
    }

    public CommonDialog withCloseIcon(boolean show) {
        this.closeIcon = show;
        return this;
    }

    public CommonDialog setLeftButtonText(String text) {
        this.leftText = text;
        return this;
    }

    public CommonDialog setRightButtonText(String text) {
        this.rightText = text;
        return this;
    }

    public CommonDialog withLeftButton(String text) {
        return setLeftButtonText(text);
    }

    public CommonDialog withRightButton(String text) {
        return setRightButtonText(text);
    }

    public CommonDialog setFirstButton(String text) {
        return setLeftButtonText(text);
    }

    public CommonDialog setSecondButton(String text) {
        return setRightButtonText(text);
    }

    public CommonDialog setNegativeButton(String text) {
        return setLeftButtonText(text);
    }

    public CommonDialog setPositiveButton(String text) {
        return setRightButtonText(text);
    }

    public CommonDialog setCancelText(String text) {
        return setLeftButtonText(text);
    }

    public CommonDialog setConfirmText(String text) {
        return setRightButtonText(text);
    }

    public CommonDialog title(String title) {
        return setTitle(title);
    }

    public CommonDialog message(String message) {
        return setMessage(message);
    }

    public CommonDialog gravity(int gravity) {
        return withMessageGravity(gravity);
    }

    public CommonDialog negativeText(String text) {
        return setLeftButtonText(text);
    }

    public CommonDialog positiveText(String text) {
        return setRightButtonText(text);
    }

    public CommonDialog cancelText(String text) {
        return setLeftButtonText(text);
    }

    public CommonDialog confirmText(String text) {
        return setRightButtonText(text);
    }

    /** A column of buttons instead of the left and right ones. */
    public CommonDialog withButtons(List<String> titles) {
        // Copied, and null becomes empty; an empty list brings back the left and right row.
        this.columnButtons = titles == null ? new ArrayList<String>() : new ArrayList<>(titles);
        return this;
    }

    public CommonDialog setItems(List<String> items) {
        return withButtons(items);
    }

    /** Whether the dialog has buttons at all. */
    public CommonDialog withButtons(boolean show) {
        // False hides both the row and the column; the close icon still follows withCloseIcon.
        this.buttonsShown = show;
        return this;
    }

    /** The message's text view, once the dialog is shown; null before. */
    public TextView getMessageView() {
        return messageView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, hence before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_common_dialog);
        TextView titleView = findViewById(R.id.shared_dialog_title);
        titleView.setText(title);
        // A null or empty title hides the title view instead of leaving a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView = findViewById(R.id.shared_dialog_message);
        messageView.setText(message);
        messageView.setGravity(messageGravity);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        FrameLayout content = findViewById(R.id.shared_dialog_content);
        if (contentView != null) {
            // A view can have only one parent, and addView throws if it already has one, so the
            // view is first detached from any earlier parent.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            content.addView(contentView);
        }
        View close = findViewById(R.id.shared_dialog_close);
        close.setVisibility(closeIcon ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> answer(CLOSE));

        LinearLayout row = findViewById(R.id.shared_dialog_buttons);
        LinearLayout column = findViewById(R.id.shared_dialog_column);
        // Exactly one of row and column is shown when buttons are on. For example, with two column
        // titles the row is gone and the column is visible.
        row.setVisibility(buttonsShown && columnButtons.isEmpty() ? View.VISIBLE : View.GONE);
        column.setVisibility(buttonsShown && !columnButtons.isEmpty() ? View.VISIBLE : View.GONE);
        bindButton(R.id.shared_dialog_left, leftText, LEFT);
        // With neither text set, the right button shows the app's "confirm" string and the left
        // one is hidden. If only the left text is set, the right button stays hidden.
        bindButton(R.id.shared_dialog_right, rightText == null && leftText == null
                ? getContext().getString(R.string.confirm) : rightText, RIGHT);
        // Column buttons are created in code, one per title, each holding its own index for
        // answer.
        for (int i = 0; i < columnButtons.size(); i++) {
            final int index = i;
            TextView button = new TextView(getContext());
            button.setText(columnButtons.get(i));
            button.setGravity(Gravity.CENTER);
            button.setTextSize(16);
            button.setTextColor(getContext().getResources().getColor(R.color.shared_dialog_button));
            // 12 dp converted to pixels, for example 24 px at density 2.
            int padding = Math.round(12 * getContext().getResources().getDisplayMetrics().density);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(v -> answer(index));
            column.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void bindButton(int id, String text, final int which) {
        TextView button = findViewById(id);
        button.setText(text);
        // An empty text hides the button, though its click listener is still set.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> answer(which));
    }

    private void answer(int which) {
        // The dialog is dismissed before the listener runs, so the listener can open another
        // dialog without stacking on this one.
        dismiss();
        if (listener != null) {
            listener.click(this, which);
        }
    }
}
