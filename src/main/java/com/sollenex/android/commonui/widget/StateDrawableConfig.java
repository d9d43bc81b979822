/*
 * Holds the settings for one view's per-state backgrounds, text colors, corners, stroke and dark
 * overlays. StateDrawableHelper.fromAttributes fills it from XML attributes, and
 * createStateDrawable and createTextColorList read it back. Throughout the helper, a color or
 * alpha of 0 means "not set" and triggers a fallback, so a fully transparent color cannot be
 * requested on purpose.
 */
package com.sollenex.android.commonui.widget;

import android.graphics.drawable.Drawable;

public class StateDrawableConfig {
    /**
     * Base fill for the normal state. The other states fall back to it when they set neither their
     * own color nor their own drawable.
     */
    private int backgroundColor;
    /**
     * Per-state fills. When non-zero, each takes precedence over the matching drawable field in
     * StateDrawableHelper.buildLayer.
     */
    private int pressedColor;
    private int disabledColor;
    private int focusedColor;
    private int selectedColor;

    /**
     * A drawable is used only when the matching color is 0. backgroundDrawable is the last
     * fallback for every state before no fill at all.
     */
    private Drawable backgroundDrawable;
    private Drawable pressedDrawable;
    private Drawable disabledDrawable;
    private Drawable focusedDrawable;
    private Drawable selectedDrawable;

    /**
     * The helper sets this to true when all four corner radii are 0, so fills become plain
     * ColorDrawables instead of rounded ShapeDrawables.
     */
    private boolean solid;
    /**
     * Eight values, an x and a y radius per corner, in the order top-left, top-right,
     * bottom-right, bottom-left, as RoundRectShape expects. They also serve as the inner radii of
     * the stroke ring.
     */
    private float[] radii;

    /**
     * Ring thickness in pixels. A stroke is drawn only when both the width and strokeColor are
     * non-zero.
     */
    private float strokeWidth;
    private int strokeColor;

    /**
     * Opacity, 0 to 255, of a black overlay laid over every state's layer; 0 adds no overlay.
     */
    private int alpha;
    private int backgroundAlpha;
    /**
     * Per-state black overlay opacity, stacked on top of the alpha overlay. The helper defaults
     * pressedAlpha to 25 and the others to 0.
     */
    private int pressedAlpha;
    private int disabledAlpha;
    private int focusedAlpha;
    private int selectedAlpha;

    /**
     * Text color for the normal state. When it is 0, the TextView's current default color is used,
     * and each other text color falls back to this value when it is 0.
     */
    private int textColor;
    private int textPressedColor;
    private int textDisabledColor;
    private int textFocusedColor;
    private int textSelectedColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
    }

    public int getFocusedColor() {
        return focusedColor;
    }

    public void setFocusedColor(int focusedColor) {
        this.focusedColor = focusedColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public Drawable getPressedDrawable() {
        return pressedDrawable;
    }

    public void setPressedDrawable(Drawable pressedDrawable) {
        this.pressedDrawable = pressedDrawable;
    }

    public Drawable getDisabledDrawable() {
        return disabledDrawable;
    }

    public void setDisabledDrawable(Drawable disabledDrawable) {
        this.disabledDrawable = disabledDrawable;
    }

    public Drawable getFocusedDrawable() {
        return focusedDrawable;
    }

    public void setFocusedDrawable(Drawable focusedDrawable) {
        this.focusedDrawable = focusedDrawable;
    }

    public Drawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    public float[] getRadii() {
        return radii;
    }

    /**
     * The array is stored as given, not copied, so later changes to it alter this config.
     */
    public void setRadii(float[] radii) {
        this.radii = radii;
    }

    public boolean isSolid() {
        return solid;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBackgroundAlpha(int alpha) {
        this.backgroundAlpha = alpha;
    }

    public int getPressedAlpha() {
        return pressedAlpha;
    }

    public void setPressedAlpha(int pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    public int getDisabledAlpha() {
        return disabledAlpha;
    }

    public void setDisabledAlpha(int disabledAlpha) {
        this.disabledAlpha = disabledAlpha;
    }

    public int getFocusedAlpha() {
        return focusedAlpha;
    }

    public void setFocusedAlpha(int focusedAlpha) {
        this.focusedAlpha = focusedAlpha;
    }

    public int getSelectedAlpha() {
        return selectedAlpha;
    }

    public void setSelectedAlpha(int selectedAlpha) {
        this.selectedAlpha = selectedAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextPressedColor() {
        return textPressedColor;
    }

    public void setTextPressedColor(int textPressedColor) {
        this.textPressedColor = textPressedColor;
    }

    public int getTextDisabledColor() {
        return textDisabledColor;
    }

    public void setTextDisabledColor(int textDisabledColor) {
        this.textDisabledColor = textDisabledColor;
    }

    public int getTextFocusedColor() {
        return textFocusedColor;
    }

    public void setTextFocusedColor(int textFocusedColor) {
        this.textFocusedColor = textFocusedColor;
    }

    public int getTextSelectedColor() {
        return textSelectedColor;
    }

    public void setTextSelectedColor(int textSelectedColor) {
        this.textSelectedColor = textSelectedColor;
    }
}
