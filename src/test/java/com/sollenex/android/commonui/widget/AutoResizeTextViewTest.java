/*
 * Checks that AutoResizeTextView fits its text into a given width without going below its minimum
 * size or above the size it was set to.
 */
package com.sollenex.android.commonui.widget;

import android.app.Application;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoResizeTextViewTest {

    @Test
    public void textShrinksToItsWidthButNotBelowTheMinimum() {
        AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setMinTextSize(20);
        view.setText("a rather long stock name");
        // At 40 px the text cannot fit in 10 px, so sizeToFit stops at the 20 px minimum; with
        // 10000 px it keeps 40 and does not grow past the set size.
        assertEquals(20f, view.sizeToFit(10), 0.01f);
        assertEquals(40f, view.sizeToFit(10_000), 0.01f);
    }
}
