/*
 * Turns a view's XmlCustomView attributes into a StateDrawableConfig, then builds from that config
 * a StateListDrawable background and ColorStateList text colors. fromAttributes reads the typed
 * array, with readRadiusAttrs and readStrokeAttrs filling in the corners and stroke.
 * createStateDrawable calls buildLayer once per state. buildLayer picks a base fill, then passes
 * it through applyStroke, applyAlpha and applyAlphaLayer, each of which may wrap it in a
 * LayerDrawable. The methods are static and keep no state between calls.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.commonui.R;

import java.util.ArrayList;

public class StateDrawableHelper {
    public static StateDrawableConfig fromAttributes(Context context, AttributeSet attrs) {
        // No default style attribute or resource is given, so only values from the layout or its
        // style apply. Every read must come before arr is recycled.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.XmlCustomView, 0, 0);
        final StateDrawableConfig config = new StateDrawableConfig();

        // background
        config.setBackgroundColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_background_color, 0));
        config.setBackgroundDrawable(arr.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_resource));
        config.setBackgroundAlpha(arr.getInt(R.styleable.XmlCustomView_xmlCustomView_background_alpha, 0));

        // pressed
        config.setPressedColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_background_pressed_color, 0));
        config.setPressedDrawable(arr.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_pressed_resource));
        // Pressed defaults to an overlay of alpha 25, so a pressed view darkens slightly even
        // without pressed attributes, as long as some base fill or stroke exists.
        config.setPressedAlpha(arr.getInt(R.styleable.XmlCustomView_xmlCustomView_background_pressed_alpha, 25));

        // selected
        config.setSelectedColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_background_selected_color, 0));
        config.setSelectedDrawable(arr.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_selected_resource));
        config.setSelectedAlpha(arr.getInt(R.styleable.XmlCustomView_xmlCustomView_background_selected_alpha, 0));

        // focused
        config.setFocusedColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_background_focused_color, 0));
        config.setFocusedDrawable(arr.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_focused_resource));
        config.setFocusedAlpha(arr.getInt(R.styleable.XmlCustomView_xmlCustomView_background_focused_alpha, 0));

        // disable
        config.setDisabledColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_background_disable_color, 0));
        config.setDisabledDrawable(arr.getDrawable(R.styleable.XmlCustomView_xmlCustomView_background_disable_resource));
        config.setDisabledAlpha(arr.getInt(R.styleable.XmlCustomView_xmlCustomView_background_disable_alpha, 0));

        // radius
        readRadiusAttrs(config, arr);

        // stroke
        readStrokeAttrs(config, arr);

        // alpha
        config.setAlpha(arr.getInt(R.styleable.XmlCustomView_xmlCustomView_alpha, 0));

        // text color
        config.setTextColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_text_color, 0));
        config.setTextPressedColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_text_pressed_color, 0));
        config.setTextDisabledColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_text_disable_color, 0));
        config.setTextFocusedColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_text_focused_color, 0));
        config.setTextSelectedColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_text_selected_color, 0));

        arr.recycle();
        return config;
    }

    private static void readStrokeAttrs(StateDrawableConfig config, TypedArray arr) {
        // getDimension converts the attribute to pixels, so strokeWidth is stored as a pixel
        // value.
        config.setStrokeWidth(arr.getDimension(R.styleable.XmlCustomView_xmlCustomView_stroke_width, 0));
        config.setStrokeColor(arr.getColor(R.styleable.XmlCustomView_xmlCustomView_stroke_color, 0));
    }

    public static Drawable createStateDrawable(StateDrawableConfig config) {
        // The normal state gets alpha 0, so it never gets a per-state overlay, only the global
        // one.
        Drawable normalDrawable = buildLayer(config, config.getBackgroundColor(), config.getBackgroundDrawable(), 0);
        Drawable pressedDrawable = buildLayer(config, config.getPressedColor(), config.getPressedDrawable(), config.getPressedAlpha());
        Drawable focusedDrawable = buildLayer(config, config.getFocusedColor(), config.getFocusedDrawable(), config.getFocusedAlpha());
        Drawable disabledDrawable = buildLayer(config, config.getDisabledColor(), config.getDisabledDrawable(), config.getDisabledAlpha());
        Drawable selectedDrawable = buildLayer(config, config.getSelectedColor(), config.getSelectedDrawable(), config.getSelectedAlpha());

        // Null is returned only when no state has a color or drawable, the background fallback
        // included, and no stroke is configured; otherwise buildLayer yields at least a stroke
        // ring.
        if (normalDrawable == null && pressedDrawable == null && focusedDrawable == null && disabledDrawable == null && selectedDrawable == null)
            return null;

        // StateListDrawable uses the first entry whose states match, so this order sets priority:
        // pressed, then focused, then selected, then disabled, with the empty set last as the
        // catch-all. A disabled view that is focused therefore shows the focused layer.
        StateListDrawable list = new StateListDrawable();
        list.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        list.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
        list.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        list.addState(new int[] { -android.R.attr.state_enabled }, disabledDrawable);
        list.addState(new int[0], normalDrawable);

        return list;
    }

    /**
     * The base fill is the first that applies: state color, state drawable, background color,
     * background drawable, otherwise null. The stroke ring goes over it, then the global alpha
     * overlay, then the state's own overlay. Example: a pressed state with only backgroundColor
     * set and the default pressedAlpha of 25 gives the background fill under a black layer of
     * alpha 25.
     */
    private static Drawable buildLayer(StateDrawableConfig config, int color, Drawable source, int alpha) {
        Drawable drawable = applyAlpha(config, applyStroke(config, (color != 0) ? createSolidDrawable(config, color) :
                (source != null) ? passThrough(config, source) :
                        (config.getBackgroundColor() != 0) ? createSolidDrawable(config, config.getBackgroundColor()) :
                                (config.getBackgroundDrawable() != null) ? passThrough(config, config.getBackgroundDrawable()) : null));
        return applyAlphaLayer(config, drawable, alpha);
    }

    private static void readRadiusAttrs(StateDrawableConfig config, TypedArray arr) {
        // Each corner attribute defaults to the shared radius. Example: radius 8 with
        // radius_left_top 0 yields {0,0,8,8,8,8,8,8}.
        float r = arr.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius, 0);
        float topLeft = arr.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius_left_top, r);
        float bottomLeft = arr.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius_left_bottom, r);
        float topRight = arr.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius_right_top, r);
        float bottomRight = arr.getDimension(R.styleable.XmlCustomView_xmlCustomView_radius_right_bottom, r);

        // With all corners at 0, the config is marked solid so that fills use ColorDrawable. Radii
        // are still set to zeros because applyStroke reads them.
        if (bottomLeft == 0 && topLeft == 0 && bottomRight == 0 && topRight == 0) {
            config.setSolid(true);
            config.setRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
            return;
        }
        config.setSolid(false);
        // RoundRectShape takes x,y pairs clockwise from the top-left corner, so each corner's
        // value is written twice.
        config.setRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft });
    }

    private static Drawable createSolidDrawable(StateDrawableConfig config, int color) {
        // 0 counts as no color, so the caller gets null and either falls back to another fill or
        // draws nothing.
        if (color == 0) return null;
        if (config.isSolid()) return new ColorDrawable(color);

        RoundRectShape shape = new RoundRectShape(config.getRadii(), null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    private static Drawable applyStroke(StateDrawableConfig config, Drawable drawable) {
        float strokeWidth = config.getStrokeWidth();
        int strokeColor = config.getStrokeColor();
        if (strokeWidth == 0 || strokeColor == 0) return drawable;

        float[] radii = config.getRadii();
        // The inner rectangle is inset by strokeWidth on every side and uses the same radii, so
        // filling the shape paints only a ring of strokeWidth thickness.
        RoundRectShape shape = new RoundRectShape(radii, new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth), radii);
        ShapeDrawable strokeDrawable = new ShapeDrawable(shape);
        strokeDrawable.getPaint().setColor(strokeColor);
        strokeDrawable.getPaint().setStyle(Paint.Style.FILL);
        // With no base fill, the ring alone is returned.
        if (drawable == null) return strokeDrawable;

        ArrayList<Drawable> drawables = new ArrayList<>();
        drawables.add(drawable);
        drawables.add(strokeDrawable);

        // Index 0 is drawn first, so the ring sits above the fill.
        return new LayerDrawable(drawables.toArray(new Drawable[2]));
    }

    private static Drawable applyAlpha(StateDrawableConfig config, Drawable drawable) {
        if (drawable == null) return null;
        // This alpha applies to every state, so a state with its own alpha gets two stacked
        // overlays.
        int alpha = config.getAlpha();
        if (alpha == 0) return drawable;

        // The overlay is black at the given opacity and uses the same corner shape, so it darkens
        // the layer below without spilling past rounded corners. Example: alpha 25 darkens by
        // about 25/255, close to 10 percent.
        Drawable d = createSolidDrawable(config, Color.argb(alpha, 0, 0, 0));

        ArrayList<Drawable> drawables = new ArrayList<>();
        drawables.add(drawable);
        drawables.add(d);
        return new LayerDrawable(drawables.toArray(new Drawable[2]));
    }

    private static Drawable applyAlphaLayer(StateDrawableConfig config, Drawable drawable, int alpha) {
        if (drawable == null) return null;
        // Builds the same overlay as applyAlpha, but with the per-state opacity passed in.
        if (alpha == 0) return drawable;

        Drawable d = createSolidDrawable(config, Color.argb(alpha, 0, 0, 0));

        ArrayList<Drawable> drawables = new ArrayList<>();
        drawables.add(drawable);
        drawables.add(d);

        return new LayerDrawable(drawables.toArray(new Drawable[2]));
    }

    public static ColorStateList createTextColorList(TextView textView, StateDrawableConfig config) {
        // The view's colors are read as they are at call time, so if another list was applied
        // earlier, its default is used.
        int defaultTextColor = (config.getTextColor() == 0) ? textView.getTextColors().getDefaultColor() : config.getTextColor();
        int pressedTextColor = (config.getTextPressedColor() == 0) ? defaultTextColor : config.getTextPressedColor();
        int disabledTextColor = (config.getTextDisabledColor() == 0) ? defaultTextColor : config.getTextDisabledColor();
        int focusedTextColor = (config.getTextFocusedColor() == 0) ? defaultTextColor : config.getTextFocusedColor();
        int selectedTextColor = (config.getTextSelectedColor() == 0) ? defaultTextColor : config.getTextSelectedColor();

        // Because every other color falls back to the default, this is true only when every
        // configured text color is 0 and the view's default color is 0 as well.
        if (defaultTextColor == 0 && pressedTextColor == 0 && disabledTextColor == 0 && focusedTextColor == 0 && selectedTextColor == 0)
            return null;

        final int[] colors = new int[] { pressedTextColor, selectedTextColor, focusedTextColor, disabledTextColor, defaultTextColor };
        // The first entry needs pressed and not selected, so a pressed, selected view matches the
        // second entry and takes the selected color. The empty set at the end catches all other
        // states.
        final int[][] states = new int[][] { { android.R.attr.state_pressed, -android.R.attr.state_selected }, { android.R.attr.state_selected }, { android.R.attr.state_focused }, { -android.R.attr.state_enabled }, { } };

        return new ColorStateList(states, colors);
    }

    /**
     * resId is used directly as a color value, both as the lookup default and as the replacement
     * color. A resId of 0 returns the view's current list unchanged.
     */
    public static ColorStateList createTextColorFallback(TextView view, int resId) {
        if (resId == 0) {
            return view.getTextColors();
        }
        final int[][] states = new int[][] { { android.R.attr.state_pressed, -android.R.attr.state_selected }, { android.R.attr.state_selected }, { android.R.attr.state_focused }, { -android.R.attr.state_enabled }, { } };

        ColorStateList baseList = view.getTextColors();
        int defaultColor = baseList.getDefaultColor();
        int pressedOrSelectedColor = baseList.getColorForState(states[0], resId);
        // A state whose color equals the list's default is treated as having no color of its own
        // and gets resId. Example: with default black, pressed gray and resId blue, pressed stays
        // gray while the other states and the default become blue.
        int finalPressedOrSelected = pressedOrSelectedColor == defaultColor ? resId : pressedOrSelectedColor;
        int selectedColor = baseList.getColorForState(states[1], resId);
        int finalSelected = selectedColor == defaultColor ? resId : selectedColor;
        int focusedColor = baseList.getColorForState(states[2], resId);
        int finalFocused = focusedColor == defaultColor ? resId : focusedColor;
        int disabledColor = baseList.getColorForState(states[3], resId);
        int finalDisabled = disabledColor == defaultColor ? resId : disabledColor;

        final int[] colors = new int[] { finalPressedOrSelected, finalSelected, finalFocused, finalDisabled, resId };
        return new ColorStateList(states, colors);
    }

    private static Drawable passThrough(StateDrawableConfig config, Drawable source) {
        if (source == null) return null;
        return source;
    }

    public interface Action {
        void run();
    }
}
