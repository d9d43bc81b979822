/*
 * Adapts a TableViewModel's headers and cells to the AbstractTableAdapter table view and picks a
 * cell holder by column: columns 5 and 6 show images drawn by tableViewModel, and all others use a
 * text cell. Cell width and grid-line visibility are shared settings set through setCellWidth and
 * setShowLines and read at bind time, so they should be set before the table binds. The corner
 * view reads showLines only when it is created.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.stock.holder.CellViewHolder;
import com.sollenex.android.stock.holder.ColumnHeaderViewHolder;
import com.sollenex.android.stock.holder.ImageCellViewHolder;
import com.sollenex.android.stock.holder.RowHeaderViewHolder;
import com.sollenex.android.stock.holder.SecondaryImageCellViewHolder;
import com.sollenex.android.stock.view.tableview.adapter.AbstractTableAdapter;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.sollenex.android.stock.view.tableview.uidata.Cell;
import com.sollenex.android.stock.view.tableview.uidata.ColumnHeader;
import com.sollenex.android.stock.view.tableview.uidata.RowHeader;
import com.sollenex.android.stock.view.tableview.uidata.TableViewModel;

public class StockTableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {
    /**
     * Pixel width applied to every cell and column header; it stays 0 until setCellWidth is
     * called.
     */
    private int cellWidth;
    /**
     * Controls whether grid lines show in the row headers, column headers and corner.
     */
    private boolean showLines;
    private TableViewModel tableViewModel;
    private final LayoutInflater inflater;

    public StockTableViewAdapter(Context context, TableViewModel tableViewModel) {
        super(context);
        this.tableViewModel = tableViewModel;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                {
                    View view = inflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                    return new ImageCellViewHolder(view);
                }
            case 2:
                {
                    View view = inflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                    return new SecondaryImageCellViewHolder(view);
                }
            default:
                {
                    View view = inflater.inflate(R.layout.table_view_cell_layout, parent, false);
                    return new CellViewHolder(view);
                }
        }
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object cellItem, int column, int row) {
        // For image columns the cell data must be an Integer, which is unboxed and passed to
        // tableViewModel.getDrawable with false for type 1 and true for type 2; any other data
        // type fails the cast.
        Cell cell = (Cell) cellItem;
        switch (holder.getItemViewType()) {
            case 1:
                {
                    ImageCellViewHolder imageHolder = (ImageCellViewHolder) holder;
                    // The width is written into the layout params on every bind, so recycled
                    // holders take the current cellWidth.
                    imageHolder.container.getLayoutParams().width = cellWidth;
                    imageHolder.imageView.setImageDrawable(tableViewModel.getDrawable(((Integer) cell.getData()).intValue(), false));
                    break;
                }
            case 2:
                {
                    SecondaryImageCellViewHolder imageHolder = (SecondaryImageCellViewHolder) holder;
                    imageHolder.container.getLayoutParams().width = cellWidth;
                    imageHolder.imageView.setImageDrawable(tableViewModel.getDrawable(((Integer) cell.getData()).intValue(), true));
                    break;
                }
            default:
                ((CellViewHolder) holder).bindCell(cell, cellWidth);
                break;
        }
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.table_view_column_header_layout, parent, false);
        return new ColumnHeaderViewHolder(view, getTableView());
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItem, int column) {
        // Column headers get the same cellWidth as the cells below them, so header and body
        // columns line up.
        ColumnHeader columnHeader = (ColumnHeader) columnHeaderItem;
        ((ColumnHeaderViewHolder) holder).bindColumn(columnHeader, cellWidth, showLines);
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.table_view_row_header_layout, parent, false);
        return new RowHeaderViewHolder(view);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItem, int row) {
        RowHeader rowHeader = (RowHeader) rowHeaderItem;
        RowHeaderViewHolder rowHolder = (RowHeaderViewHolder) holder;
        // Each row header's background comes from its model item; hidden side lines use INVISIBLE,
        // so they keep their space and the layout does not shift.
        rowHolder.container.setBackgroundResource(rowHeader.getBackgroundResId());
        rowHolder.leftLine.setVisibility(showLines ? View.VISIBLE : View.INVISIBLE);
        rowHolder.rightLine.setVisibility(!showLines ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public View onCreateCornerView() {
        // Inflated without a parent, and the line visibility is fixed here, so calling
        // setShowLines later does not update this corner.
        View view = inflater.inflate(R.layout.table_view_corner_layout, null);
        view.findViewById(R.id.corner_left_line).setVisibility(showLines ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.corner_top_line).setVisibility(showLines ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.corner_right_line).setVisibility(showLines ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.corner_bottom_line).setVisibility(!showLines ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    /**
     * Takes effect only for holders bound after the call.
     */
    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setShowLines(boolean showLines) {
        this.showLines = showLines;
    }

    @Override
    public int getColumnHeaderItemViewType(int column) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int row) {
        return 0;
    }

    @Override
    public int getCellItemViewType(int column) {
        // Columns 5 and 6 show images instead of text
        switch (column) {
            // These values must match the cases in onCreateCellViewHolder and
            // onBindCellViewHolder: 1 is the image cell and 2 the secondary image cell.
            case 5:
                return 1;
            case 6:
                return 2;
            default:
                return 0;
        }
    }
}
