/*
 * The message lives in a field until the content view exists. The constructor only stores it;
 * onCreate inflates the layout, finds the message view, and then passes the stored text through
 * setMessage.
 */
package com.sollenex.android.commonui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * A small modal spinner with a message, for a request in progress. The back key dismisses it; a
 * touch outside doesn't.
 */
public class LoadingDialog extends Dialog {

    private CharSequence message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, CharSequence message) {
        super(context, R.style.SharedLoadingDialog);
        this.message = message;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set; requesting it after
        // setContentView throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_loading_dialog);
        messageView = findViewById(R.id.shared_loading_message);
        setMessage(message);
    }

    /**
     * Before onCreate, messageView is null, so the text is only stored; onCreate calls this again
     * to show it.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            // A null or empty message makes the text view GONE, so it takes no space in the
            // dialog.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
