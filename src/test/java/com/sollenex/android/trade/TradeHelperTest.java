/*
 * Tests TradeHelper's error-code handling: which codes it takes over, and the flow in which an
 * account without a broker session is sent to sign in. create builds a handler from a code,
 * account, activity and callback; show either calls back at once or opens a dialog whose right
 * button starts the broker's sign-in page. The success callback fires when the activity resumes
 * with a token for the account stored in LoginRouter, so the test pauses and resumes the
 * controller around putBrokerToken.
 */
package com.sollenex.android.trade;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.TradeAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TradeHelperTest {

    @Test
    public void codesThatTheHelperHandles() {
        // 60000 is not taken over, 70005 asks for account verification, 70006 may be retried,
        // 70001 is not handled, and null is refused rather than throwing.
        assertFalse(TradeHelper.canHandleCode("60000"));
        assertTrue(TradeHelper.needsAccountVerify("70005"));
        assertTrue(TradeHelper.isRetryableError("70006"));
        assertFalse(TradeHelper.isHandledError("70001"));
        assertFalse(TradeHelper.canHandleCode(null));
    }

    @Test
    public void anAccountWithoutSessionSignsInAtItsBrokerThenTheCallerGoesOn() {
        // The app must be started before MainActivity is built.
        AppStart.ensureStarted();
        JsonObject json = new JsonObject();
        json.addProperty("aid", "a9");
        json.addProperty("tid", "broker9");
        TradeAccount account = TradeHelper2.parseTradeAccount(json);
        TradeHelper2.applyTradeAccount(account);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // No token is stored for a9 yet, so verification is needed.
        assertTrue(TradeHelper.isVerificationNeeded(activity, account));

        final List<String> results = new ArrayList<>();
        TradeHelper.create("70005", account, activity, new TradeHelper.TradeActionCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        }).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The right button confirms, which starts the sign-in page whose URL ends with the broker
        // config path.
        dialog.findViewById(R.id.shared_dialog_right).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertTrue(signIn.getStringExtra("extra_url").endsWith("/broker/config"));

        // the broker's page hands over a session, then the user comes back
        controller.pause();
        // The token is stored while the activity is paused, so the check on resume finds it and
        // calls onSuccess once.
        LoginRouter.getInstance().putBrokerToken(new BrokerAccountToken("a9", "w9"));
        controller.resume();
        assertEquals("[success]", results.toString());
        // With the token stored, the account needs no verification any more.
        assertFalse(TradeHelper.isVerificationNeeded(activity, account));

        // a success code needs no dialog; an unknown one ends badly
        TradeHelper.create("60000", account, activity, new TradeHelper.TradeActionCallback() {
            @Override
            public void onSuccess() {
                results.add("at once");
            }
        }).show();
        // An unhandled code passed to handle(null) ends in onCancel.
        TradeHelper.createErrorHandler("70001", account, activity, new TradeHelper.TradeActionCallback() {
            @Override
            public void onCancel() {
                results.add("cancel");
            }
        }).handle(null);
        // The exact list shows each callback fired once, in call order.
        assertEquals("[success, at once, cancel]", results.toString());
    }
}
