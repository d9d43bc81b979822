/*
 * LinearLayout form of the paged month calendar, inflating the same layout as CalendarFragment and
 * driving a CalendarPager the same way. Nothing is shown until setDate builds the pager; page
 * changes update the header and arrows, arrow taps move one month, and date and background taps go
 * to the OnCalendarClickListener.
 */
package com.sollenex.android.common.widget.calendar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.ArrayList;

public class CalendarView extends LinearLayout implements View.OnClickListener {

    private Context context = null;
    private View calendarBg = null;//Calendar背景
    private ViewPager viewPager = null;//ViewPager
    private ImageView leftArrow = null;//左箭头
    private ImageView rightArrow = null;//右箭头
    private TextView timeText = null;//日历滑动的头部，用于显示年月
    private CalendarPager pager = null;//关联的CalendarPager
    private OnCalendarClickListener calendarListener;

    private int year;//当前真实年
    private int month;//当前真实月
    private int day;//当前真实日
    private ArrayList<Long> restDayList;

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The child views exist as soon as the view is constructed, but the pager stays empty
        // until setDate.
        initViews();
    }


    public CalendarView(Context context) {
        // Both shorter constructors funnel into the three-argument one.
        this(context, null);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        // Inflating with this as root adds the layout's views directly as children of this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_calendar, this);
        calendarBg = view.findViewById(R.id.calendar_bg);
        viewPager = (ViewPager) view.findViewById(R.id.vp_calendar);
        leftArrow = (ImageView) view.findViewById(R.id.iv_calendar_left);
        rightArrow = (ImageView) view.findViewById(R.id.iv_calendar_right);
        timeText = (TextView) view.findViewById(R.id.tv_calander_time);
    }

    /**
     * 设置日历数据
     */
    public void setDate(long latestDataDate, long selectDate, ArrayList<Long> restDayList) {
        this.restDayList = restDayList;
        if (selectDate == 0) {
            selectDate = latestDataDate;
        }

        String latestDateStr = CalendarUtils.formatDate(latestDataDate);
        year = Integer.parseInt(latestDateStr.split("-")[0]);
        month = Integer.parseInt(latestDateStr.split("-")[1]);
        day = Integer.parseInt(latestDateStr.split("-")[2]);
        String selectDateStr = CalendarUtils.formatDate(selectDate);
        // Each call builds a fresh CalendarPager, so calling setDate again resets the page
        // position and rest days.
        pager = new CalendarPager(getContext(), latestDateStr, selectDateStr, this.restDayList);
        // Listeners go on before the current item is set so that moving to the selected page
        // updates the header.
        setListeners();
        viewPager.setAdapter(pager);
        viewPager.setCurrentItem(pager.getCurrentSelect());
        // Page 0 on a pager already at page 0 raises no selection event, so the title is set
        // directly.
        if (pager.getCurrentSelect() == 0) {
            setTimeTitle(0);
        }
    }

    /**
     * 设置休市数据
     */
    public void setRestDay(ArrayList<Long> restDayList) {
        // Needs setDate first, since pager is created there; pages the adapter builds after this
        // call read the rebuilt map.
        this.restDayList = restDayList;
        pager.setRestDayList(restDayList);
        pager.notifyDataSetChanged();
    }

    private void setListeners() {
        pager.setLinistener(new CalendarPager.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String dateSelectedStr) {
                if (calendarListener != null) {
                    calendarListener.onDateClick(dateSelectedStr);
                }
            }
        });
        // setOnPageChangeListener replaces the single listener set earlier, so a repeated setDate
        // leaves only the newest.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setTimeTitle(position);
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        calendarBg.setOnClickListener(this);
    }

    private void setTimeTitle(int position) {
        // Page 12, the last, is latestDataDate's month; page 0 is twelve months earlier.
        int offset = position - pager.getTodayCurrent();
        int[] days = CalendarUtils.addMonths(year, month, offset);
        timeText.setText(days[0] + "年" + (days[1] < 10 ? ("0" + days[1]) : days[1]) + "月");
        leftArrow.setImageResource(R.drawable.arrow_left_blue_true);
        rightArrow.setImageResource(R.drawable.arrow_right_blue_true);

        // Grey left arrow on the oldest page, grey right arrow on the latest.
        if (position == 0) {
            leftArrow.setImageResource(R.drawable.arrow_left_gray_false);
        } else if (position == pager.getTodayCurrent()) {
            rightArrow.setImageResource(R.drawable.arrow_right_gray_false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_calendar_left:
                // ViewPager clamps the target, so an arrow tap at either end keeps the current
                // page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.iv_calendar_right:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.calendar_bg:
                if (calendarListener != null) {
                    calendarListener.onCalendarBgClick();
                }
                break;
            default:
                break;
        }
    }

    public void setCalendarFragmentLinistener(OnCalendarClickListener mCalendarListener) {
        this.calendarListener = mCalendarListener;
    }

    /**
     * 日期及背景被点击监听
     */
    public interface OnCalendarClickListener {
        void onDateClick(String dateSelectedStr);

        void onCalendarBgClick();
    }
}
