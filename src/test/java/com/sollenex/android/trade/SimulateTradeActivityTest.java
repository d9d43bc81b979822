/*
 * Exercises the simulated trade screen: open builds it for an account with a given aid, a
 * direction and an optional symbol, and the tests inspect its record list and order form. The
 * form's widgets are not looked up by id, so views collects them by type in layout order and texts
 * joins every TextView's text, one per line, letting tests pick inputs and buttons by position and
 * check content by substring. setUp starts the backend before each test and tearDown restores
 * production after it.
 */
package com.sollenex.android.trade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.trade.model.SimulateAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A simulated order placed on the chosen account lands in that account's records. */
@RunWith(RobolectricTestRunner.class)
public class SimulateTradeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void anOrderLandsInTheAccountsRecords() throws Exception {
        // Account 1002 already has a record for 00700 but none for SZ000001, so the later check
        // can tell the new order apart.
        SimulateTradeActivity activity = open("1002", "SZ000001");
        View records = activity.findViewById(R.id.simulate_records_container);
        Wait.until(() -> texts(records).contains("00700"));
        assertFalse(texts(records).contains("SZ000001"));

        View form = activity.findViewById(R.id.simulate_order_container);
        // The stock's name appearing means the quote for SZ000001 has loaded into the form.
        Wait.until(() -> texts(form).contains("Ping An Bank"));
        ((EditText) views(form, EditText.class).get(2)).setText("100");
        // In layout order, edit text 2 is the amount and button 3 is submit; with the price filled
        // from the quote, typing 100 is enough to enable it.
        Button submit = (Button) views(form, Button.class).get(3);
        assertTrue(submit.isEnabled());
        submit.performClick();
        Wait.until(() -> texts(records).contains("SZ000001"));
        // A record reads symbol, price and amount, the amount printed as a double, so 100 shows as
        // 100.0.
        assertTrue(texts(records).contains("SZ000001 11.42 x 100.0"));
        // The other account's records don't hold it.
        assertFalse(texts(open("1001", null).findViewById(R.id.simulate_records_container)).contains("SZ000001 11.42"));
    }

    @Test
    public void theFormWaitsForAPriceAndAnAmount() throws Exception {
        View form = open("1001", "SH600519").findViewById(R.id.simulate_order_container);
        Wait.until(() -> texts(form).contains("Kweichow Moutai"));
        List<View> inputs = views(form, EditText.class);
        Button submit = (Button) views(form, Button.class).get(3);
        // Submit stays off until both price and amount are positive: no amount or 0 keeps it off,
        // 100 turns it on, and clearing the price in edit text 1 turns it off again.
        assertFalse(submit.isEnabled());
        ((EditText) inputs.get(2)).setText("0");
        assertFalse(submit.isEnabled());
        ((EditText) inputs.get(2)).setText("100");
        assertTrue(submit.isEnabled());
        ((EditText) inputs.get(1)).setText("");
        assertFalse(submit.isEnabled());
    }

    /**
     * Only the aid is set on the account; a null symbol opens the screen with no stock chosen.
     */
    private static SimulateTradeActivity open(String aid, String symbol) {
        SimulateAccount account = new SimulateAccount();
        account.setAid(aid);
        return Robolectric.buildActivity(SimulateTradeActivity.class,
                SimulateTradeActivity.newIntent(RuntimeEnvironment.getApplication(), account, "BUY", symbol)).setup().get();
    }

    /**
     * The newline after each text keeps adjacent views from running together in substring checks.
     */
    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        for (View view : views(root, TextView.class)) {
            all.append(((TextView) view).getText()).append('\n');
        }
        return all.toString();
    }

    /**
     * Pre-order recursion, root first and then each child's subtree in turn, so indexes follow
     * layout order; a view that isn't a group yields only itself, if it matches.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
