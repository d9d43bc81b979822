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

}
