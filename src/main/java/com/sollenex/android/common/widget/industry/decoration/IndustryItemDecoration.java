/*
 * Asks the listener for a header id for each adapter position. Consecutive rows that share an id
 * form a group, and a negative id means the row has no header. getItemOffsets leaves the header's
 * height free above each group's first row. onDrawOver draws header views over the list: the
 * header of the first headed visible row sticks near the top, and later group starts get their
 * header drawn just above them. Header holders are created, bound and measured once per id and
 * kept in headers.
 */
package com.sollenex.android.common.widget.industry.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a header above the first row of each group of a list and keeps the header of the group at
 * the top in view while the list scrolls; the next group's header pushes it up.
 */
public class IndustryItemDecoration extends RecyclerView.ItemDecoration {

    private final IndustryListener listener;
    /**
     * Entries are never removed, so a header keeps the content and size from its first bind for as
     * long as the decoration lives.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public IndustryItemDecoration(IndustryListener listener) {
        this.listener = listener;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows that don't start a group get no offset, so a header takes space only once per
        // group.
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = header(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // 0 means no header has been drawn yet in this pass; the first headed child gets the
        // sticky treatment.
        int stickyBottom = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || listener.getHeaderId(position) < 0) {
                continue;
            }
            View header = header(parent, position);
            int top;
            if (stickyBottom == 0) {
                // The top row's group header sticks, pushed up by the next group's header.
                top = Math.max(0, child.getTop() - header.getHeight());
                int next = nextGroupTop(parent, i + 1);
                // With a header height of 40 and the next group's row at top 60, 60 - 40 = 20 is
                // less than 0 + 40. The sticky header moves to -20, so its bottom meets the next
                // header's top at 20.
                if (next >= 0 && next - header.getHeight() < top + header.getHeight()) {
                    top = next - 2 * header.getHeight();
                }
            } else if (startsGroup(position)) {
                top = child.getTop() - header.getHeight();
            } else {
                continue;
            }
            draw(canvas, header, parent.getPaddingLeft(), top);
            stickyBottom = top + header.getHeight();
        }
    }

    private int nextGroupTop(RecyclerView parent, int from) {
        for (int i = from; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
                return child.getTop();
            }
        }
        // -1 means no later visible child starts a group, so the sticky header is not pushed.
        return -1;
    }

    private boolean startsGroup(int position) {
        long id = listener.getHeaderId(position);
        // A headed row at position 0 always starts a group.
        return id >= 0 && (position == 0 || listener.getHeaderId(position - 1) != id);
    }

    private void draw(Canvas canvas, View header, int left, int top) {
        // save and restore keep the translation from shifting later drawing on the canvas.
        canvas.save();
        canvas.translate(left, top);
        header.draw(canvas);
        canvas.restore();
    }

    /** The header of the row's group, bound and laid out to the list's width. */
    private View header(RecyclerView parent, int position) {
        long id = listener.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = listener.onCreateHeaderViewHolder(parent);
            // The header is bound with the position of the first row asking for this id.
            listener.onBindHeaderViewHolder(holder, position);
            View view = holder.itemView;
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The header is measured at the list's inner width with its own height. If the list
            // has no width yet, it is measured and cached at width 0.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laid out at the origin; draw translates the canvas to place it.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            headers.put(id, holder);
        }
        return holder.itemView;
    }
}
