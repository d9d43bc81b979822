/*
 * Shows a popup with a vertical list of strings, one row per entry of items, and colours the row
 * equal to selectedValue differently from the rest. The constructor stores the array, the selected
 * value and the click listener, then builds the list, and the inner adapter reads those fields on
 * every bind. All rows share one click listener, which receives the tapped row view rather than a
 * position.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.widget.PopupWindowWithMask;

public class AppliedStatusPopup extends PopupWindowWithMask{

    /**
     * Backing array for the rows; null gives an empty list instead of an error.
     */
    private String [] items;
    private String selectedValue;
    private View.OnClickListener clickListener;
    private RecyclerView recyclerView;


    public AppliedStatusPopup(Context context, String[] items, String selectedValue, View.OnClickListener clickListener) {
        super(context);
        this.items = items;
        this.clickListener = clickListener;
        this.selectedValue = selectedValue;
        // setupList attaches the adapter, so the fields the adapter reads are assigned first.
        setupList();
    }

    private void setupList() {
        recyclerView = new RecyclerView(this.context);
        recyclerView.setBackground(DisplayUtils.getAttrDrawable(R.attr.attr_bubble_round, this.context));
        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is fixed at 248dp converted to pixels, while the width wraps the content.
        setHeight((int)DisplayUtils.dp2px(248));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        DividerItemDecoration divider = createDivider();
        recyclerView.addItemDecoration(divider);
        // Only a 6dp top inset; the sides and bottom stay flush.
        recyclerView.setPadding(0, (int)DisplayUtils.dp2px(6), 0, 0);
        recyclerView.setAdapter(new StatusAdapter());
    }

    /**
     * Builds a 1-pixel line in the toolbar line colour, inset 20dp on both left and right so
     * dividers stop short of the popup edges.
     */
    private DividerItemDecoration createDivider() {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setIntrinsicHeight(1);
        drawable.getPaint().setColor(DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, context));
        int inset = (int)DisplayUtils.dp2px(20);
        InsetDrawable insetDrawable = new InsetDrawable(drawable, inset, 0, inset, 0);

        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(insetDrawable);
        return divider;
    }

    private class StatusAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((StatusAdapter.StatusHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public StatusHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.kcb_applied_status_item, parent, false);
            return new StatusHolder(view);
        }

        public void bindItem(@NonNull StatusAdapter.StatusHolder holder, int position) {
            // Binds only when the inflated row is a TextView and the position is inside the array;
            // otherwise the recycled view keeps whatever it showed before.
            if (holder.itemView instanceof TextView
                    && items != null
                    && position < items.length) {
                String item = items[position];
                TextView textView = (TextView) holder.itemView;
                textView.setText(item);
                // The same listener goes on every row, so it can tell rows apart only through the
                // clicked view, for example its text.
                textView.setOnClickListener(clickListener);
                // Exact, case-sensitive match: with items {"All", "Passed"} and selectedValue
                // "Passed", only row 1 gets the highlight colour, and every other row is reset to
                // the normal colour because rows are recycled.
                if (item.equals(selectedValue)) {
                    textView.setTextColor(context.getResources().getColor(R.color.blu_level3));
                } else {
                    textView.setTextColor(DisplayUtils.getAttrColor(R.attr.attr_text_level1_color, context));
                }

            }
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.length;
        }

        class StatusHolder extends RecyclerView.ViewHolder{

            public StatusHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
