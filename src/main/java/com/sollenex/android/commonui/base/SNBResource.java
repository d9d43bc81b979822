package com.sollenex.android.commonui.base;

/**
 * Resources of the app's context, for code without a context at hand.
 */
public final class SNBResource {

    private SNBResource() {
    }

    public static int getColor(int resId) {
        return ResourceUtils.getColor(resId);
    }

    public static String getString(int resId) {
        return ResourceUtils.getString(resId);
    }
}
