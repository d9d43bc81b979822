/*
 * Drives RankTableAdapter directly, with no activity. The first test maps columns 1 to 3 to sort
 * keys and starts sorted by column 2, descending. It walks a sequence of header taps through
 * updateSortOrder, where each returned order depends on the tap before it, and then checks the row
 * count and the column widths. The second test binds one quote's price cell in a themed container
 * and checks its text.
 */
package com.sollenex.android.stock.adapter;

import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.temp.stock.StockQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The rank table's header taps: the sort order they lead to; its price cells. */
@RunWith(RobolectricTestRunner.class)
public class RankTableAdapterTest {

    @Test
    public void sameColumnFlipsOtherColumnStartsDescendingNoSortColumnKeepsTheOrder() {
        SparseArray<String> keys = new SparseArray<>();
        keys.put(1, "current");
        keys.put(2, "percent");
        keys.put(3, "pe_ttm");
        RankTableAdapter adapter = new RankTableAdapter(null, Arrays.asList("Name", "Price", "Change", "PE"), keys,
                new int[]{0}, 2, "desc");
        // Tapping the current sort column, 2, flips desc to asc and back. Tapping another keyed
        // column, 1, starts at desc, and tapping it again flips it.
        assertEquals("asc", adapter.updateSortOrder(2));
        assertEquals("desc", adapter.updateSortOrder(2));
        assertEquals("desc", adapter.updateSortOrder(1));
        assertEquals("asc", adapter.updateSortOrder(1));
        // the name column sorts nothing: the order and the column stay
        assertEquals("asc", adapter.updateSortOrder(0));
        assertEquals("desc", adapter.updateSortOrder(1));
        // no rows without quotes; the PE column is wider than the other value columns
        assertEquals(0, adapter.getRowCount());
        // The PE column must be exactly 10 dp wider than the price column, with the 10 dp
        // converted by DisplayUtils.dpToPx and truncated to int.
        assertEquals(adapter.getColumnWidth(0, 1) + (int) com.sollenex.android.common.widget.banner.util.DisplayUtils.dpToPx(10.0F),
                adapter.getColumnWidth(0, 3));
    }

    @Test
    public void aPriceCellShowsTheQuotesPrice() {
        SparseArray<String> keys = new SparseArray<>();
        keys.put(1, "current");
        keys.put(2, "percent");
        StockQuote quote = new StockQuote();
        quote.symbol = "SH600519";
        quote.current = 1688.0;
        // With a tick size of 0.01, the price 1688.0 is expected to show with two decimals, as
        // 1688.00.
        quote.tickSize = 0.01;
        RankTableAdapter adapter = new RankTableAdapter(Arrays.asList(quote), Arrays.asList("Name", "Price", "Change"), keys, new int[]{0}, 1, "desc");
        RankTableAdapter.ItemViewHolder holder = adapter.createItemViewHolder(
                new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme)), 0);
        // Row 0, column 1 is the price cell, because key 1 maps to current.
        adapter.bindItem(holder, 0, 1);
        assertEquals("1688.00", holder.valueText.getText().toString());
    }
}
