package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.android.stock.view.scrollabletable.TableAdapter;

/**
 * A table whose header row and first column stay in place while the rest scrolls: the cells of a
 * {@link SampleTableAdapter} (row -1 the header, column -1 the first column) in a
 * {@link ScrollableTable}.
 */
public class TableFixHeaders extends ScrollableTable {

    private SampleTableAdapter sampleAdapter;

    public TableFixHeaders(Context context) {
        super(context);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts empty, at the top. */
    public void setup() {
        setTableAdapter(null);
    }

    public void setAdapter(SampleTableAdapter adapter) {
        sampleAdapter = adapter;
        adapter.setObserver(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged();
            }
        });
        setTableAdapter(new Cells());
    }

    public void setOnRowItemClickListener(final OnRowItemClickListener listener) {
        setRowClickListener(new RowClickListener() {
            @Override
            public void onClick(int rowIndex) {
                listener.onRowItemClick(TableFixHeaders.this, rowIndex);
            }
        });
    }

    public int getActualScrollX() {
        return headerLayout.getScrollX();
    }

    /** How far the rows are scrolled down, in px. */
    public int getScrollOffset(int axis) {
        return recyclerView.computeVerticalScrollOffset();
    }

    /** A y of 0 brings the first row back into view. */
    @Override
    public void scrollTo(int x, int y) {
        if (y == 0 && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public interface OnRowItemClickListener {
        void onRowItemClick(TableFixHeaders tableFixHeaders, int row);
    }

    /** The adapter's cells, column 0 here being its column -1; each cell in a holder of its own. */
    private class Cells extends TableAdapter<TableAdapter.ScrollableTableViewHolder, TableAdapter.ScrollableTableViewHolder> {

        @Override
        public int getRowCount() {
            return sampleAdapter.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return sampleAdapter.getColumnCount() + 1;
        }

        @Override
        public int getColumnWidth(int row, int column) {
            return sampleAdapter.getWidth(column - 1);
        }

        @Override
        public ScrollableTableViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return holder(-1);
        }

        @Override
        public void onBindHeaderViewHolder(ScrollableTableViewHolder holder, int column) {
            bind(holder, -1, column - 1);
        }

        @Override
        public ScrollableTableViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return holder(0);
        }

        @Override
        public void onBindItemViewHolder(ScrollableTableViewHolder holder, int row, int column) {
            bind(holder, row, column - 1);
        }

        private ScrollableTableViewHolder holder(int row) {
            FrameLayout cell = new FrameLayout(getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, sampleAdapter.getHeight(row)));
            return new ScrollableTableViewHolder(cell);
        }

        /** The header's own click (its sorting) stays on the cell's view inside the holder. */
        private void bind(ScrollableTableViewHolder holder, int row, int column) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            cell.removeAllViews();
            cell.addView(sampleAdapter.getView(row, column, cell),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sampleAdapter.getHeight(row)));
        }
    }
}
