/*
 * Checks several shared widgets inside a bare activity: CommonDialog's answers from its button row
 * and from its column of buttons, StateLineView's split of a width into segments, TabTitleView
 * with a throttled SafeClickListener, and the link channel of ActionSheet. The plain Application
 * in the config keeps the app's own Application class out of these tests.
 */
package com.sollenex.android.common.widget;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.stock.view.TabTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dialogButtonsAnswerWithTheirIndex() {
        final List<Integer> answers = new ArrayList<>();
        // The listener receives the dialog and the index of the pressed button; both dialogs below
        // add to the same list.
        CommonDialog dialog = CommonDialog.create(activity, (d, which) -> answers.add(which))
                .title("Confirm").message("line<br>two").negativeText("No").positiveText("Yes");
        dialog.show();
        // The <br> in the message is shown as a line break.
        assertEquals("line\ntwo", dialog.getMessageView().getText().toString());
        // The right button answers CommonDialog.RIGHT and dismisses the dialog.
        dialog.findViewById(R.id.shared_dialog_right).performClick();
        assertFalse(dialog.isShowing());

        CommonDialog column = CommonDialog.create(activity, (d, which) -> answers.add(which))
                .withButtons(Arrays.asList("Camera", "Album")).withCloseIcon(true);
        column.show();
        android.widget.LinearLayout buttons = column.findViewById(R.id.shared_dialog_column);
        buttons.getChildAt(1).performClick();
        // One answer per dialog, in click order: RIGHT from the first dialog, then index 1 for the
        // second label.
        assertEquals(Arrays.asList(CommonDialog.RIGHT, 1), answers);
    }

    @Test
    public void stateLineSplitsByCountsWithGaps() {
        StateLineView line = new StateLineView(activity);
        // A worked case: counts 1, 0 and 3 with a 10 px gap over 210 px. The one gap between the
        // two non-empty parts leaves 200 px, split 1:3 into 50 and 150, so the first part ends at
        // 50 and the third runs from 60 to 210.
        line.getBuilder().setGap(10).setData(Arrays.asList(1, 0, 3), Arrays.asList(1, 2, 3)).apply();
        float[][] parts = line.segments(210);
        assertEquals(50f, parts[0][1], 0.01f);
        // A zero count gets no segment, and no gap is kept for it.
        assertNull(parts[1]);
        assertEquals(60f, parts[2][0], 0.01f);
        assertEquals(210f, parts[2][1], 0.01f);
    }

    @Test
    public void titleRowAndThrottledClicks() {
        final int[] clicks = {0};
        SafeClickListener listener = new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                clicks[0]++;
            }
        };
        TabTitleView title = new TabTitleView(activity);
        // An empty label hides the label view.
        title.setTitle("分红", "", true, listener);
        assertEquals(View.GONE, title.findViewById(R.id.tab_title_label).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Two clicks at the same clock time count once, and a third click 600 ms later counts
        // again, so the throttle window is longer than zero and no longer than 600 ms.
        title.performClick();
        title.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        title.performClick();
        assertEquals(2, clicks[0]);

        // bind with false leaves the row unclickable and hides its arrow, while it still sets the
        // text.
        title.bind("配股", "", false, listener);
        assertFalse(title.isClickable());
        assertEquals("配股", ((TextView) title.findViewById(R.id.tab_title_text)).getText().toString());
        assertTrue(title.findViewById(R.id.tab_title_arrow).getVisibility() == View.GONE);
    }

    @Test
    public void shareSheetCopiesTheLinkAndCloses() {
        com.sollenex.android.community.model.ShareMessage message = new com.sollenex.android.community.model.ShareMessage();
        message.setUrl("https://app.example/1/2");
        ActionSheet sheet = new ActionSheet(activity);
        sheet.setShareMessage(message);
        // Channels are bit flags combined with |.
        sheet.setShareChannels(ActionSheet.LINK | ActionSheet.QQ);
        sheet.show();
        // Sharing to LINK copies the message's url to the clipboard and closes the sheet.
        sheet.share(ActionSheet.LINK);
        assertEquals("https://app.example/1/2", com.sollenex.android.base.util.ClipboardHelper.getText(activity));
        assertFalse(sheet.isShowing());
    }
}
