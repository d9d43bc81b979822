package com.sollenex.android.base.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup of screens that type text: the content resizes above the keyboard, and the keyboard
 * shows at start unless asked to stay hidden.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    public static void setup(Activity activity, boolean keyboardHidden) {
        int state = keyboardHidden ? WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | state);
    }
}
