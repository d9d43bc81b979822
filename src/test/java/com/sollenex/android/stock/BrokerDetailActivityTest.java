package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snowballfinance.messageplatform.io.Response;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.temp.stock.CommandDispatcher;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broker queue page lists the pushed queue of its stock, a row a broker, by name. */
@RunWith(RobolectricTestRunner.class)
public class BrokerDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Reads the text of the view with the given id inside the row'th child of a side's container.
     */
    private static String cell(ViewGroup side, int row, int id) {
        return ((TextView) side.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void push(String frame) {
        // Wraps the frame as the data field of a JSON body, encodes it as UTF-8 and dispatches it
        // as a BROKER_QUEUE response.
        CommandDispatcher.dispatch(new Response("BROKER_QUEUE", ("{\"data\":\"" + frame + "\"}").getBytes(Charset.forName("UTF-8"))));
    }

    @Test
    public void listsThePushedQueueOfItsStock() throws Exception {
        StockQuote quote = new StockQuote("00700", "Tencent", 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrokerDetailActivity.class);
        intent.putExtra("extra_stock", quote);
        // Sticky events left on the default EventBus would be delivered to the new activity when
        // it registers, so they are cleared first.
        EventBus.getDefault().removeAllStickyEvents();
        BrokerDetailActivity activity = Robolectric.buildActivity(BrokerDetailActivity.class, intent).setup().get();
        ViewGroup buy = (ViewGroup) activity.findViewById(R.id.buy_broker_container);
        ViewGroup sell = (ViewGroup) activity.findViewById(R.id.sell_broker_container);
        assertEquals("Tencent-经纪商队列", ((TextView) activity.findViewById(R.id.action_bar_broker_name)).getText().toString());

        // Another stock's queue, handled once the main thread is idle, leaves the page as it is.
        push("09988|1:1234|1:5678");
        // The frame is handled on the main looper, so idling it lets the activity finish handling
        // the other stock's queue before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell(buy, 0, R.id.broker_code).isEmpty());

        // The first field is the symbol, the second fills the sell side and the third the buy
        // side: level 1 on the sell side holds 1234 and 2345, which become sell rows 0 and 1, and
        // level 2 holds 6789, which becomes sell row 2.
        push("00700|1:1234,2345;2:6789|1:5678");
        // Waits on the sell side's first code, the last cell to be filled.
        Wait.until(() -> !cell(sell, 0, R.id.broker_code).isEmpty());
        assertEquals("1", cell(buy, 0, R.id.broker_level));
        assertEquals("5678", cell(buy, 0, R.id.broker_code));
        assertEquals("Broker B", cell(buy, 0, R.id.broker_name));
        assertEquals("Broker A", cell(sell, 0, R.id.broker_name));
        // A level's later brokers leave the level blank; the next level shows its number again.
        assertEquals("", cell(sell, 1, R.id.broker_level));
        assertEquals("Broker C", cell(sell, 1, R.id.broker_name));
        assertEquals("2", cell(sell, 2, R.id.broker_level));
        assertEquals("Broker D", cell(sell, 2, R.id.broker_name));
        assertEquals(View.VISIBLE, buy.getVisibility());
    }
}
