package com.sollenex.temp.stock;

import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live quote of a stock screen: with no push channel bound, the subscriber polls the quote
 * over HTTP and hands it to the screens as quote updates.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotePushTest {

    public static class Screen {
        final List<QuoteUpdateEvent> updates = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Subscribe
        public void onQuoteUpdate(QuoteUpdateEvent event) {
            updates.add(event);
        }
    }

    private final Screen screen = new Screen();

    @Before
    public void setUp() throws Exception {
        // A fresh stand-in: an earlier test's screen may still hold a push connection, whose ticks
        // would reach this app's bus before the polled quote.
        com.sollenex.server.BackendStandIn.start().stop();
        AppStart.startWithStandIn();
        EventBus.getDefault().register(screen);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(screen);
        AppStart.backToProduction();
    }

    @Test
    public void withoutPushTheQuoteIsPolledOverHttp() throws Exception {
        PushController controller = new PushController(new StockQuoteSubscriber(2000L));
        controller.bindSubscription(new StockSubscription("SH600519", 1));
        controller.start();
        // The bus is the app's: only this subscription's polled quote is read (a push connection
        // that an earlier test's screen left may still post ticks of the same stock).
        assertTrue(Wait.until(() -> screen.updates.stream().anyMatch(update -> update.fromHttp && "SH600519".equals(update.quote.symbol))));
        controller.stop();

        QuoteUpdateEvent event = screen.updates.stream().filter(update -> update.fromHttp && "SH600519".equals(update.quote.symbol)).findFirst().get();
        assertEquals(1688.0, event.quote.current, 0.001);
    }
}
