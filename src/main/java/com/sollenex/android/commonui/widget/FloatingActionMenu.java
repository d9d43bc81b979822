/*
 * Reads the background, divider and text colors and an optional pop layout resource from the
 * floating_action_menu styleable, falling back to color resources. It then stacks a one-pixel
 * divider above an empty horizontal row inside this vertical LinearLayout. The constructors call
 * readAttributes before init, so dividerColor is already set when createViews paints the divider.
 * The color setters, the listener and orientation setters and the popup getter only store or
 * return fields.
 */
package com.sollenex.android.commonui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollenex.android.commonui.R;

import java.util.ArrayList;

/**
 * 你可以添加
 * <p/>
 * <li><item name="background_color">#0099CC</item></p>
 * <li><item name="text_color">#ffffff</item></p>
 * 到你想到的style
 */
public class FloatingActionMenu extends LinearLayout {

    /**
     * These three hold resource ids, not color values; readAttributes resolves them through
     * getResources().getColor when an attribute is absent.
     */
    private static final int defaultBackgroundColor = R.color.fam_default_background_color;
    private static final int defaultTextColor = R.color.fam_default_text_color;
    private static final int defaultDividerColor = R.color.fam_default_divider_color;
    private ArrayList<String> labels = new ArrayList<>();
    private int backgroundColor;
    private int textColor;
    private int dividerColor;

    private OnMenuItemSelectedListener listener = null;
    private int itemLayoutId = R.layout.floating_action_menu_item;

    private LinearLayout menuRow;
    private FloatPopWindow popWindow;
    private int itemOrientation;
    private int popLayoutId;

    /**
     * Callback for a chosen menu entry, identified by its int id; FloatPopWindow ignores the
     * boolean it returns.
     */
    public interface OnMenuItemSelectedListener {

        /**
         * 当菜单选项被点击的时候触发该回调.
         *
         * @param view the clicked view
         * @param id id of the selected item
         */
        public boolean onMenuItemSelected(View view, int id);
    }

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init();
    }

    public void setDefaultBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setDefaultTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Only stores the value; the divider built in createViews keeps the color it was given then.
     */
    public void setDividerColor(int color) {
        this.dividerColor = color;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // No default style attribute or style resource is passed, so values come from the XML
        // attributes or the theme, and anything unset takes the fallbacks below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.floating_action_menu, 0, 0);

        backgroundColor = a.getColor(R.styleable.floating_action_menu_background_color,
                getResources().getColor(defaultBackgroundColor));

        dividerColor = a.getColor(R.styleable.floating_action_menu_divider_color,
                getResources().getColor(defaultDividerColor));

        textColor = a.getColor(R.styleable.floating_action_menu_text_color,
                getResources().getColor(defaultTextColor));

        // Stays 0 when the attribute is absent.
        popLayoutId = a.getResourceId(R.styleable.floating_action_menu_pop_layout, 0);
        // Recycling has to come after the last read from the array.
        a.recycle();

    }

    private void init() {
        setOrientation(VERTICAL);
        createViews();
    }

    @SuppressLint("NewApi")
    private void createViews() {
        /**
         * divider
         */
        View divider = new View(getContext());
        // The height is a fixed 1 pixel, not dp, so the line stays one physical pixel on every
        // density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(dividerColor);
        addView(divider);

        /**
         * menu row.
         */
        menuRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuRow.setLayoutParams(params);
        menuRow.setOrientation(HORIZONTAL);
        addView(menuRow);

    }

    public FloatPopWindow getmMorePopupWindow() {
        return popWindow;

    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemOrientation(int orientation) {
        this.itemOrientation = orientation;
    }
}
