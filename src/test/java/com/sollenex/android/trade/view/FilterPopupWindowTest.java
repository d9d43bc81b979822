/*
 * Robolectric test of FilterPopupWindow with two labels, "All" starting as the selected one. The
 * popup is shown under the activity's decor view, and its content view is read as a ViewGroup
 * holding one TextView per label. Tapping the second label must report it with its index, close
 * the popup and move the bold selected style onto it.
 */
package com.sollenex.android.trade.view;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterPopupWindowTest {

    @Test
    public void aTappedLabelIsToldAndTheListCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterPopupWindow popup = new FilterPopupWindow(activity, new String[]{"All", "Followed"}, "All");
        // The listener appends label and index joined together, so a single tap on "Followed"
        // yields "Followed1".
        final List<String> told = new ArrayList<>();
        popup.setOnFilterSelectedListener(new FilterPopupWindow.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(String label, int index) {
                told.add(label + index);
            }
        });
        popup.showAsDropDown(activity.getWindow().getDecorView());
        ViewGroup list = (ViewGroup) popup.getContentView();
        TextView first = (TextView) list.getChildAt(0);
        TextView second = (TextView) list.getChildAt(1);
        // Before any tap, the selected label and the other are drawn in different text colours.
        assertNotEquals(first.getCurrentTextColor(), second.getCurrentTextColor());

        second.performClick();
        assertEquals("[Followed1]", told.toString());
        // The popup closes itself after reporting the choice.
        assertFalse(popup.isShowing());
        // the tapped label is now the one shown as selected
        assertEquals(Typeface.DEFAULT_BOLD, second.getTypeface());
        assertEquals(Typeface.DEFAULT, first.getTypeface());
    }
}
