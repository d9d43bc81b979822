/*
 * Builds a ScrollableTable over a fixed three-by-four adapter at 250 by 600, drags it sideways,
 * and checks that the header and every row's scrolling part move together while the first column
 * stays put. The scroll stops where the columns end. Row and header clicks reach listeners that
 * record "row" plus the row and "column" plus the column, so order and values can be compared in a
 * single string.
 */
package com.sollenex.android.stock.view.scrollabletable;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quote tables: the first column stays while a sideways drag moves the header and every row
 * together, no further than the columns reach; clicks name the row and the column.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScrollableTableTest {

    /**
     * Fixed 3 rows by 4 columns, each column 100 wide; headers read "h" plus the column, cells
     * row:column, each a bare TextView in the table's own holder class.
     */
    static class Cells extends ScrollableTableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
        @Override
        public int getRowCount() {
            return 3;
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public int getColumnWidth(int row, int column) {
            return 100;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return new TableAdapter.ScrollableTableViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
            ((TextView) holder.itemView).setText("h" + column);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new TableAdapter.ScrollableTableViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
            ((TextView) holder.itemView).setText(row + ":" + column);
        }
    }

    @Test
    public void dragMovesHeaderAndRowsTogetherWithinTheColumns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollableTable table = new ScrollableTable(activity, new Cells());
        final List<String> clicks = new ArrayList<>();
        table.setRowClickListener(row -> clicks.add("row" + row));
        table.setHeaderClickListener((column, view) -> clicks.add("column" + column));
        // Width 250: the first column keeps 100, leaving 150 for the other three, which need 300.
        activity.setContentView(table, new ViewGroup.LayoutParams(250, 600));
        table.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 250, 600);

        // A 300 px drag to the left, more than the 300 - 150 = 150 that can scroll, so the scroll
        // is clamped.
        drag(table, 200, -100);
        ViewGroup rows = table.findViewById(com.sollenex.android.R.id.table_rows);
        // three scrolling columns of 100 in 150 of room reach 150 at most
        assertEquals(150, table.headerLayout.getScrollX());
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Child 1 of each row is its scrolling part and follows the header; child 0 is the
            // fixed first column and stays at 0.
            assertEquals(150, ((ViewGroup) rows.getChildAt(i)).getChildAt(1).getScrollX());
            assertEquals(0, ((ViewGroup) rows.getChildAt(i)).getChildAt(0).getScrollX());
        }

        rows.getChildAt(2).performClick();
        table.headerLayout.getChildAt(1).performClick();
        // Header child 1 is reported as column 2, and the row click reports row 2.
        assertEquals("[row2, column2]", clicks.toString());
        // Runs pending main-looper tasks before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down at fromX, a first 40 px move to begin the drag, the jump to toX, then ACTION_CANCEL
     * instead of ACTION_UP, so the gesture ends without a release; all at y 300.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fromX - 40, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_CANCEL, toX, 300, 0));
    }
}
