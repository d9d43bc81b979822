package com.sollenex.android.stockchart.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chart periods and the one selected. "1d" and "5d" are intraday (time-sharing) charts,
 * "day" to "year" K-lines and "1m" to "120m" minute K-lines, which sit under one "more" tab. The
 * small chart's tabs end at the month K-line; the full-screen chart's add the quarter and year.
 */
public class MinuteMenuData {

    public static final List<String> TIME_SHARING = Arrays.asList("1d", "5d");
    public static final List<String> KLINE = Arrays.asList("day", "week", "month", "quarter", "year");
    public static final List<String> MINUTE = Arrays.asList("1m", "5m", "15m", "30m", "60m", "120m");

    /** Menu label to period; the labels in menu order. */
    public final Map<String, String> periodMap = new HashMap<>();
    /** The same map, as the full-screen chart's tabs read it. */
    public final Map<String, String> tabPeriodMap = periodMap;
    private final List<String> labels = new ArrayList<>();
    private final Map<String, String> minuteLabels = new LinkedHashMap<>();
    private final boolean small;
    private String period = "1d";
    private int type = -1;

    public MinuteMenuData(boolean small) {
        this.small = small;
        buildLabels();
    }

    private void buildLabels() {
        labels.clear();
        periodMap.clear();
        add("分时", "1d");
        add("五日", "5d");
        add("日K", "day");
        add("周K", "week");
        add("月K", "month");
        if (!small) {
            add("季K", "quarter");
            add("年K", "year");
        }
        add("分钟", "more");
        for (String minute : MINUTE) {
            minuteLabels.put(minute.replace("m", "分"), minute);
        }
    }

    private void add(String label, String period) {
        labels.add(label);
        periodMap.put(label, period);
    }

    /** The stock type the menu is for; its period stays unless the type offers no intraday chart. */
    public void updateType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setStockType(int type) {
        updateType(type);
    }

    public List<String> getTabNames() {
        return labels;
    }

    /** The labels of the minute periods under the "more" tab. */
    public List<String> getMoreTabNames() {
        return new ArrayList<>(minuteLabels.keySet());
    }

    /** The period of a tab or minute label, null for an unknown one. */
    public String getPeriodByName(String name) {
        String period = periodMap.get(name);
        return period != null ? period : minuteLabels.get(name);
    }

    /** The label of a period, null for an unknown one. */
    public String getNameByPeriod(String period) {
        for (Map.Entry<String, String> entry : minuteLabels.entrySet()) {
            if (entry.getValue().equals(period)) {
                return entry.getKey();
            }
        }
        for (Map.Entry<String, String> entry : periodMap.entrySet()) {
            if (entry.getValue().equals(period)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void setPeriod(String period) {
        if (period != null && !period.isEmpty()) {
            this.period = period;
        }
    }

    public String getPeriod() {
        return period;
    }

    public String getCurrentPeriod() {
        return period;
    }

    public boolean isTimeSharingPeriod(String p) {
        return TIME_SHARING.contains(p);
    }

    public boolean isMinutePeriod(String p) {
        return MINUTE.contains(p);
    }

    public boolean isKlinePeriod(String p) {
        return KLINE.contains(p) || MINUTE.contains(p);
    }

    /** Whether the period sits under the "more" tab. */
    public boolean isMorePeriod(String p) {
        return isMinutePeriod(p);
    }

    public boolean isMorePeriod() {
        return isMorePeriod(period);
    }

    public boolean isMoreSelected() {
        return isMorePeriod(period);
    }

    public boolean isTimeSharing() {
        return isTimeSharingPeriod(period);
    }

    public boolean isMultiDay() {
        return "5d".equals(period);
    }

    public boolean isKline() {
        return isKlinePeriod(period);
    }

    public boolean isMinuteKline() {
        return isMinutePeriod(period);
    }

    /** Intraday charts: the one-day and five-day time-sharing. */
    public boolean isIntradayPeriod() {
        return isTimeSharing();
    }

    /** Minute K-lines are never adjusted, so they offer no before/normal/after choice. */
    public boolean isKlineTypeHidden() {
        return isMinuteKline();
    }
}
