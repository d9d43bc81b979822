/*
 * Header bar holding a back button and a single-line centred title over a background cut from the
 * top of a supplied bitmap. setHeaderBackground crops the bitmap to header height and installs it;
 * showBackground and hideBackground then toggle its alpha, and setTitle sets the text at alpha 0,
 * so callers fade both in themselves. Extra views can be added through addCustomView.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.base.ResourceUtils;

public class TransparentHeader extends FrameLayout {

    public static final int titleBarHeight = ResourceUtils.getDimensionPixelSize(R.dimen.title_bar_height);

    private final Context context;
    private final TextView titleView;
    private Bitmap headerBitmap;
    private ImageButton backButton;

    public TransparentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        titleView = new TextView(this.context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.topic_title_text_size));
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxWidth((int) DisplayUtils.dpToPx(200));
        FrameLayout.LayoutParams titlePrams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // 32dp margins on each side and a 200dp maximum width keep a long title clear of the back
        // button; longer text ends in an ellipsis.
        titlePrams.setMargins((int) DisplayUtils.dpToPx(32), 0, (int) DisplayUtils.dpToPx(32), 0);
        titleView.setLayoutParams(titlePrams);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);

        //back button
        backButton = new ImageButton(this.context);
        backButton.setImageResource(R.drawable.nav_icon_back_white);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setBackgroundResource(R.drawable.transparent);
        FrameLayout.LayoutParams backParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int backPaddingRadius = (int) DisplayUtils.dpToPx(12);
        backButton.setLayoutParams(backParams);
        // Right padding is three times the other sides, widening the touch area to the right of
        // the arrow.
        backButton.setPadding(backPaddingRadius, backPaddingRadius, backPaddingRadius * 3, backPaddingRadius);

        // The title is added after the back button, so it is drawn on top where they overlap.
        addView(backButton);
        addView(titleView);

        // Being clickable, the header consumes taps so they do not reach views behind it.
        setClickable(true);
    }

    public void setHeaderBackground(Bitmap source) {
        headerBitmap = cropBitmap(source);
        BitmapDrawable ob = new BitmapDrawable(headerBitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(ob);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(ob);
        }

        setMinimumHeight((int) DisplayUtils.dpToPx(48));
    }

    public Bitmap cropBitmap(Bitmap source) {
        Bitmap cropped = null;
        int titleBarHeight = (int) DisplayUtils.dpToPx(48);
        // Height is 48dp in screen pixels scaled to the bitmap's width and capped at its height:
        // on a 1080px screen at density 3, 48dp is 144px, so a 540px-wide bitmap is cut to 144 *
        // 540 / 1080 = 72 rows. It uses the local 48dp value, not the titleBarHeight field.
        cropped = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                Math.min(titleBarHeight * source.getWidth() / DisplayUtils.getScreenWidth(context),
                        source.getHeight()), null, false);
        return cropped;
    }

    public void showBackground() {
        // Does nothing until a background has been set.
        if (getBackground() != null) {
            getBackground().setAlpha(255);
        }
    }

    public void hideBackground() {
        if (getBackground() != null) {
            getBackground().setAlpha(0);
        }
    }

    public ImageButton getBackButton() {
        return this.backButton;
    }

    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
            // Titles over 14 characters shrink by one sp per two extra characters, at most 3sp
            // below 20: 18 characters give 18sp, 20 or more give 17sp.
            if (title.length() > 14) {
                int delta = (title.length() - 14) / 2;
                delta = delta > 3 ? 3 : delta;
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 - delta);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
            // Starts invisible; the caller must raise the alpha of the view from getHeaderTitle to
            // show it.
            titleView.setAlpha(0);
        }
    }

    public View getHeaderTitle() {
        return titleView;
    }

    public void addCustomView(View view, FrameLayout.LayoutParams params) {
        view.setLayoutParams(params);
        addView(view);
    }

}
