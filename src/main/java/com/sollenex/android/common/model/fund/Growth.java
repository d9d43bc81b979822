package com.sollenex.android.common.model.fund;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A fund's net value growth, as a figure and as chart lines. Fields keep the JSON names.
 */
public class Growth {

    public JsonObject[] fundNavGrowth;
    public GrowthLine[] growthLines;


    /**
     * A line of the growth chart: its name and the key of its values in each row.
     */
    public static class GrowthLine {

        public String lineName;
        public String lineKey;
    }
}
