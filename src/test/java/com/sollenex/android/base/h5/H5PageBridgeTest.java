package com.sollenex.android.base.h5;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;

import com.rensara.design.web.SnowballWebView;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.multiImageSelector.MultiImageSelectorActivity;
import com.sollenex.gear.common.js.JsBridgeManager;
import com.megvii.idcardlib.IDCardScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's messages reach the handler families through H5Activity's bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5PageBridgeTest {

    /**
     * Kept so that tearDown can drive the activity through to destroy.
     */
    private ActivityController<H5Activity> controller;
    private H5Activity activity;
    private SnowballWebView web;

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("extra_url", "/h5/pay");
        controller = Robolectric.buildActivity(H5Activity.class, intent).setup();
        activity = controller.get();
        web = JsBridgeManager.getInstance().getSession().getViewProvider().getWebView();
    }

    @After
    public void tearDown() {
        // The closed page lets its session go, as the next page expects.
        controller.pause().stop().destroy();
        AppStart.backToProduction();
    }

    private void send(String message) throws Exception {
        // The assertion requires the client to take every message. idle() runs posted work, so
        // replies given on the main looper are in place when send returns.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js://" + URLEncoder.encode(message, "UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastJs() {
        // String.valueOf turns a missing script into "null", so contains() can be called and
        // failure messages can print it.
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void aPaymentThroughThePaymentStandInEndsUnpaid() throws Exception {
        send("{\"name\":\"startPayment\",\"third_pay_channel\":\"ALIPAY\",\"success\":\"paid\",\"cancel\":\"unpaid\","
                + "\"data\":{\"trade_no\":7,\"service_no\":3,\"order_info\":{\"recharge_url\":\"order=7\"}}}");
        // The payment reply arrives asynchronously, so the test polls before the final check. That
        // check prints the last script if it fails.
        Wait.until(() -> lastJs().contains("unpaid("));
        assertTrue(lastJs(), lastJs().contains("unpaid("));
    }

    @Test
    public void photosOpenThePickerOrTheSourceChoiceAndTheCardScanner() throws Exception {
        ShadowActivity screen = shadowOf(activity);
        send("{\"name\":\"openImagePicker\",\"maxWidth\":800,\"success\":\"picked\"}");
        ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(100, picker.requestCode);
        // The picker's camera gets a content address to write its photo into the app's cache.
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, picker.intent).setup().get();
        Intent chooser = shadowOf(selector).getNextStartedActivityForResult().intent;
        // The first initial intent in the selector's chooser is the camera capture.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

        send("{\"name\":\"showImageSourceDialog\",\"type\":\"back\",\"success\":\"scanned\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup choices = dialog.findViewById(R.id.shared_dialog_column);
        // The source dialog lists three rows in shared_dialog_column. The first row starts the
        // scanner with the message's "type" as its side extra.
        assertEquals(3, choices.getChildCount());
        choices.getChildAt(0).performClick();
        ShadowActivity.IntentForResult scan = screen.getNextStartedActivityForResult();
        assertEquals(IDCardScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("back", scan.intent.getStringExtra("side"));
        assertEquals(200, scan.requestCode);
        // The scanner is registered, so the host can start it.
        assertNotNull(activity.getPackageManager().resolveActivity(scan.intent, 0));
    }

    @Test
    public void permissionsAreAskedCheckedAndTheSettingsOpened() throws Exception {
        send("{\"name\":\"requestPermissions\",\"permissions\":\"CAMERA, MICROPHONE\",\"success\":\"allowed\",\"error\":\"refused\"}");
        // The comma-separated names are trimmed and mapped to Android permissions: CAMERA stays
        // CAMERA and MICROPHONE becomes RECORD_AUDIO.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        send("{\"name\":\"checkPermissions\",\"permissions\":\"CAMERA\",\"success\":\"held\",\"error\":\"missing\"}");
        // Robolectric grants no permission unless told to, so the check calls the error callback.
        assertTrue(lastJs(), lastJs().contains("missing("));

        send("{\"name\":\"openAppSettings\"}");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens for this package: the data's scheme-specific part is the
        // package name.
        assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void theVideoVerificationIsRefusedByItsStandIn() throws Exception {
        send("{\"name\":\"startPingAnVideoVerify\",\"channel_id\":\"c1\",\"uid\":\"1001\",\"success\":\"verified\"}");
        // The refusal shows up as a toast with this fixed text.
        assertEquals("鉴权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBrokerBridgeAnswersThePagesQuestions() throws Exception {
        send("{\"name\":\"getThemeSettings\",\"success\":\"theme\"}");
        // The theme reply carries a stColor field and names the day theme.
        assertTrue(lastJs(), lastJs().contains("theme(") && lastJs().contains("stColor") && lastJs().contains("day"));

        send("{\"name\":\"getTradeAccountList\",\"success\":\"accounts\"}");
        assertTrue(lastJs(), lastJs().contains("accounts("));

        // An aid that matches no account goes to the error callback.
        send("{\"name\":\"getTradeAccount\",\"aid\":\"no-such-account\",\"success\":\"account\",\"error\":\"noAccount\"}");
        assertTrue(lastJs(), lastJs().contains("noAccount("));

        send("{\"name\":\"getUserInfo\",\"success\":\"user\"}");
        assertTrue(lastJs(), lastJs().contains("user("));
    }
}
