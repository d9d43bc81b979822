/*
 * Holds a table column header: a title, a sort button, top and bottom selection lines, and two
 * sort icons, all set up when the holder is built. The table adapter passed to the constructor is
 * kept as a final field. Binding writes the title, shows both selection lines only for the
 * selected column, and forces the container to the column width. The sort button gets its click
 * listener in the constructor, so a listener must be set up before the holder is built.
 */
package com.sollenex.android.stock.holder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.stock.view.tableview.TableAdapter;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.BaseViewHolder2;
import com.sollenex.android.stock.view.tableview.sort.SortState;
import com.sollenex.android.stock.view.tableview.uidata.ColumnHeaderData;

public class ColumnHeaderViewHolder extends BaseViewHolder2 {
    public final LinearLayout container;
    public final TextView titleText;
    public final ImageButton sortButton;
    public final Drawable ascDrawable;
    public final Drawable descDrawable;
    public final TableAdapter adapter;
    private final View bottomLine;
    private final View topLine;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * The child views must exist in the header layout under these ids, or the fields are null and
     * binding throws.
     */
    public ColumnHeaderViewHolder(View headerView, final TableAdapter adapter) {
        super(headerView);
        this.adapter = adapter;
        titleText = (TextView) headerView.findViewById(R.id.column_header_textView);
        container = (LinearLayout) headerView.findViewById(R.id.column_header_container);
        sortButton = (ImageButton) headerView.findViewById(R.id.column_header_sortButton);
        bottomLine = headerView.findViewById(R.id.header_bottom_line);
        topLine = headerView.findViewById(R.id.header_top_line);

        ascDrawable = ContextCompat.getDrawable(headerView.getContext(), R.drawable.btn_add);
        descDrawable = ContextCompat.getDrawable(headerView.getContext(), R.drawable.btn_add);

        sortButton.setOnClickListener(clickListener);
    }

    public void bindColumn(ColumnHeaderData columnData, int width, boolean selected) {
        // String.valueOf accepts any data type; for example, an Integer 5 shows as "5" and null
        // shows as "null".
        titleText.setText(String.valueOf(columnData.getData()));
        // Both lines follow the same flag; INVISIBLE keeps their space so the header height does
        // not change when the selection moves.
        bottomLine.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        topLine.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // The container width is set on its existing layout params; requestLayout makes the change
        // apply.
        container.getLayoutParams().width = width;
        titleText.requestLayout();
    }

    @Override
    public void onStateChanged(int scrollState) {
        DisplayUtils.getColorFromAttr(R.attr.attr_color_bg, container.getContext());
    }

    @Override
    public void onSortStateChanged(SortState state) {
    }
}
