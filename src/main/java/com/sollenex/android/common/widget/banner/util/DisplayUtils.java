package com.sollenex.android.common.widget.banner.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Display.getSize can leave out system decoration such as the navigation bar;
     * getDisplayMetrics2 gives the real size on API 17 and up.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) // TargetApi 13
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) // TargetApi 13
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * 把dip转为像素
     */
    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, so 5px.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 获取屏幕DisplayMetrics，API 17以上取真实尺寸
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Devices below API 17 lack getRealMetrics and fall back to metrics that may exclude
        // decoration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }
}
