package com.sollenex.android.stock.fragment;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.stock.StockRankMoreTableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market tab's top lists, hot stocks and rank tables, loaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCenterTopListsTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void hotRankTableListsTheHourlyHotStocks() throws Exception {
        Activity activity = Robolectric.buildActivity(StockRankMoreTableActivity.class,
                StockRankMoreTableActivity.newIntent(RuntimeEnvironment.getApplication(), 1, "hot")).setup().get();
        RecyclerView rows = activity.findViewById(R.id.table_rows);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void hotStocksShowTheHourlyListByHeatAndCollapseTheOthers() throws Exception {
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), HotStockFragment.class)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        waitFor(() -> texts(rows).contains("SZ000002"));
        layout(activity);
        List<String> shown = texts(rows);
        // the hour's list by heat, its header row first; the day's list and the zone start collapsed
        assertEquals(Arrays.asList("1小时最热", "名称", "Change %", "趋势", "Kweichow Moutai", "SH600519", "+1.25%",
                "Vanke A", "SZ000002", "-1.37%", "Tencent", "00700", "+2.31%", "24小时最热", "星云专区"), shown);
        // opening the zone shows its stocks with price and change
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        waitFor(() -> texts(rows).contains("SH600036"));
        layout(activity);
        assertTrue(texts(rows).containsAll(Arrays.asList("China Merchants Bank", "35.12", "+0.63%")));
    }

    @Test
    public void bondListLoadsEachGroupByItsOwnOrder() throws Exception {
        Bundle args = new Bundle();
        args.putString("listType", "LIST_TYPE_BOND");
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), QuoteCenterListFragment.class, args)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        waitFor(() -> texts(rows).contains("GC001"));
        layout(activity);
        // only the first group (reverse repo) is open: its yield and profit, not price and change
        assertEquals(Arrays.asList("逆回购", "名称", "年收益率", "收益/十万", "GC001", "SH204001", "2.35%", "64.40",
                "R-001", "SZ131810", "2.41%", "66.00", "可转债", "国债", "企债"), texts(rows));
    }

    @Test
    public void ocGroupsMoreOpensItsFullListInItsOrder() throws Exception {
        Bundle args = new Bundle();
        args.putString("listType", "LIST_TYPE_OC");
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), QuoteCenterListFragment.class, args)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        waitFor(() -> texts(rows).contains("OC430047"));
        layout(activity);
        View fallers = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("做市股票跌幅榜")) {
                fallers = rows.getChildAt(i);
            }
        }
        fallers.findViewById(R.id.show_more).performClick();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().get();
        RecyclerView listRows = list.findViewById(R.id.recycler_view);
        waitFor(() -> texts(listRows).contains("OC430047"));
        layout(list);
        // the fallers' list: lowest change first
        assertEquals(Arrays.asList("艾融软件", "OC830799", "15.60", "-1.80%", "诺思兰德", "OC430047", "7.42", "+3.20%"), texts(listRows));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
