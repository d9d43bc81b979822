/*
 * Fills a 6-by-7 grid for one month, found as an offset from nowDateStr's month, with columns
 * starting on Sunday. Each cell builds its yyyy-MM-dd string; days inside the month are enabled
 * unless they fall after nowDateStr, on a weekend or on a rest day, and an enabled day passes its
 * string to the listener when tapped. The selected date is styled last, on top of everything else.
 */
package com.sollenex.android.common.widget.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;

import java.util.List;

public class DateGridAdapter extends BaseAdapter {
    private int year;//当前真实年
    private int month;//当前真实月
    private int day;//当前真实日
    private Context context;
    private CalendarPager.OnDateSelectedListener listener;
    private List<String> restDates = null;

    private String currentDate = "";//当前日期
    private String selectedDate = "";//被选中的日期，用于点击选中效果

    /**
     * Year and month shown by this grid, from addMonths applied to nowDateStr's month.
     */
    private int firstDayYear;//第一号的年
    private int firstDayMonth;//第一号所对应的月
    /**
     * 0 for Sunday to 6 for Saturday, which is also the grid column of day 1.
     */
    private int firstWeekday;//第一号对应的星期
    private boolean isLeapYear;//是否闰年
    private int daysInMonth;//月中的天数
    private int daysInPrevMonth;//前一月中的天数


    public DateGridAdapter(Context context, String nowDateStr, String selectedDate, List<String> restDates, int offset, CalendarPager.OnDateSelectedListener linistener) {
        this.context = context;
        this.currentDate = nowDateStr;
        this.selectedDate = selectedDate;
        this.restDates = restDates;
        this.listener = linistener;
        year = Integer.parseInt(nowDateStr.split("-")[0]);
        month = Integer.parseInt(nowDateStr.split("-")[1]);
        day = Integer.parseInt(nowDateStr.split("-")[2]);

        //获取月初
        int[] days = CalendarUtils.addMonths(year, month, offset);
        firstDayYear = days[0];
        firstDayMonth = days[1];

        //获取第一号对应的星期
        firstWeekday = CalendarUtils.getFirstWeekday(firstDayYear, firstDayMonth);

        //是否闰年
        isLeapYear = CalendarUtils.isLeapYear(firstDayYear);

        // 获取当前月份有多少天
        daysInMonth = CalendarUtils.getDaysInMonth(isLeapYear, firstDayMonth);

        // 获取前一个月有多少天
        daysInPrevMonth = CalendarUtils.getDaysInMonth(isLeapYear, firstDayMonth - 1);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cell position to day of month: with firstWeekday 3, positions 3, 4 and 5 hold days 1, 2
        // and 3, while positions 0 to 2 give 0 or less.
        final int date = position - firstWeekday + 1;
        ViewHolder holder = null;
        int yearM = this.firstDayYear;
        int monthM = this.firstDayMonth;

        if (convertView != null) {
            // Recycled views carry their ViewHolder as the tag, set when first inflated.
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_gridview_item, parent, false);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_calander_text);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_grid_item_bg);
            convertView.setTag(holder);
        }

        // Column 0 is Sunday and column 6 Saturday.
        final int week = position % 7;

        // Built for every cell; outside the month it names no real day, so it can match neither a
        // rest day nor the selection.
        final StringBuilder sb = new StringBuilder();
        sb.append(yearM).append("-");
        if (monthM < 10) {
            sb.append("0");
        }
        sb.append(monthM).append("-");
        if (date < 10) {
            sb.append("0");
        }
        sb.append(date);

        //只处理本月内的有效日期
        if (position >= firstWeekday && daysInMonth + firstWeekday >= position + 1) {
            // Reached only for days 1 to daysInMonth: with firstWeekday 3 and 30 days, positions 3
            // to 32.
            holder.dateText.setText(date + "");
            // Checks run in order, after nowDateStr (a later month, or a later day of the same
            // month), then a weekend column, then a rest day, and the first that matches settles
            // it.
            Boolean disable = false;
            //如果大于本月，大于今天则不可点
            if (yearM > year || (yearM == year && monthM > month) || (yearM == year && monthM == month && date > day)) {
                disable = true;
            }
            //如果是周六日则不可点
            if (!disable && (week == 0 || week == 6)) {
                disable = true;
            }
            //如果是休市日则不可点
            if (!disable && restDates != null && restDates.size() > 0) {
                for (String restDate : restDates) {
                    // Rest dates come from formatDate as yyyy-MM-dd, the same form as sb.
                    if (sb.toString().equals(restDate)) {
                        disable = true;
                        break;
                    }
                }
            }
            if (disable) {
                holder.dateText.setTextColor(DisplayUtils.getColorFromAttr(R.attr.attr_blk_level4, context));
                // Disabled cells lose the selector background and stop taking clicks.
                holder.dateText.setBackgroundResource(R.color.transparent);
                holder.dateText.setEnabled(false);
            } else {
                holder.dateText.setTextColor(DisplayUtils.getColorFromAttr(R.attr.attr_blk_level1, context));
                //点击效果
                holder.dateText.setBackgroundResource(R.drawable.calendar_item_selector);
                holder.dateText.setEnabled(true);

                // The listener captures this cell's own sb, so a recycled view gets a fresh
                // listener carrying its new date.
                holder.dateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDateSelected(sb.toString());
                        }
                    }
                });
            }
        }
        // Checked after the other styling, so the selected day keeps its circle and white text
        // even when disabled.
        if (sb.toString().equals(selectedDate)) {
            holder.dateText.setBackgroundResource(R.drawable.calendar_selected_circle);
            holder.dateText.setTextColor(0xffffffff);
        }
        return convertView;
    }

    class ViewHolder {
        TextView dateText;
        RelativeLayout background;
    }

    @Override
    public int getCount() {
        // Six rows of seven: a 31-day month starting on Saturday ends at position 36, within 42
        // cells.
        return 42;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
