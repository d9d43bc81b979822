package com.sollenex.android.stock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.fragment.HKDividendFragment;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dividends screen of an A-share lists the stand-in's dividend plans, a cancelled one marked;
 * an HK stock's dividend section titles its columns in the order it fills them.
 */
@RunWith(RobolectricTestRunner.class)
public class F10DividendActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void listsTheDividendPlans() throws Exception {
        List<String> shown = plans("SH600519", "10派276.73元");
        // The list's texts are given as the failure message, so a failing run shows what was
        // listed.
        assertTrue(shown.toString(), shown.contains("10派276.73元") && shown.contains("2025-06-19"));
        assertTrue(shown.contains("取消分红"));
    }

    @Test
    public void listsTheStocksOwnPlansOnly() throws Exception {
        List<String> shown = plans("SZ000001", "10派7.19元");
        // Another stock's plan must not show up in this stock's list.
        assertTrue(shown.toString(), shown.contains("10派7.19元") && !shown.contains("10派276.73元"));
    }

    /**
     * Builds a quote of type 11 for the symbol, opens the screen with it as the quote extra, waits
     * until awaited is among the list's texts and returns them all.
     */
    private List<String> plans(String symbol, String awaited) throws InterruptedException {
        StockQuote quote = new StockQuote(new Stock(symbol));
        quote.type = 11;
        Intent intent = new Intent(app, F10DividendActivity.class).putExtra("quote", quote);
        F10DividendActivity activity = Robolectric.buildActivity(F10DividendActivity.class, intent).setup().get();
        Wait.until(() -> texts(activity.findViewById(R.id.divident_list)).contains(awaited));
        return texts(activity.findViewById(R.id.divident_list));
    }

    @Test
    public void hkDividendSectionTitlesEachColumnAsItsRowsFillIt() throws Exception {
        // The fragment is used only for its arguments; SingleFragmentActivity builds its own
        // HKDividendFragment from them through createIntent.
        HKDividendFragment section = HKDividendFragment.newInstance(new StockQuote("00700", "Tencent", 30), false);
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(app, HKDividendFragment.class, section.getArguments())).setup().get();
        View list = activity.findViewById(R.id.hk_dividend_list_view);
        Wait.until(() -> texts(list).contains("末期 每股派4.50港元"));
        // The first three texts are the column titles, and the next three are the first row's
        // values in the same column order.
        assertEquals(Arrays.asList("方案", "除权日", "派息日", "末期 每股派4.50港元", "2025-05-16", "2025-05-30"), texts(list).subList(0, 6));
    }

    /**
     * Collects the text of every TextView under view, depth first in child order, including hidden
     * ones.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
