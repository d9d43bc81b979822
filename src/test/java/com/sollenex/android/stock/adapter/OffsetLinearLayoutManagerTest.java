/*
 * Lays out a RecyclerView of 20 rows in a 480 by 300 pixel box, with each row 10 pixels taller
 * than the one before. It then scrolls so that row 3 is the first one shown. It checks that the
 * vertical scroll offset, which OffsetLinearLayoutManager computes, equals the summed heights of
 * the rows above row 3.
 */
package com.sollenex.android.stock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The changes list's layout manager: how far the list is scrolled, by the rows above the first shown. */
@RunWith(RobolectricTestRunner.class)
public class OffsetLinearLayoutManagerTest {

    @Test
    public void theOffsetSumsTheHeightsOfTheRowsAboveTheFirstShown() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        OffsetLinearLayoutManager manager = new OffsetLinearLayoutManager(RuntimeEnvironment.getApplication());
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each holder wraps a bare View, so a row's height comes only from the layout
                // params set when it is bound.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Row p is 100 + 10p pixels high.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100 + 10 * position));
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // The first pass lays out rows from the top. The second pass applies the pending scroll
        // and puts row 3's top at the list's top, because the offset passed is 0.
        layout(list);
        manager.scrollToPositionWithOffset(3, 0);
        layout(list);
        assertEquals(3, manager.findFirstVisibleItemPosition());
        // Rows 0, 1 and 2 are above the first shown: 100 + 110 + 120.
        assertEquals(330, list.computeVerticalScrollOffset());
    }

    /**
     * Both passes use the same exact size. After the scroll, row 3 (130 pixels), row 4 (140) and
     * part of row 5 (150) fill the 300 pixel height.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
    }
}
