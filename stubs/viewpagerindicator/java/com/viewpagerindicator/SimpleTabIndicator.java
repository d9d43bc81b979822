// Replacement for SimpleTabIndicator of the app's ViewPagerIndicator copy, which the served fork lacks: a row of text tabs.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Equal-width text tabs, one of them selected (the first by default). A tap on a tab selects it and
 * tells the listener, also when it was already selected (then "selected" is false, so the caller
 * can tell a re-tap).
 */
public class SimpleTabIndicator extends LinearLayout {

    /** The tab listener, under the names the app's code uses. */
    public interface a {
        void a(SimpleTabIndicator indicator, String text, int position, boolean selected);
    }

    private static final int SELECTED = Color.parseColor("#1E88E5");
    private static final int NORMAL = Color.parseColor("#666666");

    private String[] titles = new String[0];
    private int current;
    private a listener;

    public SimpleTabIndicator(Context context) {
        this(context, null);
    }

    public SimpleTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(a listener) {
        this.listener = listener;
    }

    public void setTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles.clone();
        removeAllViews();
        for (int i = 0; i < this.titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(this.titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = Math.round(10 * getResources().getDisplayMetrics().density);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean changed = position != current;
                    select(position);
                    if (listener != null) {
                        listener.a(SimpleTabIndicator.this, SimpleTabIndicator.this.titles[position], position, changed);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(current < this.titles.length ? current : 0);
    }

    /**
     * Selects the tab with this title, without telling the listener; an unknown title changes
     * nothing.
     */
    public void a(String title) {
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equals(title)) {
                select(i);
                return;
            }
        }
    }

    public int getCurrentPosition() {
        return current;
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean on = i == position;
            tab.setTextColor(on ? SELECTED : NORMAL);
            tab.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
