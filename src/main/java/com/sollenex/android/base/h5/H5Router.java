package com.sollenex.android.base.h5;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.gear.common.js.H5Event;

/**
 * Opens a page of the trade pages in the app's web screen (H5Activity), handing it the event
 * that the page answers.
 */
public class H5Router {

    public static void open(Activity activity, String url, H5Event event) {
        activity.startActivity(new Intent(activity, H5Activity.class)
                .putExtra("extra_url", url)
                .putExtra("extra_event", event));
    }

    public static void openWithAnimation(Activity activity, String url, H5Event event, int enterAnim, int exitAnim) {
        open(activity, url, event);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
