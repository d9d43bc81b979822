package com.sollenex.chart.formatter;

/**
 * Turns an axis value into the text drawn beside the axis.
 */
public interface AxisValueFormatter {

    String format(float value);
}
