/*
 * Fragment hosting a paged month calendar: its arguments give the latest data date, an optional
 * selected date and rest days, which onActivityCreated turns into a CalendarPager of month grids.
 * Page changes update the year-month header and the arrow images, arrow taps step the pager one
 * month, and date and background taps go to the OnCalendarListener. setRestDay may be called
 * before initialisation and then retries until onActivityCreated has run.
 */
package com.sollenex.android.common.widget.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

public class CalendarFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These three are parsed from latestDataDate rather than the device clock; month runs from 1
     * to 12.
     */
    private int year;//当前真实年
    private int month;//当前真实月
    private int day;//当前真实日
    private long latestDataDate;
    private long selectDate;
    private ArrayList<Long> restDayList;
    private View calendarBg = null;//Calendar背景
    private ViewPager viewPager = null;//ViewPager
    private ImageView leftArrow = null;//左箭头
    private ImageView rightArrow = null;//右箭头
    private TextView timeText = null;//日历滑动的头部，用于显示年月
    private CalendarPager pager = null;//关联的CalendarPager
    private OnCalendarListener calendarListener;
    /**
     * Set at the end of onActivityCreated; setRestDay waits for it because pager is only built
     * there.
     */
    private Boolean initialized = false;

    /**
     * Dates are millisecond timestamps; a selectDate of 0 means the latest data date.
     */
    public static CalendarFragment newInstance(long latestDataDate, long selectDate, ArrayList<Long> restDayList) {
        CalendarFragment calendarFragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putLong("latest_data_date", latestDataDate);
        args.putLong("select_date", selectDate);
        args.putSerializable("rest_day", restDayList);
        calendarFragment.setArguments(args);
        return calendarFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_calendar, container, false);
        calendarBg = view.findViewById(R.id.calendar_bg);
        viewPager = (ViewPager) view.findViewById(R.id.vp_calendar);
        leftArrow = (ImageView) view.findViewById(R.id.iv_calendar_left);
        rightArrow = (ImageView) view.findViewById(R.id.iv_calendar_right);
        timeText = (TextView) view.findViewById(R.id.tv_calander_time);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        latestDataDate = getArguments().getLong("latest_data_date", 0);
        selectDate = getArguments().getLong("select_date", 0);
        // A missing rest-day entry yields null, which CalendarPager accepts.
        restDayList = (ArrayList<Long>) getArguments().getSerializable("rest_day");
        if (selectDate == 0) {
            selectDate = latestDataDate;
        }

        String latestDateStr = CalendarUtils.formatDate(latestDataDate);
        // formatDate gives yyyy-MM-dd, so the three parts are year, month and day.
        year = Integer.parseInt(latestDateStr.split("-")[0]);
        month = Integer.parseInt(latestDateStr.split("-")[1]);
        day = Integer.parseInt(latestDateStr.split("-")[2]);
        String selectDateStr = CalendarUtils.formatDate(selectDate);
        pager = new CalendarPager(getContext(), latestDateStr, selectDateStr, restDayList);
        // Listeners go on before the adapter and current item are set, so moving to the selected
        // page fires onPageSelected and fills the header.
        setListeners();
        viewPager.setAdapter(pager);
        viewPager.setCurrentItem(pager.getCurrentSelect());
        // Selecting page 0 on a pager already at page 0 raises no page-selected event, so the
        // header and arrows are set directly.
        if (pager.getCurrentSelect() == 0) {
            sendPageEvent(0);
        }
        initialized = true;
    }

    public void setRestDay(final ArrayList<Long> restDays) {
        if (initialized) {
            restDayList = restDays;
            pager.setRestDayList(restDayList);
            // PagerAdapter's default getItemPosition reports every page as unchanged, so this call
            // alone leaves already built pages showing the old rest days.
            pager.notifyDataSetChanged();
            // Re-attaching the adapter rebuilds the visible pages so they show the new rest days.
            int current = viewPager.getCurrentItem();
            viewPager.setAdapter(pager);
            // Restores the previous page without animation, since setAdapter puts the pager back
            // at page 0.
            viewPager.setCurrentItem(current, false);
        } else {
            //尚未初始化时稍后重试
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-enters setRestDay every 100 ms until initialized; the Handler binds to
                    // the calling thread's looper, so the first call must come from a thread that
                    // has one, normally the main thread.
                    setRestDay(restDays);
                }
            }, 100);
        }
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
        // addOnPageChangeListener adds to any listeners already on the pager rather than replacing
        // them.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                sendPageEvent(position);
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

    private void sendPageEvent(int position) {
        // Page getTodayCurrent() is the latest data month, so offset is 0 or negative: page 10 of
        // 13 gives -2, two months earlier.
        int offset = position - pager.getTodayCurrent();
        int[] days = CalendarUtils.addMonths(year, month, offset);
        // Months below 10 get a leading zero, so month 3 shows as 03.
        timeText.setText(days[0] + "年" + (days[1] < 10 ? ("0" + days[1]) : days[1]) + "月");
        leftArrow.setImageResource(R.drawable.arrow_left_blue_true);
        rightArrow.setImageResource(R.drawable.arrow_right_blue_true);

        // Both arrows start enabled; the oldest page greys the left one and the latest page the
        // right one.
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
                // ViewPager clamps the target into range, so tapping past either end stays on the
                // end page.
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

    public void setOnCalendarListener(OnCalendarListener mCalendarListener) {
        this.calendarListener = mCalendarListener;
    }

    /**
     * 点击日期的监听
     */
    public interface OnCalendarListener {
        void onDateClick(String dateSelectedStr);

        void onCalendarBgClick();
    }
}
