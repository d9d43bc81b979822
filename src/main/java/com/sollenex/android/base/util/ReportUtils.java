/*
 * Every public overload passes its last string (a source, tag or title alike) or null into the
 * private report. That method reads the reasons from resources and shows them as dialog buttons.
 * The click handler then either starts the description screen or sends the report through the
 * shared HTTP client, showing a toast for success or for the error.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.Arrays;
import java.util.List;

/**
 * Reporting a post (type 0) or a comment (type 1): the user picks a reason; "false information"
 * opens the screen to describe it, any other reason is sent at once (reason n as report type n + 1,
 * with the page the post was seen on as the source).
 */
public class ReportUtils {

    /**
     * Started by class name, so renaming that activity means changing this string too.
     */
    static final String DIS_INFO_SCREEN = "com.sollenex.android.common.ReportDisInfoActivity";

    /**
     * Order matters: each reason's index becomes its report type, and the last entry must stay the
     * one that opens the description screen.
     */
    static List<String> reasons(Activity activity) {
        return Arrays.asList(activity.getResources().getStringArray(R.array.shared_report_reasons));
    }

    public static void report(Activity activity, long id, int type) {
        report(activity, id, type, null);
    }

    public static void reportSpam(Activity activity, long id, int type) {
        report(activity, id, type, null);
    }

    public static void reportSpam(Activity activity, long id, int type, String source) {
        report(activity, id, type, source);
    }

    /**
     * The tag is sent exactly where a source would go; reportWithTitle does the same with its
     * title.
     */
    public static void reportWithTag(Activity activity, long id, int type, String tag) {
        report(activity, id, type, tag);
    }

    public static void reportWithTitle(Activity activity, long id, int type, String title) {
        report(activity, id, type, title);
    }

    public static void reportSpamFromSource(Activity activity, long id, int type, String source) {
        report(activity, id, type, source);
    }

    private static void report(final Activity activity, final long id, final int type, final String source) {
        final List<String> reasons = reasons(activity);
        CommonDialog.create(activity, (dialog, which) -> {
            // Indexes outside the reason list send nothing.
            if (which < 0 || which >= reasons.size()) {
                return;
            }
            if (which == reasons.size() - 1) {
                activity.startActivity(new Intent().setClassName(activity, DIS_INFO_SCREEN)
                        .putExtra("reportSpamId", id)
                        .putExtra("reportSpamType", type));
                return;
            }
            // Example: the third reason (which 2) is sent as report type 3.
            ApiManager.getHttpClient().reportSpam(id, type, which + 1, null, source, new HttpCallback<Object>() {
                @Override
                public void onResponse(Object response) {
                    ToastUtils.show(R.string.shared_report_done);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                }
            });
        }).title(activity.getString(R.string.shared_report_title)).withButtons(reasons).show();
    }
}
