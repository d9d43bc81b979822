package com.sollenex.android.stock.view.tableview;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.adapter.StockTableViewAdapter;
import com.sollenex.android.stock.view.tableview.uidata.Cell;
import com.sollenex.android.stock.view.tableview.uidata.ColumnHeader;
import com.sollenex.android.stock.view.tableview.uidata.RowHeader;
import com.sollenex.android.stock.view.tableview.uidata.TableViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CellTableViewTest {

    @Test
    public void stockTableShowsHeadersCellsAndImagesAlignedToTheHeaders() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.SNB_Theme);
        CellTableView table = new CellTableView(activity);
        activity.setContentView(table);
        StockTableViewAdapter adapter = new StockTableViewAdapter(activity, new TableViewModel(activity));
        adapter.setCellWidth(150);
        adapter.setShowLines(true);
        table.setAdapter(adapter);

        List<ColumnHeader> headers = new ArrayList<>();
        for (String title : Arrays.asList("Price", "Change", "Volume", "High", "Low", "Flag", "Flag2")) {
            headers.add(new ColumnHeader(title));
        }
        List<RowHeader> rows = Arrays.asList(new RowHeader("AAPL", R.drawable.btn_add), new RowHeader("MSFT", R.drawable.btn_add));
        List<List<Cell>> cells = new ArrayList<>();
        for (int r = 0; r < 2; r++) {
            List<Cell> row = new ArrayList<>();
            for (int c = 0; c < 5; c++) {
                row.add(new Cell("v" + r + c));
            }
            row.add(new Cell(R.drawable.btn_add));
            row.add(new Cell(R.drawable.btn_add));
            cells.add(row);
        }
        adapter.setAllItems(headers, rows, cells);
        layout(table);

        RecyclerView headerList = table.getColumnHeaderRecyclerView();
        assertEquals("Price", ((TextView) headerList.getChildAt(0).findViewById(R.id.column_header_textView)).getText().toString());
        assertEquals(2, table.getRowHeaderRecyclerView().getChildCount());
        assertEquals(2, table.getCellRecyclerView().getChildCount());
        RecyclerView firstRow = (RecyclerView) table.getCellRecyclerView().getChildAt(0);
        TextView firstCell = firstRow.getChildAt(0).findViewById(R.id.cell_data);
        assertEquals("v00", firstCell.getText().toString());
        // every cell takes its column header's width
        assertEquals(headerList.getChildAt(0).getWidth(), firstRow.getChildAt(0).getWidth());
        assertEquals(150, firstRow.getChildAt(0).getWidth());
        // the corner's lines follow showLines
        assertEquals(View.VISIBLE, table.findViewById(R.id.corner_left_line).getVisibility());

        // columns 5 and 6 are images, the second one dimmed
        firstRow.scrollToPosition(6);
        layout(table);
        View primary = firstRow.getLayoutManager().findViewByPosition(5);
        View secondary = firstRow.getLayoutManager().findViewByPosition(6);
        assertNotNull(((ImageView) primary.findViewById(R.id.cell_image)).getDrawable());
        assertEquals(128, ((ImageView) secondary.findViewById(R.id.cell_image)).getDrawable().getAlpha());
        assertTrue(table.getColumnHeaderLayoutManager().getCacheWidth(0) > 0);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
