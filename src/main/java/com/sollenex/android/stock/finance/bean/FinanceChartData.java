/*
 * Carries everything one finance chart section needs in a single object: axis labels, bar and line
 * series, series colors, legend names and icons, tab titles and formatted table cells. Each list
 * starts empty. Setters replace the list reference outright, and getters hand back the same live
 * list, so a caller's later changes to a list it set are seen by every reader.
 */
package com.sollenex.android.stock.finance.bean;

import android.text.SpannableString;

import com.sollenex.android.stock.finance.fragment.FinanceFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 财务章节的图表对象
 */
public class FinanceChartData {
    private List<String> xLabels = new ArrayList<>();
    /**
     * The outer list holds one entry per bar series and the inner list one value per period; the
     * balance sheet builds two series here.
     */
    private List<List<Float>> barValues = new ArrayList<>();
    /**
     * Same shape as the bar values; the balance sheet fills one series of five entries, with null
     * for missing periods.
     */
    private List<List<Float>> lineValues = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();

    private List<String> barTitles = new ArrayList<>();
    private List<String> lineTitles = new ArrayList<>();

    private List<String> indicatorNames = new ArrayList<>();
    private List<Integer> legendIcons = new ArrayList<>();

    private List<String> tabTitles = new ArrayList<>();

    /**
     * One inner list per table row, and one formatted cell per period column.
     */
    private List<List<SpannableString>> tableCells = new ArrayList<>();

    private List<FinanceFilter> filters = new ArrayList<>();


    public List<String> getTabTitles() {
        return tabTitles;
    }

    public void setTabTitles(List<String> tabTitles) {
        this.tabTitles = tabTitles;
    }

    public List<List<SpannableString>> getTableCells() {
        return tableCells;
    }

    public void setTableCells(List<List<SpannableString>> tableCells) {
        this.tableCells = tableCells;
    }

    public List<String> getIndicatorNames() {
        return indicatorNames;
    }

    public void setIndicatorNames(List<String> indicatorNames) {
        this.indicatorNames = indicatorNames;
    }

    public void setXLabels(List<String> xLabels) {
        this.xLabels = xLabels;
    }

    public void setBarValues(List<List<Float>> barValues) {
        this.barValues = barValues;
    }

    public List<List<Float>> getBarValues() {
        return barValues;
    }

    public void setLineValues(List<List<Float>> lineValues) {
        this.lineValues = lineValues;
    }

    public List<List<Float>> getLineValues() {
        return lineValues;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }


    public void setBarTitles(List<String> barTitles) {
        this.barTitles = barTitles;
    }

    public void setLineTitles(List<String> lineTitles) {
        this.lineTitles = lineTitles;
    }

    public void setLegendIcons(List<Integer> legendIcons) {
        this.legendIcons = legendIcons;
    }

    public List<Integer> getLegendIcons() {
        return legendIcons;
    }
}
