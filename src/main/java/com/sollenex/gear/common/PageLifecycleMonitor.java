/*
 * Tracks the page on screen through static weak references, so holding it never keeps a finished
 * page alive. A resume overwrites the current page. A pause clears it only if the paused object is
 * still current, and pausing the activity clears the fragment too.
 */
package com.sollenex.gear.common;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Knows the page the user sees: the resumed activity and, inside it, the fragment resumed last.
 * A page that pauses stops being current.
 */
public class PageLifecycleMonitor {

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static WeakReference<Fragment> currentFragment = new WeakReference<>(null);

    public static void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void onActivityPaused(Activity activity) {
        // Identity check: if A resumes, then B resumes, then A's late pause arrives, B stays
        // current.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
            currentFragment = new WeakReference<>(null);
        }
    }

    public static void onFragmentResumed(Fragment fragment) {
        currentFragment = new WeakReference<>(fragment);
    }

    public static void onFragmentPaused(Fragment fragment) {
        if (currentFragment.get() == fragment) {
            currentFragment = new WeakReference<>(null);
        }
    }

    /**
     * Null when nothing is resumed or the activity was already collected.
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static Fragment getCurrentFragment() {
        return currentFragment.get();
    }
}
