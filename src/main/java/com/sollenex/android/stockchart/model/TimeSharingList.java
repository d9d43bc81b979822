package com.sollenex.android.stockchart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of an intraday chart with the previous close they are drawn against.
 */
public class TimeSharingList {

    public Double lastClose;
    public ArrayList<TimeSharing> items;

}
