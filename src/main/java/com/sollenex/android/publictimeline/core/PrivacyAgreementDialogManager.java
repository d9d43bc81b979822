package com.sollenex.android.publictimeline.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;

/**
 * The privacy agreement on the home screen: shown once, until the reader agrees; and again when
 * asked for (the privacy dialog broadcast). Declining leaves it unagreed, so the next start asks
 * again.
 */
public class PrivacyAgreementDialogManager {

    static final String KEY_AGREED = "key_privacy_agreement_agreed";

    private final Context context;
    private AlertDialog dialog;

    public PrivacyAgreementDialogManager(Context context) {
        this.context = context;
    }

    /** Shows the agreement unless the reader has agreed to it. */
    public void checkAndShow() {
        if (!AppPreferences.getBoolean(KEY_AGREED, false)) {
            show();
        }
    }

    public void show() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()
                || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.timeline_privacy_title)
                .setMessage(R.string.timeline_privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.timeline_privacy_agree, (d, which) -> AppPreferences.putBoolean(KEY_AGREED, true))
                .setNegativeButton(R.string.timeline_privacy_decline, (d, which) -> d.dismiss())
                .create();
        dialog.show();
    }
}
