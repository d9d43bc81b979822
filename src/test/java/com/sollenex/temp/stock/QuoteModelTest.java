/*
 * Checks how quote models convert into one another, run under Robolectric with a plain
 * Application. A StockQuote becomes a Stock and back, and also a StockQuoteV4. A ChartStock's flag
 * decides whether it counts as suspended or delisted, and that flag and sybType must survive a
 * Parcel round trip. A QuoteSnapshot becomes a QuoteUpdate whose unset fields are checked.
 */
package com.sollenex.temp.stock;

import android.app.Application;
import android.os.Parcel;

import com.sollenex.android.stockchart.model.ChartStock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteModelTest {

    @Test
    public void quoteBecomesAStockAndAV4Quote() {
        StockQuote quote = new StockQuote("SH600519", "Moutai", 11);
        quote.subType = "KCB";
        quote.current = 1688.0;
        Stock stock = new Stock(quote);
        assertEquals("SH600519", stock.getStockSymbol());
        assertEquals("Moutai", stock.getStockName());
        // Going from StockQuote to Stock and back to StockQuote must carry subType through, even
        // though Stock's own getters are only checked for symbol and name.
        assertEquals("KCB", new StockQuote(stock).subType);

        StockQuoteV4 v4 = quote.toV4();
        assertEquals(1688.0, v4.getCurrent(), 0);
        // The quote is built without any status being assigned in this test, yet its V4 form must
        // come out with the LISTED flag value.
        assertEquals(StockStatus.LISTED.value(), v4.getFlag());
        assertEquals("KCB", v4.subType);
    }

    @Test
    public void onlySuspendedOrDelistedChartsStayFlat() {
        ChartStock stock = new ChartStock();
        stock.setFlag(StockStatus.LISTED.value());
        // Of the three flags tried, only LISTED reports false; SUSPEND and DELIST both count as
        // suspension or exit.
        assertFalse(stock.isSuspensionOrExit());
        stock.setFlag(StockStatus.SUSPEND.value());
        assertTrue(stock.isSuspensionOrExit());
        stock.setFlag(StockStatus.DELIST.value());
        stock.sybType = "2";

        Parcel parcel = Parcel.obtain();
        stock.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so it must be rewound to 0
        // before CREATOR reads it back.
        parcel.setDataPosition(0);
        ChartStock back = ChartStock.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // These pass only if writeToParcel and CREATOR both carry the DELIST flag and sybType, in
        // the same order.
        assertTrue(back.isSuspensionOrExit());
        assertEquals("2", back.sybType);
    }

    @Test
    public void snapshotKeepsMissingFieldsMissingInItsUpdate() {
        QuoteSnapshot snapshot = new QuoteSnapshot();
        snapshot.symbol = "AAPL";
        snapshot.current = 189.7;
        snapshot.tradeSession = 3;
        QuoteUpdate update = snapshot.toQuoteUpdate();
        assertEquals("AAPL", update.symbol);
        // The timestamp was never set on the snapshot but comes out as 0, while the unset volume
        // stays null.
        assertEquals(0L, (long) update.timestamp);
        assertEquals(189.7, update.current, 0);
        assertEquals(Integer.valueOf(3), update.tradeSession);
        assertNull(update.volume);
    }
}
