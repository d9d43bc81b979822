package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * Toasts from anywhere (posted to the main thread), error messages for failures, and in-page
 * notices that a page shows and hides by id.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final String message) {
        showText(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showMessage(String message) {
        show(message);
    }

    public static void showText(String message) {
        show(message);
    }

    public static void show(Throwable error) {
        showError(error);
    }

    public static void showToast(Throwable error) {
        showError(error);
    }

    public static void show(int resId) {
        showResource(resId);
    }

    public static void showToast(int resId) {
        showResource(resId);
    }

    public static void showMessage(int resId) {
        showResource(resId);
    }

    public static void showText(int resId) {
        showResource(resId);
    }

    public static void showResource(int resId) {
        show(ResourceUtils.getString(resId));
    }

    public static void showToastRes(int resId) {
        showResource(resId);
    }

    public static void showTextRes(int resId) {
        showResource(resId);
    }

    public static void showMessageRes(int resId) {
        showResource(resId);
    }

    /**
     * Toasts the error's message (see getErrorMessage); nothing when there is none.
     */
    public static void showError(Throwable error) {
        showError(error, false);
    }

    /**
     * @param longToast keep the toast on screen for the long duration
     */
    public static void showError(Throwable error, boolean longToast) {
        showText(getErrorMessage(error), longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(Throwable error, boolean longToast) {
        showError(error, longToast);
    }

    public static void showErrorMessage(Throwable error, boolean longToast) {
        showError(error, longToast);
    }

    public static void showException(Throwable error) {
        showError(error);
    }

    public static void handleException(Throwable error) {
        showError(error);
    }

    public static void handleError(Throwable error) {
        showError(error);
    }

    public static void handleError(Throwable error, boolean longToast) {
        showError(error, longToast);
    }

    /**
     * The text shown for a failure: the network message for connection failures and timeouts (an IOException, or one as the cause),
     * else the error's own message; null for a null error or one without a message.
     */
    public static String getErrorMessage(Throwable error) {
        if (error == null) {
            return null;
        }
        if (error instanceof IOException || error.getCause() instanceof IOException) {
            return ResourceUtils.getString(R.string.net_error);
        }
        return error.getMessage();
    }

    /**
     * Records a user event under the string's text in the analytics SDK.
     */
    public static void report(Context context, int eventRes) {
        MobclickAgent.onEvent(context, context.getString(eventRes));
    }

    private static void showText(final String message, final int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ResourceUtils.getContext(), message, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    // ---- in-page notices, found again by their view id ----

    /**
     * Shows a notice with an optional icon, a title and a text at the top of the page, under the
     * view id given (a notice already shown under that id is replaced).
     *
     * @param dismissOnTouch a tap on the notice hides it
     * @param blockTouches the notice covers the page and takes its touches
     */
    public static void show(Activity activity, View icon, String title, String text, int id,
                            boolean dismissOnTouch, boolean blockTouches) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss(activity, id);
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        LinearLayout notice = new LinearLayout(activity);
        notice.setId(id);
        notice.setOrientation(LinearLayout.HORIZONTAL);
        notice.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        notice.setPadding(padding, padding, padding, padding);
        notice.setBackgroundColor(ResourceUtils.getColor(R.color.shared_notice_bg));
        if (icon != null) {
            if (icon.getParent() instanceof ViewGroup) {
                ((ViewGroup) icon.getParent()).removeView(icon);
            }
            notice.addView(icon);
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(16);
            titleView.setTextColor(ResourceUtils.getColor(R.color.shared_notice_text));
            texts.addView(titleView);
        }
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextSize(14);
            textView.setTextColor(ResourceUtils.getColor(R.color.shared_notice_text));
            texts.addView(textView);
        }
        notice.addView(texts);
        notice.setClickable(blockTouches || dismissOnTouch);
        if (dismissOnTouch) {
            notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content.removeView(v);
                }
            });
        }
        int height = blockTouches ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
        content.addView(notice, params);
    }

    public static void dismiss(Activity activity, int id) {
        if (activity == null) {
            return;
        }
        View notice = activity.findViewById(id);
        if (notice != null && notice.getParent() instanceof ViewGroup) {
            ((ViewGroup) notice.getParent()).removeView(notice);
        }
    }

    public static void dismissDelayed(final Activity activity, final int id, long delayMillis) {
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss(activity, id);
            }
        }, delayMillis);
    }
}
