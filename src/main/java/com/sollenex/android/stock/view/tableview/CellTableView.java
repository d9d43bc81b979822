package com.sollenex.android.stock.view.tableview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.stock.view.tableview.adapter.AbstractTableAdapter;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.CellRecyclerView;
import com.sollenex.android.stock.view.tableview.layoutmanager.CellLayoutManager;
import com.sollenex.android.stock.view.tableview.layoutmanager.ColumnHeaderLayoutManager;

/**
 * A table whose column headers stay on top and row headers on the left while the cells scroll
 * under them: the corner, the column header list, the row header list and the rows, filled by an
 * {@link AbstractTableAdapter}. The rows scroll sideways with the headers and up and down with
 * the row headers.
 */
public class CellTableView extends FrameLayout implements TableAdapter {
    private final CellRecyclerView columnHeaderRecyclerView;
    private final CellRecyclerView rowHeaderRecyclerView;
    private final CellRecyclerView cellRecyclerView;
    private final ColumnHeaderLayoutManager columnHeaderLayoutManager;
    private final CellLayoutManager cellLayoutManager;
    private final int rowHeaderWidth;
    private final int columnHeaderHeight;
    private View cornerView;

    public CellTableView(Context context) {
        this(context, null);
    }

    public CellTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeaderWidth = DisplayUtils.dipToPx(context, 100);
        columnHeaderHeight = DisplayUtils.dipToPx(context, 40);

        columnHeaderLayoutManager = new ColumnHeaderLayoutManager(context);
        columnHeaderRecyclerView = new CellRecyclerView(context);
        columnHeaderRecyclerView.setLayoutManager(columnHeaderLayoutManager);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, columnHeaderHeight);
        headerParams.leftMargin = rowHeaderWidth;
        addView(columnHeaderRecyclerView, headerParams);

        rowHeaderRecyclerView = new CellRecyclerView(context);
        rowHeaderRecyclerView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(context));
        LayoutParams rowHeaderParams = new LayoutParams(rowHeaderWidth, LayoutParams.MATCH_PARENT);
        rowHeaderParams.topMargin = columnHeaderHeight;
        addView(rowHeaderRecyclerView, rowHeaderParams);

        cellLayoutManager = new CellLayoutManager(context, this);
        cellRecyclerView = new CellRecyclerView(context);
        cellRecyclerView.setLayoutManager(cellLayoutManager);
        LayoutParams cellParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cellParams.leftMargin = rowHeaderWidth;
        cellParams.topMargin = columnHeaderHeight;
        addView(cellRecyclerView, cellParams);

        // The list the user scrolls moves its partner: rows with row headers, headers with rows.
        cellRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (cellRecyclerView.isScrollOthers()) {
                    rowHeaderRecyclerView.scrollBy(0, dy);
                }
            }
        });
        rowHeaderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (rowHeaderRecyclerView.isScrollOthers()) {
                    cellRecyclerView.scrollBy(0, dy);
                }
            }
        });
        columnHeaderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (columnHeaderRecyclerView.isScrollOthers()) {
                    for (int i = 0; i < cellLayoutManager.getChildCount(); i++) {
                        cellLayoutManager.getChildAt(i).scrollBy(dx, 0);
                    }
                }
            }
        });
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        adapter.setTableView(this);
        columnHeaderRecyclerView.setAdapter(adapter.getColumnHeaderAdapter());
        rowHeaderRecyclerView.setAdapter(adapter.getRowHeaderAdapter());
        cellRecyclerView.setAdapter(adapter.getCellRowAdapter());
        if (cornerView != null) {
            removeView(cornerView);
        }
        cornerView = adapter.onCreateCornerView();
        if (cornerView != null) {
            addView(cornerView, new LayoutParams(rowHeaderWidth, columnHeaderHeight, Gravity.TOP | Gravity.START));
        }
    }

    @Override
    public CellRecyclerView getColumnHeaderRecyclerView() {
        return columnHeaderRecyclerView;
    }

    @Override
    public CellRecyclerView getRowHeaderRecyclerView() {
        return rowHeaderRecyclerView;
    }

    @Override
    public CellRecyclerView getCellRecyclerView() {
        return cellRecyclerView;
    }

    @Override
    public ColumnHeaderLayoutManager getColumnHeaderLayoutManager() {
        return columnHeaderLayoutManager;
    }

    @Override
    public CellLayoutManager getCellLayoutManager() {
        return cellLayoutManager;
    }

    @Override
    public boolean hasFixedWidth() {
        // Cells always take their column header's width.
        return false;
    }
}
