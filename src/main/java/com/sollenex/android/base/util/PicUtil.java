package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.sollenex.android.base.AppEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Pictures on disk: where they go (CACHE_PATH for temporary copies, picturePath for pictures of
 * drafts, both ending in "/"), saving, decoding at a bounded size, rotating and capturing views.
 */
public class PicUtil {

    public static String CACHE_PATH = "";
    public static String picturePath = "";

    static {
        init();
    }

    /** Points the paths at the app's cache and files folders and makes the folders. */
    public static void init() {
        Context context = AppEngine.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        CACHE_PATH = folder(new File(context.getCacheDir(), "pictures"));
        picturePath = folder(new File(context.getFilesDir(), "pictures"));
    }

    private static String folder(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Writes the bitmap as a JPEG (quality 0 means 90), making the folder; recycles it after when
     * asked. False when it can't be written.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, int quality, boolean recycle) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality <= 0 ? 90 : Math.min(quality, 100), out);
        } catch (IOException e) {
            return false;
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /** Turned by the degrees, and mirrored left to right when asked. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The picture at most as large as the screen. */
    public static Bitmap decodeBitmap(Activity activity, String path) {
        int max = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        return decode(path, max);
    }

    /**
     * The picture at most maxWidth wide, never shrunk below minScale of its width.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, float minScale) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int width = Math.max(maxWidth, Math.round(bounds.outWidth * minScale));
        Bitmap bitmap = decode(path, Math.max(width, 1));
        if (bitmap == null || bitmap.getWidth() <= width) {
            return bitmap;
        }
        int height = Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Decoded with the largest power-of-two sample that keeps both sides at least max / 2. */
    private static Bitmap decode(String path, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** JPEG quality for uploads: 90 on Wi-Fi, 70 otherwise. */
    public static int getCompressQuality(Activity activity) {
        return DeviceUtils.isWifiConnected() ? 90 : 70;
    }

    /** The part of the view at x, y of the size w, h, drawn into a new bitmap. */
    public static Bitmap captureView(View view, int x, int y, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-x, -y);
        view.draw(canvas);
        return bitmap;
    }
}
