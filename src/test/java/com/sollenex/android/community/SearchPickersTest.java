/*
 * Runs UserSearchActivity and TopicSearchActivity against the BackendStandIn server by setting the
 * text of the search view's input, waiting for the picker list to fill, clicking a row and reading
 * the result intent. Setting the text alone is what starts a search here. UserSearchActivity
 * serves mentions when extra_type is 0 and paid questions when it is 1, and the second case asks
 * for an amount in an AlertDialog that answer fills. No sign-in is made.
 */
package com.sollenex.android.community;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.Topic;
import com.sollenex.temp.AppBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's mention and topic pickers: what the stand-in finds for the typed text, and what
 * goes back to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPickersTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void mentionHandsBackTheScreenName() throws Exception {
        // extra_has_input_first_char is set so that the result can be checked to carry it back.
        AppBaseActivity activity = start(UserSearchActivity.class, new Intent()
                .putExtra("extra_type", 0).putExtra("extra_has_input_first_char", true));
        ListView list = activity.findViewById(R.id.lv_picker);
        type(activity, "zzz");
        // A query with no match shows the empty view; Wait.until's result is asserted so a timeout
        // fails here.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.tv_picker_empty).isShown()));

        type(activity, "ali");
        // "ali" narrows the results to one user.
        assertTrue(Wait.until(() -> list.getCount() == 1));
        shadowOf(list).performItemClick(0);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("alice", result.getStringExtra("extra_select"));
        // The flag given at start is returned unchanged with the chosen screen name.
        assertTrue(result.getBooleanExtra("extra_has_input_first_char", false));
    }

    @Test
    public void paidQuestionTakesTheAmountTyped() throws Exception {
        // extra_type 1 makes a row click ask for an amount instead of returning at once.
        AppBaseActivity activity = start(UserSearchActivity.class, new Intent().putExtra("extra_type", 1));
        ListView list = activity.findViewById(R.id.lv_picker);
        type(activity, "bob");
        assertTrue(Wait.until(() -> list.getCount() == 1));

        shadowOf(list).performItemClick(0);
        // An amount of 0 is not accepted: the picker stays open and the row must be clicked again
        // for a new dialog.
        answer("0");
        assertFalse(activity.isFinishing());

        shadowOf(list).performItemClick(0);
        answer("12.5");
        // A valid amount returns PaidAskData for the clicked user, id 1002, with 12.5.
        PaidAskData ask = shadowOf(activity).getResultIntent().getParcelableExtra("extra_paid_ask_data");
        assertEquals(1002, ask.getUserId());
        assertEquals(12.5, ask.getAmount(), 0.001);
    }

    @Test
    public void topicPickerOffersTheTypedTextThenTheFoundTopics() throws Exception {
        AppBaseActivity activity = start(TopicSearchActivity.class, new Intent());
        ListView list = activity.findViewById(R.id.lv_picker);
        // Before any text is typed the picker already shows two topics.
        assertTrue(Wait.until(() -> list.getCount() == 2));

        type(activity, "buy");
        // After typing, the typed text itself is the first entry and the found topics follow, here
        // "buy" then "buybacks".
        assertTrue(Wait.until(() -> list.getCount() == 2 && "buy".equals(((Topic) list.getItemAtPosition(0)).getTag())));
        assertEquals("buybacks", ((Topic) list.getItemAtPosition(1)).getTag());
        shadowOf(list).performItemClick(0);
        // Picking returns the tag wrapped in # on both sides.
        assertEquals("#buy#", shadowOf(activity).getResultIntent().getStringExtra("result_keyword"));
    }

    /**
     * setClass fills in the component, so callers pass a bare Intent with only their extras.
     */
    private static AppBaseActivity start(Class<? extends AppBaseActivity> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Expects the latest dialog's custom area to hold the amount field as its first child; idling
     * the main looper runs what the positive button queued.
     */
    private static void answer(String amount) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the input's text is set; the search follows from that change, and results are awaited
     * by the caller.
     */
    private static void type(AppBaseActivity activity, String text) {
        ((SNBSearchView) activity.findViewById(R.id.search_view)).getInputView().setText(text);
    }
}
