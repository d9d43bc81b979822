/*
 * Plain JUnit checks that StockUtils prints a price with as many decimals as its tick size has,
 * and scales large numbers into Chinese units.
 */
package com.sollenex.android.base.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StockUtilsTest {

    @Test
    public void priceTakesTheTickSizesDecimals() {
        // A tick of 0.01 gives two decimals, so 12.345 rounds to 12.35. A tick of 1 gives no
        // decimals.
        assertEquals("12.35", StockUtils.convertPriceWith(0.01, 12.345));
        assertEquals("12.345", StockUtils.convertPriceWith(0.001, 12.345));
        assertEquals("12", StockUtils.convertPriceWith(1, 12.345));
        // No tick size: two decimals.
        assertEquals("0.50", StockUtils.convertPriceWith(0, 0.5));
    }

    @Test
    public void numbersTakeChineseUnits() {
        // 123456789 is at least 1e8, so it becomes 1.23亿. 12.3 is below 1e4 and keeps two plain
        // decimals.
        assertEquals("1.23亿", StockUtils.formatNumberCn(123456789, 2));
        assertEquals("-5.68万", StockUtils.formatNumberCn(-56789, 2));
        assertEquals("12.30", StockUtils.formatNumberCn(12.3, 2));
    }
}
