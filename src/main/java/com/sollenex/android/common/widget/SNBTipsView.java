package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-time tip over a screen: shown at its place the first time only (the key is remembered in
 * the app's preferences), and gone on a tap.
 */
public class SNBTipsView extends FrameLayout {

    private static final String PREFS = "shared_tips";

    private final String key;
    private final PopupWindow popup;
    private View anchor;
    private int x;
    private int y;

    public SNBTipsView(Context context, String key, String text) {
        super(context);
        this.key = key;
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = Math.round(10 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        label.setBackground(background);
        addView(label);
        popup = new PopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setOnClickListener(v -> popup.dismiss());
    }

    /** At x, y below the anchor's top-left corner. */
    public SNBTipsView attachTo(View anchor, int x, int y) {
        this.anchor = anchor;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        this.x = location[0] + x;
        this.y = location[1] + y;
        return this;
    }

    /** At x, y from a window location, offset down by offsetY. */
    public SNBTipsView attachAt(int[] location, int offsetY, int x, int y) {
        this.x = location[0] + x;
        this.y = location[1] + offsetY + y;
        return this;
    }

    public SNBTipsView setPosition(int[] location, int offsetY, int x, int y) {
        return attachAt(location, offsetY, x, y);
    }

    public boolean wasShown() {
        return prefs().getBoolean(key, false);
    }

    /**
     * Shows the tip unless it was shown before (or there is no window to show it in).
     */
    public void show() {
        if (wasShown()) {
            return;
        }
        View parent = anchor != null ? anchor.getRootView()
                : (getContext() instanceof android.app.Activity
                ? ((android.app.Activity) getContext()).getWindow().getDecorView() : null);
        if (parent == null || parent.getWindowToken() == null) {
            return;
        }
        popup.showAtLocation(parent, Gravity.TOP | Gravity.START, x, y);
        prefs().edit().putBoolean(key, true).apply();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
