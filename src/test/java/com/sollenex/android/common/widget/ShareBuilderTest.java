/*
 * Exercises ShareFactory's builder and StatusUtils.shareStatus in a bare Robolectric activity.
 * Each share should show an ActionSheet whose source is the share type, and picking a channel
 * should call back with that channel. message builds the minimal title-and-url message that both
 * builder tests share, and a builder with no share type must show no dialog at all.
 */
package com.sollenex.android.common.widget;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.JsonObject;
import com.sollenex.android.common.share.ShareFactory;
import com.sollenex.android.community.model.ShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A share goes through the factory's builder: the sheet of channels opens for the message and the
 * share type reaches the share image provider; without a type nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBuilderTest {

    /**
     * Only the title and url are set; every other field keeps its default.
     */
    private static ShareMessage message() {
        ShareMessage message = new ShareMessage();
        message.setTitle("Moutai margins");
        message.setUrl("https://example.org/5001");
        return message;
    }

    @Test
    public void theBuilderOpensTheShareSheetAndAsksForTheImageOfTheChosenChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> asked = new ArrayList<>();
        // The builder calls are chained, and showShareDialog comes last, after the activity,
        // message, type and callback are in place.
        ShareFactory.INSTANCE.createBuilder()
                .setActivity(activity)
                .setShareMessage(message())
                .setShareType(3)
                .setCallback(channel -> {
                    // Records each channel it is asked for and answers with an empty JSON object
                    // wrapped in an RxJava 1 Observable.
                    asked.add(channel);
                    return rx.Observable.just(new JsonObject());
                })
                .showShareDialog();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ActionSheet);
        assertTrue(shown.isShowing());
        // The share type given to the builder comes back as the sheet's source.
        assertEquals(3, ((ActionSheet) shown).getSource());
        ((ActionSheet) shown).share(ActionSheet.WEIBO);
        // Sharing to one channel asks the callback once, with that channel's constant.
        assertEquals(1, asked.size());
        assertEquals(ActionSheet.WEIBO, (int) asked.get(0));
    }

    @Test
    public void aStatusIsSharedThroughTheBuilder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.sollenex.android.community.model.Status status = new com.sollenex.android.community.model.Status();
        status.setText("Gross margin held at 91% this quarter.");
        // shareStatus sets its own share type, SHARE_TYPE_STATUS, instead of taking one from the
        // caller.
        com.sollenex.android.base.util.StatusUtils.shareStatus(status, activity);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ActionSheet);
        assertEquals(com.sollenex.android.base.util.StatusUtils.SHARE_TYPE_STATUS, ((ActionSheet) shown).getSource());
    }

    @Test
    public void withoutAShareTypeNothingOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareFactory.INSTANCE.createBuilder().setActivity(activity).setShareMessage(message()).showShareDialog();
        // Relies on Robolectric resetting the latest dialog between tests, so null here means this
        // builder showed nothing.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
