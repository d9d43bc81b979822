/*
 * Shows a modal message dialog with a single confirm button on top of an Activity. The error
 * variants turn a Throwable into text through ToastUtils.getErrorMessage. Every variant ends in
 * showMessageWithCallback, which builds the dialog. A ConfirmCallback, if given, runs when the
 * user presses confirm.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;

/**
 * 显示error dialog
 */
public class ErrorDialogHelper {
    public static void showError(Throwable tr, Activity activity) {
        showMessage(ToastUtils.getErrorMessage(tr), activity);
    }

    public static void showErrorWithCallback(Throwable tr, Activity activity, ConfirmCallback callback) {
        showMessageWithCallback(ToastUtils.getErrorMessage(tr), activity, callback);
    }

    public static void showMessage(String message, Activity activity) {
        showMessageWithCallback(message, activity, null);
    }

    public static void showMessageWithCallback(String message, Activity activity, final ConfirmCallback callback) {
        // Returns without showing anything when there is no activity or the message is null or
        // empty, so an error that yields no text is silently ignored.
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        // With cancelable(false), back and outside taps do not close the dialog, so the confirm
        // button is the only way out and the callback always gets its chance to run.
        new MaterialDialog.Builder(activity).content(message).cancelable(false)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The callback runs before dismiss, so it still sees the dialog on screen.
                        if (callback != null) {
                            callback.onClick();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Passed as null by showMessage, so an implementation is needed only when the caller must
     * react to the confirm press.
     */
    public interface ConfirmCallback {
        void onClick();
    }
}
