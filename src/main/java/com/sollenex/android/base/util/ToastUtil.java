package com.sollenex.android.base.util;

/**
 * Toasts under the name the comment screens use; ToastUtils shows them.
 */
public class ToastUtil {

    /** The error's message, as ToastUtils words it. */
    public static void show(Throwable error) {
        ToastUtils.showError(error);
    }

    public static void show(int resId) {
        ToastUtils.show(resId);
    }

    public static void show(String text) {
        ToastUtils.showToast(text);
    }
}
