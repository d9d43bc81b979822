package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * A row of action buttons along the bottom of a screen. Each item has an id that the listener
 * gets when it is tapped; a highlighted item stands out in the accent colour.
 */
public class FloatingActionMenu extends LinearLayout {

    public interface OnMenuItemSelectedListener {
        boolean onMenuItemSelected(int itemId);
    }

    private OnMenuItemSelectedListener listener;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        removeAllViews();
    }

    /**
     * Adds a button. The icon is a local file (a path or a file:// address); other icons are
     * left out and the title stands alone.
     */
    public void addItem(final int itemId, String title, String icon, boolean highlight) {
        TextView item = new TextView(getContext());
        item.setText(title);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(highlight ? Color.WHITE : getResources().getColor(R.color.blue));
        item.setBackgroundColor(highlight ? getResources().getColor(R.color.blue) : Color.WHITE);
        Bitmap bitmap = loadLocalIcon(icon);
        if (bitmap != null) {
            item.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
        }
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMenuItemSelected(itemId);
            }
        });
        addView(item, new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.floating_action_menu_item_height), 1));
    }

    /** Lays the items out in a row (HORIZONTAL) or a column (VERTICAL). */
    public void setItemOrientation(int orientation) {
        setOrientation(orientation);
    }

    /** Adds a button as above, on the given background drawable. */
    public void addItem(int itemId, String title, String icon, boolean highlight, int backgroundRes) {
        addItem(itemId, title, icon, highlight);
        fitToOrientation(getChildAt(getChildCount() - 1)).setBackgroundResource(backgroundRes);
    }

    /** Adds a plain button with an icon resource (none for 0) and text in the given colour. */
    public void addItem(final int itemId, String title, int iconRes, int color) {
        addItem(itemId, title, "", false);
        TextView item = (TextView) fitToOrientation(getChildAt(getChildCount() - 1));
        item.setTextColor(color);
        if (iconRes != 0) {
            item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }

    /** In a column an item takes its own size instead of a share of the row. */
    private android.view.View fitToOrientation(android.view.View item) {
        if (getOrientation() == VERTICAL) {
            item.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return item;
    }

    private static Bitmap loadLocalIcon(String icon) {
        if (icon == null || icon.isEmpty() || icon.startsWith("http")) {
            return null;
        }
        String path = icon.startsWith("file:") ? Uri.parse(icon).getPath() : icon;
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
