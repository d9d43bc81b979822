package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;

/**
 * Whether the system lets the app post notifications, and a prompt that leads to the system's
 * notification settings when it doesn't.
 */
public class NotificationUtils {

    /**
     * What the user chose in the prompt. A caller overrides the method it needs.
     */
    public abstract static class Callback {
        /** Called by showOpenNotificationDialog: true when the user went to the settings. */
        public void onResult(boolean result) {
        }

        /** Called by show: true when the user went to the settings. */
        public void onSettingChanged(boolean isOpen) {
        }
    }

    public static boolean isNotificationEnabled() {
        Context context = AppEngine.getInstance().getAppContext();
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Whether the prompt is worth showing: notifications are off.
     */
    public static boolean isEnabled() {
        return !isNotificationEnabled();
    }

    public static void show(Activity activity, String message, final Callback callback) {
        prompt(activity, message, callback, false);
    }

    public static void showOpenNotificationDialog(Activity activity, String message, final Callback callback) {
        prompt(activity, message, callback, true);
    }

    private static void prompt(final Activity activity, String message, final Callback callback, final boolean result) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.shared_open_settings, (dialog, which) -> {
                    openSettings(activity);
                    answer(callback, result, true);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> answer(callback, result, false))
                .show();
    }

    private static void answer(Callback callback, boolean result, boolean opened) {
        if (callback == null) {
            return;
        }
        if (result) {
            callback.onResult(opened);
        } else {
            callback.onSettingChanged(opened);
        }
    }

    private static void openSettings(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(android.net.Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
