/*
 * Plain JUnit test of StockTypeUtils. The type checks map numeric type codes and strings to
 * markets. The open-hours checks read the time through the static clock field, which at() replaces
 * with a Clock fixed at one instant in a given zone. The @After method restores a real Clock so no
 * later test sees the fixed time.
 */
package com.sollenex.common;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StockTypeUtilsTest {

    @After
    public void realClock() {
        StockTypeUtils.clock = new StockTypeUtils.Clock();
    }

    @Test
    public void typeFlagsByMarket() {
        // Both 0 and 80 count as US stocks, while 12 counts as an index and not as a CN stock.
        assertTrue(StockTypeUtils.isUsStock(0));
        assertTrue(StockTypeUtils.isUsStock(80));
        assertTrue(StockTypeUtils.isCnStock(11));
        assertTrue(StockTypeUtils.isHkStock(30));
        assertTrue(StockTypeUtils.isIndex(12));
        assertFalse(StockTypeUtils.isCnStock(12));
        assertTrue(StockTypeUtils.isFundType("23"));
        assertFalse(StockTypeUtils.isFundType("x"));
        // getMarket gives CN for 82, HK for 33, OC for 60 and US for 7.
        assertEquals("CN", StockTypeUtils.getMarket(82));
        assertEquals("HK", StockTypeUtils.getMarket(33));
        assertEquals("OC", StockTypeUtils.getMarket(60));
        assertEquals("US", StockTypeUtils.getMarket(7));
        assertTrue(StockTypeUtils.isPermissionRequired(30));
        assertTrue(StockTypeUtils.isPermissionFree(11));
        assertEquals("600000", StockTypeUtils.formatName("SH600000"));
    }

    @Test
    public void marketHoursInEachExchangesTime() {
        at("Asia/Shanghai", 2026, Calendar.MARCH, 10, 10, 0);   // a Tuesday morning
        assertTrue(StockTypeUtils.isCnOpen());
        assertTrue(StockTypeUtils.isHkOpen());
        // 10:00 in Shanghai is still the previous evening in New York, so the US market reads as
        // closed.
        assertFalse(StockTypeUtils.isUsOpen());
        at("Asia/Shanghai", 2026, Calendar.MARCH, 10, 11, 45);  // the CN lunch break, HK still trades
        assertFalse(StockTypeUtils.isCnOpen());
        assertTrue(StockTypeUtils.isHkOpen());
        at("Asia/Shanghai", 2026, Calendar.MARCH, 10, 15, 10);  // STAR after hours
        assertFalse(StockTypeUtils.isCnOpen());
        assertTrue(StockTypeUtils.isKcbOpen());
        // The time is built in New York's own zone, so 8:00 falls in the pre-market window
        // whatever the machine's zone is.
        at("America/New_York", 2026, Calendar.MARCH, 10, 8, 0);
        assertTrue(StockTypeUtils.isPreMarketTime());
        at("Asia/Shanghai", 2026, Calendar.MARCH, 14, 10, 0);   // a Saturday
        // isMarketOpen is false on a Saturday even at an hour when weekday markets trade.
        assertFalse(StockTypeUtils.isMarketOpen());
    }

    private static void at(String zone, int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // clear() zeroes the seconds and milliseconds that set() leaves alone, so the instant is
        // exactly the minute given.
        calendar.clear();
        // The month is zero-based, which is why the callers pass Calendar constants.
        calendar.set(year, month, day, hour, minute);
        // The instant is read once and captured as final for the anonymous Clock, which returns it
        // on every now() call.
        final long time = calendar.getTimeInMillis();
        StockTypeUtils.clock = new StockTypeUtils.Clock() {
            @Override
            long now() {
                return time;
            }
        };
    }
}
