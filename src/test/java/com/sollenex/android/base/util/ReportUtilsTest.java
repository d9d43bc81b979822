/*
 * Checks that choosing the last reason in the dialog shown by ReportUtils.report starts the screen
 * named by ReportUtils.DIS_INFO_SCREEN, carrying the reported id and type. The dialog is found
 * through Robolectric's record of the latest dialog, so report must have shown it before the
 * lookup.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportUtilsTest {

    @Test
    public void falseInformationOpensTheScreenToDescribeIt() {
        // setup() takes the activity through create, start and resume, so it can show a dialog and
        // start another screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReportUtils.report(activity, 42L, 1);
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        LinearLayout reasons = dialog.findViewById(R.id.shared_dialog_column);
        // The test relies on the reason that leads to the description screen being the last row in
        // shared_dialog_column.
        reasons.getChildAt(reasons.getChildCount() - 1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportUtils.DIS_INFO_SCREEN, next.getComponent().getClassName());
        assertEquals(42L, next.getLongExtra("reportSpamId", 0));
        // The default of -1 makes a missing extra fail this check rather than match by chance.
        assertEquals(1, next.getIntExtra("reportSpamType", -1));
    }
}
