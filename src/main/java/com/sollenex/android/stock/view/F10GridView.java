/*
 * Holds a copy of HSF10Industry or HSF10Concept items with their classification name, and builds
 * rows of two equal cells from them only when notifyDataChanged runs; setData alone changes
 * nothing on screen. Each cell shows the name and the change percent coloured by its sign, and a
 * click starts F10NewIndustryListActivity with the item's code, name and the classification as
 * extras. An odd count gets an empty spacer so the last cell keeps half the width.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.stock.F10NewIndustryListActivity;
import com.sollenex.android.stock.model.HSF10Concept;
import com.sollenex.android.stock.model.HSF10Industry;
import com.sollenex.color.StockColorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The industries or concepts of a stock, two a row, each with its change; a cell opens the
 * plate's stocks.
 */
public class F10GridView extends LinearLayout {

    private static final int COLUMNS = 2;
    /**
     * A copy, so later changes to the caller's list do not reach the grid until setData is called
     * again.
     */
    private final List<Object> items = new ArrayList<>();
    private String className;

    public F10GridView(Context context) {
        this(context, null);
    }

    public F10GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** HSF10Industry or HSF10Concept items, and the classification they belong to. */
    public void setData(List<?> items, String className) {
        this.items.clear();
        // items must not be null, as addAll throws NullPointerException on it.
        this.items.addAll(items);
        this.className = className;
    }

    public void notifyDataChanged() {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // Every even index starts a new 44 dp row; e.g. five items give rows of 2, 2 and 1.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(44)));
            }
            row.addView(cell(items.get(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (row != null) {
            // Starts at the count in the last row: for five items i starts at 1 and adds one
            // spacer, for four it starts at 0 and the i > 0 test adds none.
            for (int i = items.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
                row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    private View cell(Object item) {
        // Final so the click listener can capture them.
        final String code;
        final String name;
        double percent;
        // Anything that is not an HSF10Industry is cast to HSF10Concept, so any other type throws
        // ClassCastException.
        if (item instanceof HSF10Industry) {
            HSF10Industry industry = (HSF10Industry) item;
            code = industry.getIndustryCode();
            name = industry.getIndustrytName();
            percent = industry.getIndustryPercent();
        } else {
            HSF10Concept concept = (HSF10Concept) item;
            code = concept.getConceptCode();
            name = concept.getConceptName();
            percent = concept.getConceptPercent();
        }
        LinearLayout cell = new LinearLayout(getContext());
        cell.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) DisplayUtils.dp2px(12);
        cell.setPadding(padding, 0, padding, 0);
        TextView nameView = new TextView(getContext());
        nameView.setText(name);
        nameView.setSingleLine(true);
        // Weight 1 lets a long name shrink and stay on one line while the percent keeps its
        // natural width.
        cell.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView percentView = new TextView(getContext());
        percentView.setText(NumberFormatUtil.formatPercent(percent, 2));
        percentView.setTextColor(StockColorHelper.getInstance().getColor(percent));
        cell.addView(percentView);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10NewIndustryListActivity.class);
                intent.putExtra("extra_ind_code", code);
                intent.putExtra("extra_ind_name", name);
                // className is read when the cell is clicked, so a later setData without a rebuild
                // changes what the existing cells send.
                intent.putExtra("extra_ind_class", className);
                getContext().startActivity(intent);
            }
        });
        return cell;
    }
}
