package com.sollenex.color;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.base.ResourceUtils;

/**
 * The colours of rises and falls. In the default mode (MODE_RED_UP) a rise is red and a fall
 * green; MODE_GREEN_UP swaps them. A value of zero (or none) takes the neutral colour, which
 * follows the day or night theme.
 */
public class StockColorHelper {

    public static final int MODE_RED_UP = 0;
    public static final int MODE_GREEN_UP = 1;

    private static int colorMode = MODE_RED_UP;

    StockColorHelper() {
    }

    public static StockColorHelper getInstance() {
        return StockColor.instance();
    }

    public static StockColorHelper instance() {
        return StockColor.instance();
    }

    /**
     * An unknown mode counts as the default one.
     */
    public void setColorMode(int mode) {
        colorMode = mode == MODE_GREEN_UP ? MODE_GREEN_UP : MODE_RED_UP;
    }

    /**
     * Takes the colour mode of a changed setting.
     */
    public void update(int mode) {
        setColorMode(mode);
    }

    public int getColorMode() {
        return colorMode;
    }

    public boolean isRedUp() {
        return colorMode == MODE_RED_UP;
    }

    /**
     * Whether the buy side shows in red, the colour of a rise in the default mode.
     */
    public boolean isBuyUpColor() {
        return isRedUp();
    }

    public int getRiseColor() {
        return ResourceUtils.getColor(isRedUp() ? R.color.shared_stock_red : R.color.shared_stock_green);
    }

    public int getFallColor() {
        return ResourceUtils.getColor(isRedUp() ? R.color.shared_stock_green : R.color.shared_stock_red);
    }

    public int getFlatColor() {
        return ResourceUtils.getColor(R.color.shared_stock_flat);
    }

    public int getPositiveColor() {
        return getRiseColor();
    }

    public int getNegativeColor() {
        return getFallColor();
    }

    /**
     * The neutral text colour of the day or night theme.
     */
    public int getDefaultColor() {
        return ResourceUtils.getColor(AppEngine.getInstance().isNightMode()
                ? R.color.shared_stock_text_night : R.color.shared_stock_text_day);
    }

    public int getNeutralColor() {
        return getDefaultColor();
    }

    /**
     * The rise colour above zero, the fall colour below, the neutral colour for zero or null.
     */
    public int getColor(Double value) {
        if (value == null || value.isNaN() || value == 0) {
            return getDefaultColor();
        }
        return value > 0 ? getRiseColor() : getFallColor();
    }

    public int getColor(float value) {
        return getColor(Double.valueOf(value));
    }

    public int getColor(int value) {
        return getColor(Double.valueOf(value));
    }

    public int getChangeColor(Double value) {
        return getColor(value);
    }

    /** A change that may be missing: the neutral colour then. */
    public int getNullableChangeColor(Double value) {
        return getColor(value);
    }

    public int getChangeColor(float value) {
        return getColor(Double.valueOf(value));
    }

    public int getColorForValue(Double value) {
        return getColor(value);
    }

    /**
     * A volume ratio compares against 1: above is a rise, below a fall.
     */
    public int getRatioColor(double ratio) {
        return getColor(Double.valueOf(ratio - 1));
    }

    public int getColorByPercent(double percent) {
        return getColor(Double.valueOf(percent));
    }

    /**
     * The state icon of a change event whose colour the server names as in resolveColor: an up
     * arrow for a rise, a down arrow for a fall, in the user's colour mode; none (0) otherwise.
     */
    public int getChangeStateIcon(String color) {
        if ("red".equalsIgnoreCase(color) || "rise".equalsIgnoreCase(color)) {
            return isRedUp() ? com.sollenex.android.R.drawable.stock_red_up : com.sollenex.android.R.drawable.stock_green_up;
        }
        if ("green".equalsIgnoreCase(color) || "fall".equalsIgnoreCase(color)) {
            return isRedUp() ? com.sollenex.android.R.drawable.stock_green_down : com.sollenex.android.R.drawable.stock_red_down;
        }
        return 0;
    }

    /**
     * A colour the server names: "#RRGGBB" or "#AARRGGBB", or "red"/"green" for a rise or a fall
     * in the user's colour mode; the neutral colour for anything else.
     */
    public int resolveColor(String color) {
        if (color == null) {
            return getDefaultColor();
        }
        if ("red".equalsIgnoreCase(color) || "rise".equalsIgnoreCase(color)) {
            return getRiseColor();
        }
        if ("green".equalsIgnoreCase(color) || "fall".equalsIgnoreCase(color)) {
            return getFallColor();
        }
        try {
            return android.graphics.Color.parseColor(color);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return getDefaultColor();
        }
    }

    /**
     * A dot in the colour that resolveColor gives for the server's name: red, green, else blue.
     */
    public int getCircleDrawableRes(String color) {
        int resolved = resolveColor(color);
        if (resolved == ResourceUtils.getColor(R.color.shared_stock_red)) {
            return R.drawable.portfolio_circle_red;
        }
        if (resolved == ResourceUtils.getColor(R.color.shared_stock_green)) {
            return R.drawable.portfolio_circle_green;
        }
        return R.drawable.bg_gradient_blue_circle;
    }
}
