/*
 * PagerAdapter for a fixed run of 13 months, each page a GridView of days backed by a
 * DateGridAdapter. The last page is the month of currentDate and each earlier page steps back one
 * month; the constructor works out which page holds the selected date. Rest days are grouped by
 * year-month in a map so each page receives only its own month's list.
 */
package com.sollenex.android.common.widget.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarPager extends PagerAdapter {
    private Context context;
    private String currentDate = "";//当前日期
    private String selectedDate = "";//选中日期，用于标记选中
    private ArrayList<Long> restDayList;
    /**
     * Keys are yyyy-MM, values the yyyy-MM-dd rest days of that month, both as produced by
     * formatDate.
     */
    private Map<String, List<String>> restYearMonthKeyMap = new HashMap<String, List<String>>();
    private OnDateSelectedListener linistener;
    private int pagerNum = 13;//表示横向可滑动多少月
    private int currentYear;//当前年
    private int currentMonth;//当前月
    private int offsetSelect = 0;//表示需要移动多少月

    public void setRestDayList(ArrayList<Long> restDayList) {
        this.restDayList = restDayList;
        // Cleared first because resetYearMonthMap only adds, so old days would otherwise stay.
        restYearMonthKeyMap.clear();
        resetYearMonthMap(restDayList);
    }

    public CalendarPager(Context context, String currentDate, String selDate, ArrayList<Long> restDayList) {
        this.context = context;
        this.currentDate = currentDate;
        this.selectedDate = selDate;
        this.restDayList = restDayList;
        resetYearMonthMap(restDayList);
        currentYear = Integer.parseInt(currentDate.split("-")[0]);
        currentMonth = Integer.parseInt(currentDate.split("-")[1]);
        // Months from the selected month forward to currentDate's month: current month 3 and a
        // selection in month 11 of the previous year give 12 + 3 - 11 = 4, four pages before the
        // last.
        offsetSelect = (currentYear - Integer.parseInt(selDate.split("-")[0])) * 12 + currentMonth - Integer.parseInt(selDate.split("-")[1]);
        //若当前月与选中月的间隔超过了pagerNum个月则直接停在当前月
        if (offsetSelect >= pagerNum) {
            offsetSelect = 0;
        }
    }

    private void resetYearMonthMap(ArrayList<Long> restDayList) {
        if (null != restDayList) {
            for (Long date : restDayList) {
                if (null != date) {
                    String day = CalendarUtils.formatDate(date);
                    String yearMonth = day.split("-")[0] + "-" + day.split("-")[1];
                    // A date listed twice appears twice in its month's list, which only repeats
                    // the match in DateGridAdapter.
                    if (restYearMonthKeyMap.containsKey(yearMonth)) {
                        restYearMonthKeyMap.get(yearMonth).add(day);
                    } else {
                        List<String> days = new ArrayList<String>();
                        days.add(day);
                        restYearMonthKeyMap.put(yearMonth, days);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return pagerNum;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == (View) arg1;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Position 12 maps to offset 0, currentDate's month, and position 0 to -12.
        int offset = position - getTodayCurrent();

        View view = View.inflate(context, R.layout.calendar_gridview, null);
        GridView gridView = (GridView) view.findViewById(R.id.gv_calendar);
        container.addView(view);

        int[] days = CalendarUtils.addMonths(currentYear, currentMonth, offset);
        StringBuilder sb = new StringBuilder();
        sb.append(days[0]).append("-");
        // Zero-pads the month so the key matches the yyyy-MM keys of restYearMonthKeyMap; a month
        // without rest days gets null.
        if (days[1] < 10) {
            sb.append("0");
        }
        sb.append(days[1]);
        DateGridAdapter dateGridAdapter = new DateGridAdapter(context, currentDate, selectedDate, restYearMonthKeyMap.get(sb.toString()), offset, linistener);
        gridView.setAdapter(dateGridAdapter);
        return view;
    }

    public int getCurrentSelect() {
        // With offsetSelect 4 this is 13 - 1 - 4 = 8.
        return pagerNum - 1 - offsetSelect;
    }

    public int getTodayCurrent() {
        return pagerNum - 1;
    }

    public void setLinistener(OnDateSelectedListener linistener) {
        this.linistener = linistener;
    }

    /**
     * 日期被点击监听
     */
    public interface OnDateSelectedListener {
        void onDateSelected(String dateSelectedStr);
    }

}
