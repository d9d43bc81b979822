/*
 * Static helpers for web pages: they create a temporary picture file, turn comma-separated
 * permission keys into Android permission names, read camera options from JSON, and handle a
 * download link. PDFs open in an in-app web view, and any other file is downloaded only after the
 * user confirms. startDownload uses the system DownloadManager when its downloads UI resolves, and
 * otherwise hands the URL to any app that can view it.
 */
package com.sollenex.android.base.h5;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.camera.CameraSetting;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class H5Utils {

    /**
     * Creates a new empty .jpg in the shared Pictures directory. createTempFile inserts a random
     * part between the JPEG_ prefix and the suffix so names do not clash, and an IOException
     * reaches the caller if the file cannot be made.
     */
    static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        return image;
    }


    /**
     * Trims each key before lookup. For example, "CAMERA, LOCATION,FOO" gives the camera and
     * fine-location permissions, while FOO maps to nothing and is dropped.
     */
    static String[] toPermissionNames(String input) {
        String[] names = input.split(",");
        List<String> ap = new ArrayList<>();

        // Unknown keys are left out, so the array holds no empty entry.
        for (int i = 0; i < names.length; i++) {
            String name = toPermissionName(names[i].trim());
            if (!TextUtils.isEmpty(name)) {
                ap.add(name);
            }
        }

        return ap.toArray(new String[0]);
    }


    /**
     * Maps a single key to its manifest permission. Any key outside the four cases gives an empty
     * string.
     */
    private static String toPermissionName(String key) {
        String value = "";

        switch (key) {
            case "PHONE":
                value = Manifest.permission.READ_PHONE_STATE;
                break;

            case "CAMERA":
                value = Manifest.permission.CAMERA;
                break;

            case "LOCATION":
                value = Manifest.permission.ACCESS_FINE_LOCATION;
                break;

            case "MICROPHONE":
                value = Manifest.permission.RECORD_AUDIO;
                break;
        }

        return value;
    }

    /**
     * Checks whether the downloads list activity resolves as a launcher entry. An empty result, or
     * any exception while querying, counts as unavailable.
     */
    static boolean isDownloadManagerAvailable(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns null when cameraType is absent. Otherwise a setting is created, and an empty type or
     * tips value leaves that field as CameraSetting's default.
     */
    static CameraSetting parseCameraSetting(JsonObject json) {
        CameraSetting cs = null;
        if (json.has("cameraType")) {
            String type = json.get("cameraType").getAsString();
            cs = new CameraSetting();
            if (!TextUtils.isEmpty(type)) {
                cs.setScene(type);
            }

            if (json.has("tips")) {
                String tip = json.get("tips").getAsString();
                if (!TextUtils.isEmpty(tip)) {
                    cs.setHint(tip);
                }
            }
        }

        return cs;
    }


    static void handleDownloadUrl(final Activity activity, final String url) {
        if (activity == null) {
            return;
        }

        // Only URLs ending in exactly .pdf or .PDF open in WebViewActivity. Everything else,
        // including a mixed-case ending, goes to the download prompt.
        if (!TextUtils.isEmpty(url) && (url.endsWith(".pdf") || url.endsWith(".PDF"))) {
            Intent i = new Intent(activity, WebViewActivity.class);
            i.putExtra("extra_url_path", url);
            activity.startActivity(i);
        }else {
            // The file name is everything after the last slash, so a/b/report.zip gives
            // report.zip. A URL with no slash is used whole, since lastIndexOf returns -1.
            final String filename = "" + url.substring(url.lastIndexOf("/") + 1, url.length());
            new MaterialDialog.Builder(activity).content(activity.getString(R.string.download_message, filename)).positiveText(R.string.confirm).negativeText(R.string.cancel)
                    .onPositive((dialog, which) -> startDownload(activity, url, filename, dialog, which)).show();
        }
    }

    /**
     * Runs when the dialog is confirmed. It queues the file to the public Downloads directory
     * under the given name and toasts its path, or opens the URL with ACTION_VIEW when the
     * downloads UI is missing. The dialog is closed only on success; any exception shows its
     * message instead.
     */
    private static void startDownload(final Activity activity, String url,
                                      String filename, MaterialDialog dialog,
                                      DialogAction which) {
        try {
            if (isDownloadManagerAvailable(activity)) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDescription("");
                // Media scanning and the completion notification are applied only on API 11 and
                // later.
                if (Build.VERSION.SDK_INT >= 11) {
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                String filepath = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename;
                ToastUtils.show(filepath);
                dialog.cancel();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                dialog.cancel();
            }
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
    }

}
