package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * What follows a like or a follow: a "+1" that rises and fades over the screen for a like, and,
 * after the first follow while notifications are off, a one-time prompt to turn them on (so
 * followed stocks and people can notify).
 */
public class LikeHelper {

    static final String PREFS = "shared_like_helper";
    static final String KEY_FOLLOW_GUIDE = "follow_guide_shown";

    /** The one-time notification prompt after a follow. */
    public static void showIfNeeded(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_FOLLOW_GUIDE, false) || NotificationUtils.isNotificationEnabled()) {
            return;
        }
        prefs.edit().putBoolean(KEY_FOLLOW_GUIDE, true).apply();
        NotificationUtils.show(activity, activity.getString(R.string.shared_follow_guide), null);
    }

    public static void onFollowSuccess(Activity activity) {
        showIfNeeded(activity);
    }

    public static void onFollowed(Activity activity) {
        showIfNeeded(activity);
    }

    public static void showFollowGuide(Activity activity) {
        showIfNeeded(activity);
    }

    /** A "+1" that rises from the middle of the screen and fades out in 0.8 s. */
    public static void showLikeAnimation(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final TextView plusOne = new TextView(activity);
        plusOne.setText("+1");
        plusOne.setTextColor(Color.parseColor("#F24957"));
        plusOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        content.addView(plusOne, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        float rise = 60 * activity.getResources().getDisplayMetrics().density;
        plusOne.animate().translationY(-rise).alpha(0f).setDuration(800)
                .withEndAction(() -> content.removeView(plusOne)).start();
    }

    public static void onLiked(Activity activity) {
        showLikeAnimation(activity);
    }
}
