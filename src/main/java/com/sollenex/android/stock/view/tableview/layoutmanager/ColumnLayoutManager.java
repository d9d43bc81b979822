/*
 * Lays out one table row's cells horizontally and keeps each cell's width equal to its column
 * header's width. While measuring a cell it compares the width caches held by the cell and header
 * layout managers, widens whichever of cell or header is narrower, and records the result in both
 * caches. scrollHorizontallyBy stores the latest dx and, when this row drives scrolling, scrolls
 * the header row by the same amount. That dx then picks which edge column triggers fitWidthSize.
 * The row key for the caches is read on attach, so measuring needs onAttachedToWindow to have run
 * first.
 */
package com.sollenex.android.stock.view.tableview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollenex.android.stock.view.tableview.TableAdapter;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.CellRecyclerView;
import com.sollenex.android.stock.view.tableview.util.ViewWidthUtils;

public class ColumnLayoutManager extends LinearLayoutManager
{

    /**
     * Set in onAttachedToWindow and null before the row is attached.
     */
    private CellRecyclerView cellRecyclerView;

    private CellRecyclerView columnHeaderRecyclerView;

    private CellLayoutManager cellLayoutManager;

    private ColumnHeaderLayoutManager columnHeaderLayoutManager;



    /**
     * True from a header width change until an edge column is fitted or finishAdjusting is called;
     * read through isAdjusting.
     */
    private boolean adjusting;

    /**
     * Set when alignColumnWidths resizes a header and cleared at the end of every measureChild, so
     * it only lasts through the edge check of the same call.
     */
    private boolean widthChanged;


    /**
     * Position of this row's RecyclerView within the cell layout manager, used as the row key for
     * the cell width cache.
     */
    private int attachedPosition;


    /**
     * Latest horizontal scroll delta; its sign gives the scroll direction for edge fitting, and
     * zero disables edge fitting.
     */
    private int scrollDx = 0;


    /**
     * Current instance of TableView adapter.
     */
    private TableAdapter tableView;

    public ColumnLayoutManager(Context context,
            TableAdapter tableView)
    {
        super(context);

        // Set TableView adapter.
        this.tableView = tableView;

        // Get column header (RecyclerView) component from TableView.
        columnHeaderRecyclerView = this.tableView.getColumnHeaderRecyclerView();

        // Get column header (RecyclerView.LayoutManager) component from
        // TableView.
        columnHeaderLayoutManager = this.tableView.getColumnHeaderLayoutManager();

        // Get cell layout manager from TableView.
        cellLayoutManager = this.tableView.getCellLayoutManager();

        // Set LayoutManager orientation.
        setOrientation(HORIZONTAL);

        // Children are recycled when this row is detached, so their cell views return to the pool
        // for reuse.
        setRecycleChildrenOnDetach(true);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView)
    {
        super.onAttachedToWindow(recyclerView);

        // The cast requires each RecyclerView using this manager to be a CellRecyclerView, and it
        // must be stored before getAttachedPosition looks this view up.
        cellRecyclerView = (CellRecyclerView) recyclerView;

        attachedPosition = getAttachedPosition();
    }


    @Override
    public void measureChildWithMargins(View child, int widthUsed,
                                        int heightUsed)
    {
        super.measureChildWithMargins(child, widthUsed, heightUsed);

        // With a fixed width the default measurement stands and no column alignment happens.
        if (tableView.hasFixedWidth())
        {
            return;
        }

        measureChild(child, widthUsed, heightUsed);
    }

    @Override
    public void measureChild(View child, int widthUsed,
                             int heightUsed)
    {
        final int position = getPosition(child);
        int cellColumnWidth = cellLayoutManager.getCacheWidth(attachedPosition, position);
        int headerColumnWidth = columnHeaderLayoutManager.getCacheWidth(position);

        // A value of -1 means no width is cached yet; a mismatch with the header cache also forces
        // realignment.
        if (cellColumnWidth == -1 || cellColumnWidth != headerColumnWidth)
        {
            View header = columnHeaderLayoutManager.findViewByPosition(position);

            // The header for this column is not laid out, so the method returns before the edge
            // check and before widthChanged is reset.
            if (header == null)
            {
                return;
            }

            alignColumnWidths(child,
                              attachedPosition,
                              position,
                              cellColumnWidth,
                              headerColumnWidth,
                              header);

        }
        else
        {
            // The cached widths agree, so the view is only resized when its measurement has
            // drifted from the cache.
            if (child.getMeasuredWidth() != cellColumnWidth)
            {
                ViewWidthUtils.setWidth(child, cellColumnWidth);
            }
        }

        // Only the column at the leading edge of a scroll after a header resize is fitted; the
        // flag tells fitWidthSize whether dx was negative.
        if (isEdgeItem(position, attachedPosition))
        {
            if (scrollDx < 0)
            {
                cellLayoutManager.fitWidthSize(position, true);
            }
            else
            {
                cellLayoutManager.fitWidthSize(position, false);
            }

            adjusting = false;
        }

        widthChanged = false;
    }


    /**
     * Widens the narrower of cell and header to the wider one and caches it. For example, cell 120
     * and header 150 set the cell to 150, while cell 200 and header 150 set the header to 200 and
     * keep the cell at 200. An unknown width (-1) falls back to that view's measured width.
     */
    private void alignColumnWidths(View adjustView, int rowPosition,
            int columnPosition, int cellColumnWidth, int headerColumnWidth,
            View header)
    {
        if (cellColumnWidth == -1)
        {
            cellColumnWidth = adjustView.getMeasuredWidth();
        }

        if (headerColumnWidth == -1)
        {
            headerColumnWidth = header.getMeasuredWidth();
        }


        int newColumnWidth = cellColumnWidth;

        // A zero cell width leaves the header untouched.
        if (cellColumnWidth != 0)
        {
            if (headerColumnWidth > cellColumnWidth)
            {
                newColumnWidth = headerColumnWidth;
            }
            else if (cellColumnWidth > headerColumnWidth)
            {
                headerColumnWidth = cellColumnWidth;
            }

            // Only a real change to the header's laid-out width sets adjusting and widthChanged.
            if (headerColumnWidth != header.getWidth())
            {
                ViewWidthUtils.setWidth(header,
                                        headerColumnWidth);
                adjusting = true;
                widthChanged = true;
            }

            columnHeaderLayoutManager.setCacheWidth(columnPosition,
                                                    headerColumnWidth);
        }

        // The cell width is applied and cached even when it is zero.
        ViewWidthUtils.setWidth(adjustView, newColumnWidth);
        cellLayoutManager.setCacheWidth(rowPosition, columnPosition,
                                        newColumnWidth);
    }

    private boolean isEdgeItem(int columnPosition, int rowPosition) {
        // Holds only after a header resize in this measure pass, when this row is not driving
        // other rows' scroll and the cell layout manager wants the row fitted; a dx of 0 never
        // matches.
        if (widthChanged && !cellRecyclerView.isScrollOthers()
                && cellLayoutManager.shouldFitColumns(rowPosition)) {
            if (scrollDx > 0) {
                if (columnPosition == findLastVisibleItemPosition()) {
                    return true;
                }
            } else if (scrollDx < 0) {
                if (columnPosition == findFirstVisibleItemPosition()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {


        // The header follows with the same dx only while it is idle and this row drives the
        // others, so a header that is scrolling by itself is not pushed twice.
        if(columnHeaderRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            if (cellRecyclerView.isScrollOthers()) {
                columnHeaderRecyclerView.scrollBy(dx, 0);
            }
        }

        scrollDx = dx;

        setInitialPrefetchItemCount(2);

        // Returns the distance LinearLayoutManager actually scrolled, which can be less than dx at
        // either end.
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private int getAttachedPosition()
    {
        return cellLayoutManager.getPosition(cellRecyclerView);
    }

    public int getScrollDx() {
        return scrollDx;
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    /**
     * Lets callers clear the flag once they have handled the header resize.
     */
    public void finishAdjusting() {
        adjusting = false;
    }
}
