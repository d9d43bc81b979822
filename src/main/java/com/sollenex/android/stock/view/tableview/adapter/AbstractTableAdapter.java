/*
 * Serves one table from three item lists through RecyclerView adapters: a column header list, a
 * row header list, and a row list in which each row is its own horizontal CellRecyclerView with
 * its own CellAdapter. The abstract hooks create and bind the holders, while the inner adapters
 * only map positions to items and forward the calls. setTableView must be called before rows are
 * created or bound, because each row's layout manager is built with the table and each bind reads
 * the column header layout manager to align the row. setAllItems replaces all three lists and
 * refreshes the three adapters together.
 */
package com.sollenex.android.stock.view.tableview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.stock.view.tableview.TableAdapter;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.CellRecyclerView;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.sollenex.android.stock.view.tableview.layoutmanager.ColumnLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a table (column headers, row headers, corner and cells) from its items. Subclasses create
 * and bind the holders of each kind; the table lays them out and scrolls them together.
 */
public abstract class AbstractTableAdapter<CH, RH, C> {
    protected final Context context;
    private TableAdapter tableView;
    /**
     * The lists are used as passed to setAllItems, not copied. Each count comes from its own list
     * alone, so the number of rows follows cellItems, not rowHeaderItems.
     */
    private List<CH> columnHeaderItems = new ArrayList<>();
    private List<RH> rowHeaderItems = new ArrayList<>();
    /**
     * One inner list per row; rows may hold different numbers of cells, since each CellAdapter
     * counts its own.
     */
    private List<List<C>> cellItems = new ArrayList<>();

    private final ColumnHeaderAdapter columnHeaderAdapter = new ColumnHeaderAdapter();
    private final RowHeaderAdapter rowHeaderAdapter = new RowHeaderAdapter();
    private final RowAdapter rowAdapter = new RowAdapter();

    public AbstractTableAdapter(Context context) {
        this.context = context;
    }

    public void setTableView(TableAdapter tableView) {
        this.tableView = tableView;
    }

    public TableAdapter getTableView() {
        return tableView;
    }

    public void setAllItems(List<CH> columnHeaders, List<RH> rowHeaders, List<List<C>> cells) {
        // A null list becomes an empty one, so the adapters report zero items instead of failing.
        columnHeaderItems = columnHeaders == null ? new ArrayList<CH>() : columnHeaders;
        rowHeaderItems = rowHeaders == null ? new ArrayList<RH>() : rowHeaders;
        cellItems = cells == null ? new ArrayList<List<C>>() : cells;
        columnHeaderAdapter.notifyDataSetChanged();
        rowHeaderAdapter.notifyDataSetChanged();
        rowAdapter.notifyDataSetChanged();
    }

    public RecyclerView.Adapter<AbstractViewHolder> getColumnHeaderAdapter() {
        return columnHeaderAdapter;
    }

    public RecyclerView.Adapter<AbstractViewHolder> getRowHeaderAdapter() {
        return rowHeaderAdapter;
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getCellRowAdapter() {
        return rowAdapter;
    }

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    /**
     * The cell item comes first, then its column and its row, in that order.
     */
    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItem, int column, int row);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItem, int column);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItem, int row);

    public abstract View onCreateCornerView();

    public abstract int getColumnHeaderItemViewType(int column);

    public abstract int getRowHeaderItemViewType(int row);

    /**
     * Takes the column only, so every row shares one view type per column.
     */
    public abstract int getCellItemViewType(int column);

    private class ColumnHeaderAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
        @Override
        public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateColumnHeaderViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AbstractViewHolder holder, int position) {
            // The position is the column index passed to the hook.
            onBindColumnHeaderViewHolder(holder, columnHeaderItems.get(position), position);
        }

        @Override
        public int getItemViewType(int position) {
            return getColumnHeaderItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return columnHeaderItems.size();
        }
    }

    private class RowHeaderAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
        @Override
        public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateRowHeaderViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AbstractViewHolder holder, int position) {
            // The position is the row index passed to the hook.
            onBindRowHeaderViewHolder(holder, rowHeaderItems.get(position), position);
        }

        @Override
        public int getItemViewType(int position) {
            return getRowHeaderItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return rowHeaderItems.size();
        }
    }

    /** One row: a horizontal list of that row's cells, aligned with the column headers. */
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CellRecyclerView rowView = new CellRecyclerView(parent.getContext());
            rowView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The table is handed to each row's layout manager, so setTableView must come first.
            rowView.setLayoutManager(new ColumnLayoutManager(parent.getContext(), tableView));
            return new RecyclerView.ViewHolder(rowView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CellRecyclerView rowView = (CellRecyclerView) holder.itemView;
            // A recycled row view gets a new CellAdapter for the row it now shows.
            rowView.setAdapter(new CellAdapter(position));
            // A row that comes into view starts where the column headers stand.
            ColumnLayoutManager rowLayout = (ColumnLayoutManager) rowView.getLayoutManager();
            // If the headers are scrolled so that column 3 is the first visible one, with its left
            // edge at -40, the row shows column 3 starting 40 px left of its own edge, matching
            // the header. Nothing is done when no header is visible.
            int first = tableView.getColumnHeaderLayoutManager().findFirstVisibleItemPosition();
            View firstHeader = tableView.getColumnHeaderLayoutManager().findViewByPosition(first);
            if (first != RecyclerView.NO_POSITION && firstHeader != null) {
                rowLayout.scrollToPositionWithOffset(first, firstHeader.getLeft());
            }
        }

        @Override
        public int getItemCount() {
            // One row per inner list.
            return cellItems.size();
        }
    }

    private class CellAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
        private final int row;

        CellAdapter(int row) {
            this.row = row;
        }

        @Override
        public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateCellViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AbstractViewHolder holder, int position) {
            // Reads the row captured when this adapter was created, and takes the column from the
            // position.
            onBindCellViewHolder(holder, cellItems.get(row).get(position), position, row);
        }

        @Override
        public int getItemViewType(int position) {
            return getCellItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return cellItems.get(row).size();
        }
    }
}
