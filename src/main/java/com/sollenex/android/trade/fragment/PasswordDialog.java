/*
 * Shows a password prompt whose title and retry hint are set once, in onCreate, from the values
 * passed to the constructor. Cancel always closes the dialog before telling the listener. Confirm
 * closes it and passes the typed text on, unless the text is empty; then the dialog stays open and
 * only onRetry is called. Without a listener, both buttons just close the dialog.
 */
package com.sollenex.android.trade.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.temp.AppBaseActivity;

/**
 * Asks for the password that the bank's balance query needs: type 1 the bank card's, any other
 * the fund account's. A confirm without a password asks again (onRetry); after a first try the
 * dialog says so.
 */
public class PasswordDialog extends Dialog {

    public interface Listener {
        void onCancel();

        void onConfirm(String password);

        void onRetry();
    }

    /**
     * False shows the retry tip. It is fixed for the dialog's life, so changing it needs a new
     * dialog.
     */
    private final boolean isFirstInput;
    private final int passwordType;
    /**
     * Read at click time, so it may be set after show().
     */
    private Listener listener;

    public PasswordDialog(AppBaseActivity activity, boolean isFirstInput, int passwordType) {
        super(activity);
        this.isFirstInput = isFirstInput;
        this.passwordType = passwordType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_dialog_password);
        ((TextView) findViewById(R.id.password_title)).setText(passwordType == 1
                ? R.string.bank_password_title : R.string.fund_password_title);
        findViewById(R.id.password_retry_tip).setVisibility(isFirstInput ? View.GONE : View.VISIBLE);
        final EditText input = (EditText) findViewById(R.id.password_input);
        findViewById(R.id.password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click, not kept, so each confirm sends what is in the box at that
                // moment. Whitespace alone counts as a password, since only an empty text triggers
                // onRetry.
                String password = input.getText().toString();
                if (listener == null) {
                    dismiss();
                } else if (TextUtils.isEmpty(password)) {
                    listener.onRetry();
                } else {
                    dismiss();
                    listener.onConfirm(password);
                }
            }
        });
    }
}
