package com.sollenex.color;

/**
 * The colour of a change by its sign, in the user's colour mode (rise red or rise green).
 */
public class ColorHelper {

    private static final ColorHelper INSTANCE = new ColorHelper();

    public static ColorHelper getInstance() {
        return INSTANCE;
    }

    public int getColor(double value) {
        return StockColorHelper.getInstance().getColorByPercent(value);
    }
}
