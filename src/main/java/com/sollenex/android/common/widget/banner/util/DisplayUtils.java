/*
 * Static helpers for on-screen sizes and drawing: screen and bar dimensions, dp and sp to pixel
 * conversion, keyboard detection, margins, theme colours and drawables, keyword highlighting and
 * text badges. Many public methods are aliases that funnel into a few implementations (dp, dpToPx
 * with a context, highlight and the ResourceUtils lookups), so a change there reaches every alias.
 * The class holds no state; the context-free conversions read the system resources' display
 * metrics, the others the metrics of the context passed in.
 */
package com.sollenex.android.common.widget.banner.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;

import java.util.Locale;

public class DisplayUtils {

    /**
     * Display.getSize gives the area available to the app, which can leave out system decoration;
     * getDisplayMetrics2 asks for the real size on newer releases.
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
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dip at
        // density 2.75 gives 8.25 + 0.5 = 8.75, truncated to 8.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 获取屏幕DisplayMetrics，API 17以上取真实尺寸
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics exists from API 17 on and includes the system bars; older releases only
        // offer getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    // ---- dp, sp and px without a context: the display metrics of the system resources ----

    private static DisplayMetrics metrics() {
        // Resources.getSystem needs no context, so these conversions follow the system-wide
        // metrics rather than those of any particular context.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float dp(float dp) {
        // Returns an unrounded float, unlike dipToPx: at density 2.0, 1.25 dp gives 2.5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    /**
     * dpToPx, dp2px, dip2px, toPx and dpToPixels without a context all return exactly what dp
     * returns.
     */
    public static float dpToPx(float dp) {
        return dp(dp);
    }

    public static float dp2px(float dp) {
        return dp(dp);
    }

    public static float dip2px(float dp) {
        return dp(dp);
    }

    public static float toPx(float dp) {
        return dp(dp);
    }

    public static float dpToPixels(float dp) {
        return dp(dp);
    }

    public static float spToPx(float sp) {
        // SP scaling uses scaledDensity, which includes the user's font size setting, so the
        // result can exceed the dp value for the same number.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    public static float dpToPx(Context context, float dp) {
        // Same conversion as dp but with the given context's metrics; dp2px and dip2px with a
        // context delegate here.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidthPx(Context context) {
        // Reads widthPixels of the context's resources, so it follows the orientation of the
        // current configuration.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDimensionPixelSize(int dimenId) {
        return ResourceUtils.getDimensionPixelSize(dimenId);
    }

    public static float getDimension(Context context, int dimenId) {
        return context.getResources().getDimension(dimenId);
    }

    // ---- bars and keyboard ----

    public static int getStatusBarHeight(Context context) {
        // Looks the framework dimension up by name; getIdentifier returns 0 when no such resource
        // exists, which gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The theme's action bar height, or 48dp when the theme gives none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // complexToDimensionPixelSize decodes the packed dimension in value.data into whole
            // pixels for these metrics.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dipToPx(context, 48);
    }

    public static int getTitleBarHeight(Context context) {
        return getActionBarHeight(context);
    }

    /**
     * The soft keyboard counts as shown when it hides more than a quarter of the window's root view.
     */
    public static boolean isKeyboardShown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Pixels of the root view lying below the bottom edge of the visible frame.
        int hidden = root.getHeight() - visible.bottom;
        // A root height of 0 means the view is not laid out yet and counts as no keyboard; with
        // height 2000 and visible bottom 1200, hidden is 800, above 500, so the keyboard counts as
        // shown.
        return root.getHeight() > 0 && hidden > root.getHeight() / 4;
    }

    // ---- margins and padding ----

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params without margins, or null params, leave the view untouched.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            // Setting the params again requests a layout pass so the changed margins take effect.
            view.setLayoutParams(params);
        }
    }

    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    // ---- theme attributes ----

    public static int getAttrColor(int attr, Context context) {
        // getAttrColor, getColorFromAttr, resolveAttrColor and getThemeColor all delegate here
        // with unchanged arguments.
        return ResourceUtils.getThemeColor(attr, context);
    }

    public static int getColorFromAttr(int attr, Context context) {
        return ResourceUtils.getThemeColor(attr, context);
    }

    public static int resolveAttrColor(int attr, Context context) {
        return ResourceUtils.getThemeColor(attr, context);
    }

    public static int getThemeColor(int attr, Context context) {
        return ResourceUtils.getThemeColor(attr, context);
    }

    public static Drawable getAttrDrawable(int attr, Context context) {
        return ResourceUtils.getThemeDrawable(attr, context);
    }

    public static Drawable getDrawableFromAttr(int attr, Context context) {
        return ResourceUtils.getThemeDrawable(attr, context);
    }

    public static int getAttrResId(int attr, Resources.Theme theme) {
        return ResourceUtils.resolveThemeResourceId(attr, theme);
    }

    // ---- keyword highlighting ----

    /**
     * Colours every occurrence of keyword in text, ignoring case. A null or empty keyword leaves the
     * text plain; a null text gives an empty result.
     */
    public static Spanned highlight(String text, String keyword) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return result;
        }
        int color = ResourceUtils.getColor(R.color.shared_highlight_color);
        // Both sides are lowercased with Locale.ROOT so matching does not depend on the device
        // language; the match positions found in lowerText are applied to the original text.
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = keyword.toLowerCase(Locale.ROOT);
        int from = 0;
        int index;
        while ((index = lowerText.indexOf(lowerKey, from)) >= 0) {
            // Each match needs its own span object, because setting an already attached span moves
            // it instead of adding a second one.
            result.setSpan(new ForegroundColorSpan(color), index, index + lowerKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after the match, so matches never overlap: keyword "aa" in "aaaa"
            // colours 0-2 and 2-4, and in "aaa" only 0-2.
            from = index + lowerKey.length();
        }
        return result;
    }

    public static Spanned highlightKeyword(String text, String keyword) {
        // highlightKeyword and highlightText are plain aliases of highlight.
        return highlight(text, keyword);
    }

    public static Spanned highlightText(String text, String keyword) {
        return highlight(text, keyword);
    }

    // ---- unread badges ----

    /**
     * A round red badge with the text centred in white, sized to the text.
     */
    public static Drawable createTextDrawable(final String text, Resources resources) {
        final float density = resources.getDisplayMetrics().density;
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(resources.getColor(R.color.shared_badge_color));
        // 16 dp tall, and at least as wide as tall, so short text gives a circle and longer text a
        // pill: at density 2 with text measuring 40 px, width is max(32, 40 + 16) = 56.
        final int height = Math.round(16 * density);
        final int width = Math.max(height, Math.round(textPaint.measureText(text) + 8 * density));
        return new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // Draws into the bounds set on the drawable, not its intrinsic size; a corner
                // radius of half the height rounds both ends fully.
                Rect bounds = getBounds();
                RectF rect = new RectF(bounds);
                canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, bgPaint);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // ascent is negative and descent positive, so subtracting their mean puts the
                // middle of the glyphs on the rect's centre line.
                float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
                canvas.drawText(text, rect.centerX(), baseline, textPaint);
            }

            @Override
            public int getIntrinsicWidth() {
                return width;
            }

            @Override
            public int getIntrinsicHeight() {
                return height;
            }

            @Override
            public void setAlpha(int alpha) {
                textPaint.setAlpha(alpha);
                bgPaint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                // Only the background takes the colour filter; the text stays white.
                bgPaint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    /**
     * Shows the count as a badge in the image view; an empty count or "0" hides the view.
     */
    public static void showUnreadCount(String count, ImageView view) {
        if (view == null) {
            return;
        }
        // Only a null or empty count or exactly "0" hides the view; "00" or any other text is
        // drawn as given.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            view.setVisibility(View.GONE);
            return;
        }
        // A new drawable is built on each call, sized to this count's text.
        view.setImageDrawable(createTextDrawable(count, view.getResources()));
        view.setVisibility(View.VISIBLE);
    }
}
