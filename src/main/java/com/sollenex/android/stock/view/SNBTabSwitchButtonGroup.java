/*
 * Builds a row of buttons from a list of titles and keeps exactly one of them marked as selected.
 * Titles come from a styled attribute at construction, and later from setTitles or createButtons.
 * These inflate one Button per title, tag it with its index and send its clicks back to onClick.
 * onClick and selectItem share currentItem and the child list. selectItem marks the chosen button,
 * swaps every button's background by its position (first, middle, last) and selected state, and
 * notifies the listener. The three theme drawables are read in the constructor before any button
 * is made, so that order must be kept.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.commonui.base.ResourceUtils;

public class SNBTabSwitchButtonGroup extends LinearLayout implements View.OnClickListener {
    private Drawable leftBackground;
    private Drawable middleBackground;
    private Drawable rightBackground;

    private int currentItem = 0;
    private OnSwitchButtonClickListener listener;
    private CharSequence[] titles;

    public SNBTabSwitchButtonGroup(Context context , AttributeSet attrs) {
        super(context, attrs);


        setOrientation(HORIZONTAL);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.SNBTabSwitchButtonGroup, 0, 0
        );

        // Reads the first entry of the styleable array. If the attribute is not set this is null,
        // and createButtons then makes no buttons.
        titles = typedArray.getTextArray(0);

        typedArray.recycle();


        // These come from the current theme, not the layout attributes. They must be loaded before
        // setTitles below, because createButtons assigns them to each new button.
        TypedArray defs = context.obtainStyledAttributes(new int[] {R.attr.attr_swb_left_bg, R.attr.attr_swb_mid_bg, R.attr.attr_swb_right_bg});
        leftBackground = defs.getDrawable(0);
        middleBackground = defs.getDrawable(1);
        rightBackground = defs.getDrawable(2);
        defs.recycle();


        setGravity(Gravity.CENTER);


        // Builds the first set of buttons with index 0 selected. selectItem would call the
        // listener, but none can be set yet during construction.
        setTitles(titles);
    }

    public void setTitles(CharSequence[] titles) {
        createButtons(titles, 0);
    }

    /**
     * Null or empty titles leave the current buttons and titles untouched. Other titles replace the
     * existing buttons, as updateButtonBackground relies on titles.length matching the child count.
     */
    public void createButtons(CharSequence[] titles, int currentIndex) {
        if(titles == null || titles.length == 0) {
            return;
        }

        this.titles = titles;
        removeAllViews();

        // weightSum equals the button count, so a weight of 1 per button gives each an equal share
        // of the width.
        setWeightSum(titles.length);

        for (int i = 0; i < titles.length; i++) {
            Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.widget_switch_button_item, this, false);


            // Only rows of four or more buttons get weight 1. With fewer, each button keeps the
            // layout params from the inflated item layout.
            if(titles.length >= 4) {
                LayoutParams lp = (LayoutParams) button.getLayoutParams();
                lp.weight = 1;
                button.setLayoutParams(lp);
            }

            addView(button);

            // This is the first background, chosen by position only; selectItem at the end
            // replaces it with the selected or unselected variant. A single title gets the left
            // drawable.
            if(i == 0) {
                button.setBackgroundDrawable(this.leftBackground);
            } else if(i == titles.length - 1) {
                button.setBackgroundDrawable(this.rightBackground);
            } else {
                button.setBackgroundDrawable(this.middleBackground);
            }

            // onClick reads this index back to select the button.
            button.setTag(i);
            button.setText(titles[i]);

            button.setOnClickListener(this);
        }

        // An index past the last button is ignored by selectItem, so no button starts selected.
        selectItem(currentIndex);
    }

    /**
     * Any position up to the last child makes that child the only selected one and redraws every
     * background. The listener fires on each call with the chosen text, even if that button was
     * already selected. Positions past the end return without changes, so currentItem keeps its
     * old value.
     */
    public void selectItem(int position) {
        int count = getChildCount();

        if(position > count - 1) {
            return;
        }


        for(int i = 0; i < count; i++) {
            Button button = (Button) getChildAt(i);
            if(position == i) {
                button.setSelected(true);
                updateButtonBackground(i, button, true);

                if(listener != null) {
                    listener.onSwitchButtonClick(button.getText().toString(), position);
                }
            } else {
                button.setSelected(false);
                updateButtonBackground(i, button, false);
            }
        }

        currentItem = position;
    }

    public int getCurrnetItem() {
        return currentItem;
    }

    @Override
    public void onClick(View v) {
        // Every child was tagged with its Integer index in createButtons and uses this view as its
        // click listener.
        int position = (Integer) v.getTag();

        selectItem(position);

    }


    public void setOnSwitchButtonClickListener(OnSwitchButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * The first button always gets the left drawable, selected or not. The last gets the right
     * drawable when selected and a theme drawable otherwise. Middle buttons get a fixed drawable
     * when selected and a theme drawable otherwise. Example with three buttons and position 1
     * selected: button 0 gets the left drawable, button 1 swb_mid_round_selected, and button 2 the
     * theme right drawable.
     */
    private void updateButtonBackground(int position, Button button, boolean selected) {
        if(position == 0) {
            button.setBackgroundDrawable(this.leftBackground);
        } else if (position == titles.length - 1) {
            if(selected) {
                button.setBackgroundDrawable(this.rightBackground);
            } else {
                button.setBackgroundDrawable(ResourceUtils.resolveThemeDrawable(R.attr.attr_swb_right_round, getContext().getTheme()));
            }
        } else {
            if(selected) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.swb_mid_round_selected);
                button.setBackgroundDrawable(drawable);
            } else {
                button.setBackgroundDrawable(ResourceUtils.resolveThemeDrawable(R.attr.attr_swb_mid_round, getContext().getTheme()));
            }
        }
    }

    /**
     * Receives the selected button's text and its index.
     */
    public interface OnSwitchButtonClickListener {
        public void onSwitchButtonClick(String tag, int position);
    }
}
