package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A stock's radar chart: five axes, each with a title, unit, the industry's maximum, minimum and
 * average and the stock's own value, plus the two indicators it is labelled with. Values may be
 * null.
 */
public class RadarBean {

    public List<String> titles;
    public List<String> units;
    public List<Double> max;
    public List<Double> min;
    public List<Double> avg;
    public List<Double> item;
    public List<String> indicators;

    public RadarBean() {
    }

    /**
     * indicators label the two series (the stock, the industry average); titles and units name the
     * axes; min, max, avg and item hold one value an axis.
     */
    public RadarBean(List<String> indicators, List<String> titles, List<String> units, List<Double> min,
                     List<Double> max, List<Double> avg, List<Double> item) {
        this.indicators = indicators;
        this.titles = titles;
        this.units = units;
        this.min = min;
        this.max = max;
        this.avg = avg;
        this.item = item;
    }
}
