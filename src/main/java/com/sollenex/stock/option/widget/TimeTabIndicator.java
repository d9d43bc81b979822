/*
 * A row of text tabs that scrolls sideways, built from a list of titles, with one selected tab
 * kept centred in view. setTitles sizes every tab from the screen width and rebuilds the row.
 * selectTab marks the chosen tab, posts a centring scroll and can notify the OnTabClickListener;
 * taps go through one shared click handler into the same path. selectedIndex and currentItem carry
 * the selection across rebuilds, and layout passes re-apply it. Titles must be set before
 * setTabCountInOneScreen, which throws otherwise.
 */
package com.sollenex.stock.option.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.R;

import java.util.ArrayList;

public class TimeTabIndicator extends HorizontalScrollView {
    /** Title text used when a title is null. */
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * The selected flag is true when the index equals the item that was current before this call,
     * so a repeat tap on the current tab gives true.
     */
    public interface OnTabClickListener {
        public void onTabClick(TimeTabIndicator indicator, String tab, int index, boolean selected);
    }

    /**
     * The pending centring scroll, or null once it has run. It is kept so that a newer request or
     * a detach can remove it and an attach can post it again.
     */
    private Runnable scrollRunnable;
    private final LinearLayout tabContainer;
    /**
     * The last index passed to selectTab. rebuildTabs lowers it to the last tab when the title
     * list shrinks.
     */
    private int selectedIndex;
    private OnTabClickListener tabClickListener;

    /**
     * This only gates taps; a direct call to selectTab still selects.
     */
    private boolean selectEnabled = true;
    /**
     * The width given to every new tab in addTab. setTabCountInOneScreen replaces it with a share
     * of the screen width.
     */
    private int tabWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private ArrayList<String> titles;
    private int tabBackgroundRes = 0;
    private int tabTextColorRes = 0;
    /**
     * Stays -1 until the first selection, which keeps onLayout from selecting anything before
     * then.
     */
    private int currentItem = -1;
    /**
     * Taps are dropped while selection is disabled. The listener is told before selectTab runs, so
     * its flag compares the tapped index with the previous current item: tapping tab 2 while 2 is
     * current gives true, tapping tab 3 from 2 gives false.
     */
    private final OnClickListener tabClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!selectEnabled) {
                return;
            }
            int index = ((TabView) v).getIndex();
            if (tabClickListener != null) {
                tabClickListener.onTabClick(TimeTabIndicator.this, titles.get(index), index, currentItem == index);
            }

            // Passes false so the listener, already told above, is not called a second time.
            selectTab(index, false);

            currentItem = index;

        }
    };

    private int notifyIndex = -1;

    private int textHorizontalMargin;

    public TimeTabIndicator(Context context) {
        this(context, null);
    }

    public TimeTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, 0, 0);
        textHorizontalMargin = typedArray.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);

        tabContainer = new LinearLayout(context);
        tabBackgroundRes = typedArray.getResourceId(R.styleable.TabPageIndicator_tab_background, 0);
        tabTextColorRes = typedArray.getResourceId(R.styleable.TabPageIndicator_tab_text_color, 0);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        typedArray.recycle();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width, the content is stretched to fill the viewport, so a row narrower
        // than the view still spans it.
        final boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        // The width is read before and after measuring, so only a real change in an exact width
        // re-selects below.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            selectTab(selectedIndex, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout re-selects the current item, which re-posts the centring scroll, so a
        // rebuilt or resized row returns centred on it.
        if (currentItem != -1) {
            selectTab(currentItem, false);
        }
    }

    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        final View tab = tabView;
        // Cancels an earlier request so only the latest scroll runs.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Puts the tab's centre at the view's centre. For example, a view 1080 wide and a
                // tab at left 900, 270 wide give 900 - (1080 - 270) / 2 = 495.
                final int scrollLeft = (tab.getLeft() - (getWidth() - tab.getWidth()) / 2);
                smoothScrollTo(scrollLeft, 0);
                scrollRunnable = null;
            }
        };
        // Posted rather than run now, so it reads the tab positions after any pending layout.
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll still pending here was removed at detach, so it is posted again.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    private void addTab(int index, CharSequence text) {
        TabView tabView = new TabView(getContext(), index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickHandler);
        tabView.setTitleText(text);

        // addView gives the tab default layout params, which are then read back and overwritten
        // with tabWidth and full height.
        tabContainer.addView(tabView);

        ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
        layoutParams.width = tabWidth;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        tabView.setLayoutParams(layoutParams);
    }

    /**
     * A null list leaves the existing tabs in place. A non-null list sizes each tab to an equal
     * share of the screen, because the count passed is the list size: 4 titles on a 1080-pixel
     * screen give 270 each. An empty list throws from setTabCountInOneScreen.
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
        if (this.titles != null) {
            setTabCountInOneScreen(this.titles.size());
            rebuildTabs();
        }
    }

    public void rebuildTabs() {
        tabContainer.removeAllViews();
        // Null or empty titles leave an empty row.
        if (titles == null || titles.size() == 0) {
            return;
        }
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            CharSequence tabTitle = titles.get(i);
            // A null title becomes an empty label, so its tab still takes a slot.
            if (tabTitle == null) {
                tabTitle = EMPTY_TITLE;
            }
            addTab(i, tabTitle);
        }
        // Keeps the index inside the new row: with selectedIndex 5 and 3 titles it becomes 2.
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        // The layout this requests re-applies the current item through onLayout.
        requestLayout();
    }

    /**
     * When isFinish is true the listener is called, which needs selectedIndex to be inside titles.
     * scrollToTab is only reached for an index that has a tab, so an out-of-range index just
     * clears every tab's selection.
     */
    public void selectTab(int selectedIndex, boolean isFinish) {
        this.selectedIndex = selectedIndex;
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == selectedIndex);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(selectedIndex);
            }
        }
        if (isFinish && tabClickListener != null) {
            tabClickListener.onTabClick(TimeTabIndicator.this, titles.get(selectedIndex), selectedIndex, currentItem == selectedIndex);
        }
        // This is set after the listener call so that the listener's flag reflects the previous
        // item.
        currentItem = selectedIndex;

    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setTabWidth(int width) {
        this.tabWidth = width;
        rebuildTabs();
    }

    /**
     * tabCount must be positive, because it is used as a divisor. With more titles than tabCount,
     * each tab is screenWidth / tabCount and the rest scroll: 1080 / 5 = 216 for 8 titles. With
     * fewer titles, they share the whole width: 3 titles give 360. Division drops any remainder.
     */
    public void setTabCountInOneScreen(int tabCount) {
        if (titles == null || titles.size() == 0) {
            throw new RuntimeException("must set count after set titles");
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int screenWidth;
        // Display.getSize exists from API 13; older devices use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
        } else {
            screenWidth = display.getWidth();
        }

        if (titles.size() >= tabCount) {
            setTabWidth(screenWidth / tabCount);
        } else {
            setTabWidth(screenWidth / titles.size());
        }
    }

    public void setSelectEnable(boolean enable) {
        this.selectEnabled = enable;
    }

    /**
     * One tab, made from an inflated layout with a title and a notify view. Its index is fixed at
     * creation, so rebuildTabs replaces tabs rather than renumbering them.
     */
    private class TabView extends FrameLayout {
        private int index;
        private TextView titleView;
        private View notifyView;

        public TabView(Context context, int index) {
            super(context);
            this.index = index;
            LayoutInflater.from(context).inflate(R.layout.vpi_item_simple_tab_indicator, this, true);
            titleView = (TextView) findViewById(R.id.text);
            notifyView = findViewById(R.id.notify);

            // A resource id of 0 means the attribute was not set, so the layout's own background
            // and colour stay.
            if (tabBackgroundRes != 0) {
                titleView.setBackgroundResource(tabBackgroundRes);
            }
            if (tabTextColorRes != 0) {
                titleView.setTextColor(context.getResources().getColor(tabTextColorRes));
            }

            // notifyIndex starts at -1, which matches no tab index.
            if (this.index == notifyIndex) {
                notifyView.setVisibility(View.VISIBLE);
            } else {
                notifyView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Selection shows only as the title's text colour. Once selectTab has run, this colour
         * replaces any tab_text_color set in the constructor. The unselected colour comes from the
         * theme attribute; a theme without it yields resource id 0, for which getColor throws.
         */
        @Override
        public void setSelected(boolean selected) {
            TypedArray textLevel2ColorAttr = getContext().getTheme().obtainStyledAttributes(
                    new int[] { com.sollenex.temp.R.attr.attr_text_level2_color });

            if (selected) {
                titleView.setTextColor(this.getResources().getColor(com.sollenex.temp.R.color.color2F97FF));
            } else {
                titleView.setTextColor(getResources().getColor(textLevel2ColorAttr.getResourceId(0, 0)));
            }
            textLevel2ColorAttr.recycle();
        }

        private void setTitleText(CharSequence text) {
            titleView.setText(text);
        }

        public int getIndex() {
            return index;
        }
    }
}
