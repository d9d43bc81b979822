/*
 * Re-runs the activity's updateSendState after each edit of the count field, so the send button
 * follows both inputs.
 */
package com.sollenex.android.community;

import android.text.Editable;

class NumberTextWatcher extends BonusSendActivity.BaseTextWatcher {
    final BonusSendActivity activity;

    NumberTextWatcher(BonusSendActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        activity.updateSendState();
    }
}
