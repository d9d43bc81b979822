/*
 * Shows each OperationHistory as one TextView row holding its symbol, and marks one position as
 * selected. setSelectedPosition only stores the index, so the new selection shows once the list
 * rebinds its rows.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.OperationHistory;

/**
 * A branch's past operations, one stock a row; the row whose stock the chart shows is selected.
 */
public class OperationHistoryAdapter extends BaseGroupAdapter<OperationHistory> {

    /**
     * Starts at 0, so the first row is selected. An index outside the rows selects none.
     */
    private int selectedPosition = 0;

    public OperationHistoryAdapter(Context context) {
        super(context);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_operation_history, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getSymbol());
        // This is set on every bind, false included, so a recycled row that was selected before is
        // cleared.
        convertView.setSelected(position == selectedPosition);
        return convertView;
    }
}
