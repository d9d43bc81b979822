package com.sollenex.color;

/**
 * The shared StockColorHelper under the name the quote lists use, with the text colour they ask
 * for by name.
 */
public class StockColor extends StockColorHelper {

    private static final StockColor INSTANCE = new StockColor();

    private StockColor() {
    }

    public static StockColor instance() {
        return INSTANCE;
    }

    public int getTextColor() {
        return getDefaultColor();
    }
}
