/*
 * Pins the text that NumberFormatUtil, StockTypeUtils.formatPrice and DateUtils produce for
 * prices, percents, Chinese units, relative post times and date conversions. It also pins the
 * placeholder or empty text each one returns for bad input. The relative-time test fixes a clock
 * value, so each expected string follows from its offset alone.
 */
package com.sollenex.android.base.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatsTest {

    @Test
    public void pricesPercentsAndUnits() {
        // 10.125 is exact in binary, so the expected 10.13 shows rounding half up rather than half
        // even.
        assertEquals("10.13", NumberFormatUtil.formatPrice(10.125));
        // The expected text is the second argument, 3.1, printed with three decimals.
        assertEquals("3.100", com.sollenex.common.StockTypeUtils.formatPrice(10.125, 3.1));
        assertEquals("12.50%", NumberFormatUtil.formatPercent(12.5, 2));
        assertEquals("+1.20%", NumberFormatUtil.formatChangePercent(1.2, 2));
        // -0.001 rounds to zero at two decimals, and the sign is dropped, so the result is neither
        // "-0.00%" nor "+0.00%".
        assertEquals("0.00%", NumberFormatUtil.formatChangePercent(-0.001, 2));
        assertEquals("-3.40%", NumberFormatUtil.formatPercentSigned(-3.4, 2));
        assertEquals("9999", NumberFormatUtil.formatVolume(9999));
        // 123456 / 10000 = 12.3456, shown with two decimals as 12.35 plus 万. 9999 stays below that
        // unit and prints as a plain integer.
        assertEquals("12.35万", NumberFormatUtil.formatVolume(123456));
        // 2.5e9 / 1e8 = 25 with 亿. In the next check, -15000 keeps its sign in front of 1.50万.
        assertEquals("25.00亿", NumberFormatUtil.formatAmount(2.5e9));
        assertEquals("-1.50万", NumberFormatUtil.formatAmount(-15000));
        // formatCount keeps one decimal, so 12345 gives 1.2万. formatNumber keeps two and gives
        // 1.23万 after trimming spaces.
        assertEquals("1.2万", NumberFormatUtil.formatCount(12345));
        assertEquals("5.5", NumberFormatUtil.format(5.50));
    }

    @Test
    public void emptyAndBadValuesGiveThePlaceholder() {
        assertEquals("--", NumberFormatUtil.formatPercent(Double.NaN, 2));
        assertEquals("--", NumberFormatUtil.formatAmount(Double.POSITIVE_INFINITY));
        assertEquals("--", NumberFormatUtil.formatNumber("abc"));
        assertEquals("--", NumberFormatUtil.formatNumber((String) null));
        assertEquals("1.23万", NumberFormatUtil.formatNumber(" 12345 "));
        // The null element is skipped, so no empty slot appears between separators.
        assertEquals("a,b", NumberFormatUtil.join(java.util.Arrays.asList("a", null, "b"), ","));
    }

    @Test
    public void relativeTimesOfPosts() {
        Calendar now = Calendar.getInstance();
        // The clock is fixed at a mid-afternoon hour, so the "today" and "yesterday" offsets below
        // cannot cross midnight.
        now.set(2026, Calendar.MARCH, 10, 15, 0, 0);
        long t = now.getTimeInMillis();
        assertEquals("刚刚", DateUtils.formatRelative(new java.util.Date(t - 30_000), t));
        assertEquals("5分钟前", DateUtils.formatRelative(new java.util.Date(t - 5 * 60_000), t));
        // Two hours back is still the same day, so the label switches from minutes to "today" plus
        // the time. Exactly 24 hours back gives "yesterday" at the same time.
        assertEquals("今天 13:00", DateUtils.formatRelative(new java.util.Date(t - 2 * 3600_000), t));
        assertEquals("昨天 15:00", DateUtils.formatRelative(new java.util.Date(t - 24 * 3600_000L), t));
        // Nine days back keeps the month, day and time. A full year back switches to the complete
        // date without a time.
        assertEquals("03-01 15:00", DateUtils.formatRelative(new java.util.Date(t - 9 * 24 * 3600_000L), t));
        assertEquals("2025-03-10", DateUtils.formatRelative(new java.util.Date(t - 365 * 24 * 3600_000L), t));
        assertEquals("", DateUtils.formatRelative(null, t));
    }

    @Test
    public void dateTexts() {
        assertEquals("2026年03月", DateUtils.convertFormat("2026-03", "yyyy-MM", "yyyy年MM月"));
        // Text that fails to parse comes back unchanged rather than empty.
        assertEquals("not a date", DateUtils.convertFormat("not a date", "yyyy-MM", "yyyy年MM月"));
        assertEquals("2026-03-10", DateUtils.formatDate("2026-03-10"));
        assertEquals("", DateUtils.formatDate((String) null));
        // getMonthName is zero-based: 0 gives the first month, and 12 is out of range and gives
        // "".
        assertEquals("一月", DateUtils.getMonthName(0));
        assertEquals("", DateUtils.getMonthName(12));
    }
}
