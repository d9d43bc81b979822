package com.sollenex.android.base.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StockUtilsTest {

    @Test
    public void priceTakesTheTickSizesDecimals() {
        assertEquals("12.35", StockUtils.convertPriceWith(0.01, 12.345));
        assertEquals("12.345", StockUtils.convertPriceWith(0.001, 12.345));
        assertEquals("12", StockUtils.convertPriceWith(1, 12.345));
        // No tick size: two decimals.
        assertEquals("0.50", StockUtils.convertPriceWith(0, 0.5));
    }
}
