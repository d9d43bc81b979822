// Replacement for TabPageIndicator of the app's ViewPagerIndicator copy (the served fork lacks its text margin and background): a scrolling row of page-title tabs.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab a page of the bound ViewPager, titled with the adapter's page titles. A tap on a tab
 * shows its page; a tap on the tab already shown tells the reselected listener instead. The
 * selected tab is kept in view when the row is wider than the screen.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final CharSequence EMPTY_TITLE = "";

    /** Told when the tab of the page already shown is tapped again. */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private OnTabReselectedListener tabReselectedListener;
    private int selectedTabIndex;
    private int textHorizontalMargin;
    private int tabBackgroundRes;
    private Integer textBackgroundColor;
    private ColorStateList textColors;
    private Runnable tabSelector;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = (Integer) view.getTag();
            viewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && tabReselectedListener != null) {
                tabReselectedListener.onTabReselected(newSelected);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, 0, 0);
        textHorizontalMargin = a.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);
        tabBackgroundRes = a.getResourceId(R.styleable.TabPageIndicator_tab_background, 0);
        int textColorRes = a.getResourceId(R.styleable.TabPageIndicator_tab_text_color, 0);
        a.recycle();
        textColors = textColorRes != 0 ? getResources().getColorStateList(textColorRes) : new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{getResources().getColor(R.color.vpi_tab_text_selected), getResources().getColor(R.color.vpi_tab_text_normal)});
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    /** The colour behind each tab's text, also for tabs made later. */
    public void setTextBackgroundColor(int color) {
        textBackgroundColor = color;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setBackgroundColor(color);
        }
    }

    /** The left and right margin of each tab's text, in pixels, also for tabs made later. */
    public void setTextHorizontalMargin(int margin) {
        textHorizontalMargin = margin;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLayout.getChildAt(i).getLayoutParams();
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            tabLayout.getChildAt(i).setLayoutParams(lp);
        }
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Makes the tabs again from the adapter's pages and titles. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Only titles are used here; ViewPagerIndicator's TabPageIndicator also puts an icon
            // on each tab when the adapter is an IconPagerAdapter.
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? EMPTY_TITLE : title);
        }
        if (selectedTabIndex > count - 1) {
            selectedTabIndex = Math.max(count - 1, 0);
        }
        setCurrentItem(selectedTabIndex);
        requestLayout();
    }

    private void addTab(int index, CharSequence text) {
        // A plain TextView with a fixed 12dp side padding stands in for the library's TabView,
        // which takes its look from the vpiTabPageIndicatorStyle theme attribute and caps its
        // width during measuring.
        TextView tab = new TextView(getContext());
        tab.setTag(index);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(textColors);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        if (tabBackgroundRes != 0) {
            tab.setBackgroundResource(tabBackgroundRes);
        }
        if (textBackgroundColor != null) {
            tab.setBackgroundColor(textBackgroundColor);
        }
        tab.setFocusable(true);
        tab.setOnClickListener(tabClickListener);
        // Tabs keep their own width here; the library gives each tab weight 1 and fills the
        // viewport when the indicator's width is exact, so tabs that fit stretch across the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin = textHorizontalMargin;
        lp.rightMargin = textHorizontalMargin;
        tabLayout.addView(tab, lp);
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedTabIndex = item;
        viewPager.setCurrentItem(item);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (selected) {
                animateToTab(i);
            }
        }
    }

    /** Scrolls the row so that the tab stands in the middle, once it is laid out. */
    private void animateToTab(int position) {
        final View tab = tabLayout.getChildAt(position);
        if (tabSelector != null) {
            removeCallbacks(tabSelector);
        }
        tabSelector = new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                tabSelector = null;
            }
        };
        post(tabSelector);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The library also posts a pending tab scroll again in onAttachedToWindow; this stub has no
     * such override, so a scroll removed here is not redone when the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tabSelector != null) {
            removeCallbacks(tabSelector);
        }
    }
}
