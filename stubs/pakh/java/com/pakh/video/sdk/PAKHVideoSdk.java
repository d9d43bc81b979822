// Stand-in for the PAKH video verification SDK (not served): no channel passes its check, so no video call opens.
package com.pakh.video.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class PAKHVideoSdk {

    private static int env = 3;

    private PAKHVideoSdk() {
    }

    public interface CheckChannelCallback {
        void checkPassed();

        void checkFailed();
    }

    public static void setEnv(int value) {
        env = value;
    }

    /** Not verified: the SDK is absent, so every channel fails its check. */
    public static void checkChannel(Context context, String appId, String userId, String channelId,
                                    String[] channelIds, String packageName, CheckChannelCallback callback) {
        callback.checkFailed();
    }

    /** No video screen exists, so none opens (checkChannel never passes). */
    public static void openVideo(Activity activity, Intent intent, int requestCode) {
    }
}
