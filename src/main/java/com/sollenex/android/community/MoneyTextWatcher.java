/*
 * Cuts the amount field to at most two decimal places after each edit, then has the activity
 * re-run updateSendState.
 */
package com.sollenex.android.community;

import android.text.Editable;

import java.util.Locale;

class MoneyTextWatcher extends BonusSendActivity.BaseTextWatcher {
    final BonusSendActivity activity;

    MoneyTextWatcher(BonusSendActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String moneyStr = editable.toString();
        String[] ss = moneyStr.split("\\.");
        // keep at most two decimal places
        if (ss.length > 1 && ss[1].length() > 2) {
            moneyStr = String.format(Locale.CHINA, "%s.%s", ss[0], ss[1].substring(0, 2));
            // Setting the text re-enters this method; the second pass finds two decimals and skips
            // this block, so "12.345" becomes "12.34" with the cursor at its end.
            activity.moneyInput.setText(moneyStr);
            activity.moneyInput.setSelection(moneyStr.length());
        }
        activity.updateSendState();
    }
}
