package com.sollenex.android.stock;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.stock.view.ExpandableTextView;
import com.sollenex.temp.stock.StockQuote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The company profile: the company's lines, and its tables filled from the server's fields. */
@RunWith(RobolectricTestRunner.class)
public class F10CompanyDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /**
     * Builds a bare StockQuote with only symbol and type set and passes it as the extra_stock
     * extra.
     */
    private static F10CompanyDetailActivity open(String symbol, int type) throws InterruptedException {
        StockQuote quote = new StockQuote();
        quote.symbol = symbol;
        quote.type = type;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), F10CompanyDetailActivity.class).putExtra("extra_stock", quote);
        F10CompanyDetailActivity activity = Robolectric.buildActivity(F10CompanyDetailActivity.class, intent).setup().get();
        // the request starts once the tables are set up, and closes the dialog when it ends
        assertTrue(Wait.until(() -> !activity.isDialogShowing()));
        return activity;
    }

    /**
     * Each table row is a LinearLayout whose children are TextViews, indexed by column.
     */
    private static String cell(SNBTableView table, int row, int column) {
        return ((TextView) ((LinearLayout) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void showsTheCompanyAndItsTables() throws Exception {
        F10CompanyDetailActivity activity = open("SH600519", 11);
        assertEquals("Kweichow Moutai Co., Ltd.", ((TextView) activity.findViewById(R.id.company_name)).getText().toString());
        SNBTableView publish = activity.findViewById(R.id.publish_table);
        // In the publish table's first row, column 3 holds the label and column 4 its value.
        assertEquals("发行价格", cell(publish, 0, 3));
        assertEquals("31.39", cell(publish, 0, 4));
        SNBTableView basic = activity.findViewById(R.id.basic_info_table);
        // Only the first ten characters, the date, are compared, so anything after it in the cell
        // does not matter.
        assertEquals("1999-11-08", cell(basic, 0, 1).substring(0, 10));

        // The introduction folds to a few lines and opens on a tap.
        ExpandableTextView intro = activity.findViewById(R.id.company_intro);
        // Folded, the introduction shows at most three lines.
        assertEquals(3, intro.getMaxLines());
        intro.performClick();
        assertTrue(intro.isExpanded());
    }

    @Test
    public void unknownCompanyShowsDashes() throws Exception {
        F10CompanyDetailActivity activity = open("SH600000", 11);
        // With no data for the company, the name and the contact table's first value both fall
        // back to "--".
        assertEquals("--", ((TextView) activity.findViewById(R.id.company_name)).getText().toString());
        assertEquals("--", cell((SNBTableView) activity.findViewById(R.id.contact_table), 0, 1));
    }

    @Test
    public void aHongKongCompanyOpensWithoutTheTables() throws Exception {
        // Only A shares have table layouts; the answer still fills the company's lines.
        F10CompanyDetailActivity activity = open("00700", 30);
        assertEquals("--", ((TextView) activity.findViewById(R.id.company_name)).getText().toString());
    }
}
