/*
 * Renders F10 sections from the bundled f10_home_config.json asset against a hand-built JSON
 * response, then checks how the refresh layout wires its header and footer. Each F10UnitView is
 * given a config by section key and then the whole response. The test flattens the visible texts
 * in child order and compares them with the expected titles, names and values. The refresh test
 * adds a header and a content view, finishes inflation by hand, and inspects the header, the
 * footer and the child count.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensara.design.list.SnowballLoadFooter;
import com.rensara.design.list.SnowballRefreshHeader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class F10AndRefreshViewsTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void f10UnitsShowTheShippedConfigsSections() throws Exception {
        InputStream in = activity.getAssets().open("f10_home_config.json");
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as a single token.
        JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        // company_info carries a name and an empty listdate and nothing else. Only the first of
        // the four bonus items has all three fields.
        JsonObject response = JsonParser.parseString("{\"company_info\":{\"compname\":\"Acme\",\"listdate\":\"\"},"
                + "\"bonus_list\":[{\"bonusyear\":\"2023年报\",\"summarize\":\"10派1\",\"exrightdate\":\"2024-06-01\"},"
                + "{\"bonusyear\":\"2022年报\"},{\"bonusyear\":\"2021年报\"},{\"bonusyear\":\"2020年报\"}]}").getAsJsonObject();

        // an object section: one name | value row a field, "--" where the value is empty or missing
        F10UnitView company = new F10UnitView(activity);
        // The section key passed here is also the response's top-level key that the section reads.
        company.setConfig("company_info", config.getString("company_info"));
        company.setData(response);
        // The title comes first, then name and value pairs in config order; the empty listdate and
        // the absent third field both render as "--".
        assertEquals(Arrays.asList("公司资料", "公司名称", "Acme", "上市日期", "--", "主营业务", "--"), texts(company));
        List<String> clicked = new ArrayList<>();
        company.setOnF10UnitTitleClickListener(clicked::add);
        // Child 0 is the title row; clicking it hands the title text to the listener.
        company.getChildAt(0).performClick();
        assertEquals(Arrays.asList("公司资料"), clicked);

        // an array section: the names as header, one row an item, cut at max_rows
        F10UnitView bonus = new F10UnitView(activity);
        bonus.setConfig("bonus_list", config.getString("bonus_list"));
        bonus.setData(response);
        List<String> bonusTexts = texts(bonus);
        // The response holds four items but only three rows appear, so this section's max_rows is
        // three; items lacking summarize or exrightdate get "--" in those cells.
        assertEquals(Arrays.asList("分红送配", "年度", "方案", "除权日", "2023年报", "10派1", "2024-06-01",
                "2022年报", "--", "--", "2021年报", "--", "--"), bonusTexts);

        // a section the response lacks leaves the table empty
        F10UnitView shares = new F10UnitView(activity);
        shares.setConfig("share_info", config.getString("share_info"));
        shares.setData(response);
        // share_info is absent from the response, so only the title text is visible.
        assertEquals(Arrays.asList("股本股东"), texts(shares));
    }

    @Test
    public void refreshLayoutTakesTheAppsHeaderOrAddsItsOwn() {
        SNBSmartRefreshLayout declared = new SNBSmartRefreshLayout(activity);
        SnowballRefreshHeader header = new SnowballRefreshHeader(activity);
        View content = new View(activity);
        declared.addView(header);
        declared.addView(content);
        // Called directly because the children were added in code rather than inflated; this is
        // where the layout takes the header child as its own.
        declared.onFinishInflate();
        assertSame(header, declared.getRefreshHeader().getView());
        assertTrue(declared.getRefreshFooter().getView() instanceof SnowballLoadFooter);
        // Header, content, and the footer the layout added itself make three children.
        assertEquals(3, declared.getChildCount());
    }

    /**
     * Depth-first walk that collects TextView texts in child order. GONE children and everything
     * under them are skipped, while INVISIBLE ones still count.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() != View.GONE) out.addAll(texts(child));
            }
        }
        return out;
    }
}
