package com.sollenex.android.stock.finance.bean;

import android.text.SpannableString;

import java.util.List;

/**
 * What a finance chart draws: bars, legend, table cells, tabs and indicator names.
 */
public class FinanceChartBean {

    private List<List<Float>> barValues;
    private List<Integer> legendIcons;
    private List<List<SpannableString>> tableCells;
    private List<String> tabTitles;
    private List<String> indicatorNames;

    public List<List<Float>> getBarValues() {
        return barValues;
    }

    public void setBarValues(List<List<Float>> barValues) {
        this.barValues = barValues;
    }

    public List<Integer> getLegendIcons() {
        return legendIcons;
    }

    public void setLegendIcons(List<Integer> legendIcons) {
        this.legendIcons = legendIcons;
    }

    public List<List<SpannableString>> getTableCells() {
        return tableCells;
    }

    public void setTableCells(List<List<SpannableString>> tableCells) {
        this.tableCells = tableCells;
    }

    public List<String> getTabTitles() {
        return tabTitles;
    }

    public void setTabTitles(List<String> tabTitles) {
        this.tabTitles = tabTitles;
    }

    public List<String> getIndicatorNames() {
        return indicatorNames;
    }

    public void setIndicatorNames(List<String> indicatorNames) {
        this.indicatorNames = indicatorNames;
    }

}
