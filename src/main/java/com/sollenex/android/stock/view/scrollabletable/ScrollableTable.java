/*
 * Lays out a header strip and a RecyclerView of rows, each row split into a fixed first cell and a
 * strip of scrolling cells, and keeps one sideways offset, offsetX, shared by the header strip and
 * every row strip. Header cells are rebuilt by refreshHeader, while row cells are created and
 * reused per column inside RowsAdapter, keyed by the adapter's view type. Sideways drags are
 * claimed from the children in onInterceptTouchEvent, applied in onTouchEvent, and continued as a
 * fling through the OverScroller and computeScroll. Every path that moves the columns clamps the
 * offset through maxOffset and pushes it to the header and to each attached row.
 */
package com.sollenex.android.stock.view.scrollabletable;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A table whose first column stays in place while the other columns scroll sideways together,
 * header included; rows scroll up and down in a list. A sideways drag anywhere on the table moves
 * all rows at once.
 */
public class ScrollableTable extends LinearLayout {

    /** The header cells of the scrolling columns. */
    protected ViewGroup headerLayout;
    /** The header cell of the fixed first column. */
    protected ViewGroup fixedHeaderView;
    /**
     * The list of rows; it is public so a subclass can read its vertical offset and scroll it back
     * to the top.
     */
    public RecyclerView recyclerView;

    private TableAdapter adapter;
    private RowClickListener rowClickListener;
    private HeaderClickListener headerClickListener;
    /**
     * Bridges the TableAdapter to the RecyclerView; it is created once for the view's life, while
     * the table adapter it reads may be swapped or null.
     */
    private final RowsAdapter rowsAdapter = new RowsAdapter();

    /**
     * The sideways scroll in px shared by the header strip and every row strip; scrollColumnsTo
     * keeps it within 0 and maxOffset(), and setTableAdapter resets it to 0.
     */
    private int offsetX;
    /**
     * True from the moment onInterceptTouchEvent claims a sideways drag until the gesture ends or
     * is cancelled.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * The x of the last applied move; each ACTION_MOVE scrolls by the difference to it, so the
     * drag follows the finger step by step.
     */
    private float lastX;
    private int touchSlop;
    private OverScroller scroller;
    /**
     * Obtained on the first event onTouchEvent receives and recycled when the gesture ends, so it
     * is null between gestures.
     */
    private VelocityTracker velocityTracker;

    public ScrollableTable(Context context) {
        super(context);
        init();
    }

    public ScrollableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollableTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ScrollableTable(Context context, TableAdapter adapter) {
        super(context);
        init();
        setTableAdapter(adapter);
    }

    private void init() {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new OverScroller(getContext());
        // Inflating must come before initViews, which looks up the inflated header and row views;
        // getResId lets a subclass supply another layout with the same ids.
        inflate(getContext(), getResId(), this);
        initViews();
    }

    protected int getResId() {
        return R.layout.scrollable_table;
    }

    protected void initViews() {
        fixedHeaderView = (ViewGroup) findViewById(R.id.fixed_header_view);
        headerLayout = (ViewGroup) findViewById(R.id.header_layout);
        recyclerView = (RecyclerView) findViewById(R.id.table_rows);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(rowsAdapter);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A row view coming into view, new or recycled, takes the current sideways offset
                // so it lines up with the header.
                scrollPart(view).scrollTo(offsetX, 0);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setTableAdapter(TableAdapter adapter) {
        this.adapter = adapter;
        // A new adapter starts scrolled to the left; refreshHeader then applies this offset to the
        // header.
        offsetX = 0;
        refreshHeader();
        rowsAdapter.notifyDataSetChanged();
    }

    public void setRowClickListener(RowClickListener listener) {
        this.rowClickListener = listener;
    }

    public void setHeaderClickListener(HeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    /** Told when the rows start or stop scrolling. */
    public interface OnScrollListener {
        void onScrollStateChanged(RecyclerView view, int scrollState);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        // Each call adds another listener to the RecyclerView rather than replacing the previous
        // one; only state changes are forwarded.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                listener.onScrollStateChanged(view, newState);
            }
        });
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Rebinds the header and every row after the adapter's data changed.
     */
    public void notifyDataChanged() {
        refreshHeader();
        rowsAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the header cells again, for a new sort mark or new titles.
     */
    public void refreshHeader() {
        fixedHeaderView.removeAllViews();
        headerLayout.removeAllViews();
        // With no adapter the header stays empty, and getItemCount reports no rows.
        if (adapter == null) {
            return;
        }
        for (int column = 0; column < adapter.getColumnCount(); column++) {
            // Column 0 goes to the fixed header cell; columns 1 and up go, in order, to the
            // scrolling strip.
            ViewGroup parent = column == 0 ? fixedHeaderView : headerLayout;
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent, adapter.getHeaderViewType(column));
            adapter.onBindHeaderViewHolder(holder, column);
            final int clicked = column;
            final View cell = holder.itemView;
            // The listener field is read at click time, so a listener set after the header is
            // built still gets the clicks.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerClickListener != null) {
                        headerClickListener.onClick(clicked, cell);
                    }
                }
            });
            // A header cell keeps the fixed height that its layout gives it.
            ViewGroup.LayoutParams own = cell.getLayoutParams();
            // Widths are taken for row 0. Only a positive fixed height is kept: a cell declaring
            // 40 px keeps 40, while MATCH_PARENT or WRAP_CONTENT, both negative, falls back to
            // WRAP_CONTENT.
            parent.addView(cell, new LayoutParams(adapter.getColumnWidth(0, column),
                    own != null && own.height > 0 ? own.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The new columns may be narrower than before, so the kept offset is pulled back within
        // the new limit before it is applied.
        offsetX = Math.min(offsetX, maxOffset());
        headerLayout.scrollTo(offsetX, 0);
    }

    /**
     * Whether the table is moving, sideways or up and down.
     */
    public boolean isScrolling() {
        // True during a sideways drag, while a sideways fling runs, or while the rows are being
        // dragged or are settling vertically.
        return dragging || !scroller.isFinished() || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /** How far the scrolling columns reach past the space they have. */
    private int maxOffset() {
        // With one column or none, nothing scrolls sideways.
        if (adapter == null || adapter.getColumnCount() < 2) {
            return 0;
        }
        // Widths are always measured with row 0, since Math.max turns the -1 of an empty table
        // into 0.
        int row = adapter.getRowCount() > 0 ? 0 : -1;
        int content = 0;
        for (int column = 1; column < adapter.getColumnCount(); column++) {
            content += adapter.getColumnWidth(Math.max(row, 0), column);
        }
        // For example, a 100 px first column and three 120 px columns in a 400 px wide table give
        // content 360, room 300 and a limit of 60. Before the first layout getWidth() is 0, so
        // room is negative and the limit becomes the content plus the first column's width.
        int room = getWidth() - adapter.getColumnWidth(Math.max(row, 0), 0);
        return Math.max(0, content - room);
    }

    private void scrollColumnsTo(int x) {
        // Clamping into 0..maxOffset keeps both drag and fling from moving past either edge.
        offsetX = Math.max(0, Math.min(x, maxOffset()));
        headerLayout.scrollTo(offsetX, 0);
        // Only the rows attached now are moved; rows attached later get the offset from the attach
        // listener and from onBindViewHolder.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            scrollPart(recyclerView.getChildAt(i)).scrollTo(offsetX, 0);
        }
    }

    private static View scrollPart(View row) {
        // Index 1 is the strip of scrolling cells that RowsAdapter adds after the fixed cell; the
        // cast holds only for rows built there.
        return ((ViewGroup) row).getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with no drag claimed.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Touching the table stops a running fling where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Returning false lets rows and header cells receive the down, so their clicks
                // still work.
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Only a move that passes the touch slop and is more horizontal than vertical is
                // claimed; a vertical move stays with the RecyclerView.
                if (dx > touchSlop && dx > dy) {
                    dragging = true;
                    // lastX restarts here so the slop distance already travelled is not applied as
                    // a jump.
                    lastX = ev.getX();
                    // Keeps outer scrolling containers from taking the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Accepting the down keeps the later events of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger 30 px left gives lastX - x = 30 and raises the offset by 30,
                // so the columns follow the finger.
                scrollColumnsTo(offsetX + Math.round(lastX - ev.getX()));
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // The velocity is in px per second. It is negated because a finger moving left, a
                // negative velocity, must raise the offset, and the fling is bounded to
                // 0..maxOffset.
                velocityTracker.computeCurrentVelocity(1000);
                scroller.fling(offsetX, 0, -Math.round(velocityTracker.getXVelocity()), 0, 0, maxOffset(), 0, 0);
                // Schedules computeScroll, which drives the fling frame by frame.
                postInvalidateOnAnimation();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // An up falls through to here, so both ways a gesture can end clear the drag flag
                // and free the tracker.
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling has finished or was aborted by a new
        // touch, which ends the frame loop.
        if (scroller.computeScrollOffset()) {
            scrollColumnsTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    public interface RowClickListener {
        void onClick(int row);
    }

    public interface HeaderClickListener {
        void onClick(int column, View view);
    }

    /**
     * One list item a row: the fixed first cell, then the scrolling cells side by side.
     */
    private class RowsAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Child order matters: the fixed cell is child 0 and the scrolling strip is child 1,
            // which scrollPart relies on.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(HORIZONTAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout fixed = new FrameLayout(parent.getContext());
            row.addView(fixed, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout cells = new LinearLayout(parent.getContext());
            cells.setOrientation(HORIZONTAL);
            // Width 0 with weight 1 gives the strip the rest of the row; cells beyond its edge
            // come into view as the strip is scrolled.
            row.addView(cells, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return new RowHolder(row, fixed, cells);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RowHolder holder, int position) {
            // Uses the adapter position when the holder has one, and falls back to the given
            // position when it is NO_POSITION (-1).
            final int row = holder.getAdapterPosition() < 0 ? position : holder.getAdapterPosition();
            for (int column = 0; column < adapter.getColumnCount(); column++) {
                int type = adapter.getItemViewType(row, column);
                ViewGroup parent = column == 0 ? holder.fixed : holder.cells;
                // Column 0 is the only child of the fixed cell; column c sits at index c - 1 in
                // the strip.
                int index = column == 0 ? 0 : column - 1;
                RecyclerView.ViewHolder cell = holder.cellAt(column);
                // A column's cell is reused only while its view type is unchanged; otherwise a new
                // cell replaces the old view at the same index.
                if (cell == null || holder.typeAt(column) != type) {
                    cell = adapter.onCreateItemViewHolder(parent, type);
                    if (index < parent.getChildCount()) {
                        parent.removeViewAt(index);
                    }
                    parent.addView(cell.itemView, index, new LayoutParams(adapter.getColumnWidth(row, column), ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder.put(column, cell, type);
                } else {
                    // A reused cell takes the width the adapter gives for this row, since widths
                    // may vary by row.
                    cell.itemView.getLayoutParams().width = adapter.getColumnWidth(row, column);
                }
                adapter.onBindItemViewHolder(cell, row, column);
            }
            // Drops strip cells left over from an earlier bind when the table had more columns;
            // with no columns the limit is 0, not -1.
            while (holder.cells.getChildCount() > Math.max(0, adapter.getColumnCount() - 1)) {
                holder.cells.removeViewAt(holder.cells.getChildCount() - 1);
            }
            // Keeps the holder and type lists the same length as the column count.
            holder.trim(adapter.getColumnCount());
            // The listener is replaced on each bind so it carries this bind's row.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowClickListener != null) {
                        rowClickListener.onClick(row);
                    }
                }
            });
            // Puts a rebound row at the shared offset.
            holder.cells.scrollTo(offsetX, 0);
            // Called last, once every cell of the row is bound.
            adapter.onRowBound(holder.itemView, row);
        }

        @Override
        public int getItemCount() {
            return adapter == null ? 0 : adapter.getRowCount();
        }
    }

    /**
     * Keeps, for each column, the cell holder in use and the view type it was created for, in two
     * lists of equal length.
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        final FrameLayout fixed;
        final LinearLayout cells;
        private final List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        private final List<Integer> types = new ArrayList<>();

        RowHolder(View row, FrameLayout fixed, LinearLayout cells) {
            super(row);
            this.fixed = fixed;
            this.cells = cells;
        }

        RecyclerView.ViewHolder cellAt(int column) {
            return column < holders.size() ? holders.get(column) : null;
        }

        int typeAt(int column) {
            // -1 marks a column with no cell yet; onBindViewHolder checks for a null cell first.
            return column < types.size() ? types.get(column) : -1;
        }

        void put(int column, RecyclerView.ViewHolder holder, int type) {
            // Pads both lists with empty entries so that a column past the end can be set
            // directly.
            while (holders.size() <= column) {
                holders.add(null);
                types.add(-1);
            }
            holders.set(column, holder);
            types.set(column, type);
        }

        void trim(int columns) {
            while (holders.size() > columns) {
                holders.remove(holders.size() - 1);
                types.remove(types.size() - 1);
            }
        }
    }
}
