/*
 * Checks that InputTextDialog lets its listener decide when the right button is enabled, and that
 * a click hands the listener the trimmed input. The listener here accepts two or more characters
 * and allows any input.
 */
package com.sollenex.android.commonui.view;

import android.app.Activity;
import android.widget.EditText;

import com.sollenex.android.commonui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The text dialog hands its listener the typed text once the listener accepts it. */
@RunWith(RobolectricTestRunner.class)
public class InputTextDialogTest {

    @Test
    public void theRightButtonDeliversTheAcceptedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputTextDialog dialog = new InputTextDialog(activity);
        List<String> delivered = new ArrayList<>();
        dialog.setListener(new InputTextDialog.InputTextListener() {
            @Override public void onLeftClick() { }
            // Collects each delivered result, so the assertion sees both what arrived and how
            // often.
            @Override public void onRightClick(String result) { delivered.add(result); }
            @Override public boolean isValid(String input) { return input.length() >= 2; }
            @Override public boolean isInputAllowed(String input) { return true; }
        });
        EditText input = dialog.findViewById(R.id.dialog_input_text);
        input.setText("a");
        // A single character fails isValid, so the right button is not clickable.
        assertFalse(dialog.findViewById(R.id.bt_right).isClickable());
        input.setText(" ab ");
        // The button state follows each text change, with no further call needed.
        assertTrue(dialog.findViewById(R.id.bt_right).isClickable());
        dialog.findViewById(R.id.bt_right).performClick();
        // Surrounding spaces are trimmed before delivery: ' ab ' arrives as 'ab'.
        assertEquals("[ab]", delivered.toString());
    }
}
