/*
 * Robolectric tests that run a BaseQuickAdapter subclass inside a real RecyclerView on a started
 * activity and read back the laid-out children. setUp wires the list, the adapter and a load-more
 * listener that only counts requests. Each test adds a header, data or an empty view, then calls
 * layout() so that children exist before any assertion reads them.
 */
package com.chad.library.adapter.base;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick adapter binds its items under its header, asks for more at the end of the list,
 * shows the end of the data, and shows the empty view when there are no items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseQuickAdapterTest {

    public static class NameHolder extends BaseViewHolder {
        public NameHolder(View view) {
            super(view);
        }
    }

    /**
     * Binds each string into the text1 view of the platform's one-line list layout; it starts from
     * an empty list so each test supplies its own data.
     */
    static class NameAdapter extends BaseQuickAdapter<String, NameHolder> {
        NameAdapter() {
            super(android.R.layout.simple_list_item_1, new ArrayList<String>());
        }

        @Override
        protected void convert(NameHolder helper, String item) {
            helper.setText(android.R.id.text1, item);
        }
    }

    private Activity activity;
    private RecyclerView list;
    private NameAdapter adapter;
    private int loadRequests;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new NameAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The tests read loadRequests to see when the adapter asked for more data.
        adapter.setOnLoadMoreListener(() -> loadRequests++, list);
    }

    /**
     * Idles the main looper before and after a fixed 480 by 2000 pixel measure and layout. This
     * applies posted adapter updates and runs work posted while rows were bound; without it the
     * list may have no children to read.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int row) {
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void bindsItemsUnderTheHeaderAndLoadsMore() {
        TextView header = new TextView(activity);
        adapter.addHeaderView(header);
        adapter.setNewData(new ArrayList<>(Arrays.asList("Ping An", "Moutai")));
        final String[] clicked = new String[1];
        adapter.setOnItemClickListener((a, view, position) -> clicked[0] = (String) a.getItem(position));
        layout();

        // Four rows: the header, the two items and the load-more footer. Adapter position 2 is the
        // second item because the header takes position 0.
        assertEquals(4, adapter.getItemCount());
        assertSame(header.getParent(), list.getChildAt(0));
        assertEquals("Moutai", text(2));
        assertTrue(list.findViewHolderForAdapterPosition(2) instanceof NameHolder);
        // Laying out the footer at the end of a list that fits on screen has asked for more
        // exactly once.
        assertEquals(1, loadRequests);
        // Child 1 is the row under the header, and the test expects it to yield the first data
        // item. The position handed to the listener must therefore index the data without counting
        // the header.
        list.getChildAt(1).performClick();
        assertEquals("Ping An", clicked[0]);

        adapter.addData(Arrays.asList("Kweichow"));
        // After loadMoreEnd, the footer at child 4 (header, three items, footer) shows its end
        // view, and no further load request is made.
        adapter.loadMoreEnd();
        layout();
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(com.chad.library.adapter.base.R.id.load_more_load_end_view).getVisibility());
        assertEquals(1, loadRequests);
    }

    @Test
    public void showsTheEmptyViewWithoutItems() {
        TextView empty = new TextView(activity);
        empty.setText("No stocks");
        adapter.setEmptyView(empty);
        layout();

        // With no data and an empty view set, the adapter reports a single row, the empty view,
        // and never asks for more.
        assertEquals(1, adapter.getItemCount());
        assertSame(empty.getParent(), list.getChildAt(0));
        assertEquals(0, loadRequests);
    }
}
