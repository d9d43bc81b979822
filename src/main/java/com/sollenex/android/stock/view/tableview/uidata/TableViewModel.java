package com.sollenex.android.stock.view.tableview.uidata;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

/**
 * What a finance table shows: the column titles (one per report period), one row of cell texts per
 * indicator and, per row, the legend icon drawn in the first column.
 */
public class TableViewModel {

    private final Context context;
    private List<String> rowTitles = new ArrayList<>();
    private List<List<SpannableString>> cellTexts = new ArrayList<>();
    private List<Integer> iconIds = new ArrayList<>();

    public TableViewModel(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getRowTitles() {
        return rowTitles;
    }

    public void setRowTitles(List<String> rowTitles) {
        this.rowTitles = rowTitles == null ? new ArrayList<String>() : rowTitles;
    }

    public List<List<SpannableString>> getCellTexts() {
        return cellTexts;
    }

    public void setCellTexts(List<List<SpannableString>> cellTexts) {
        this.cellTexts = cellTexts == null ? new ArrayList<List<SpannableString>>() : cellTexts;
    }

    public List<Integer> getIconIds() {
        return iconIds;
    }

    public void setIconIds(List<Integer> iconIds) {
        this.iconIds = iconIds == null ? new ArrayList<Integer>() : iconIds;
    }

    /**
     * The image of an image cell, whose data is a drawable id; the secondary form is the same
     * image dimmed to half.
     */
    public Drawable getDrawable(int drawableId, boolean secondary) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        if (secondary) {
            drawable.setAlpha(128);
        }
        return drawable;
    }
}
