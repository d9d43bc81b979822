/*
 * Checks that the about screen shows BuildConfig's version name, and that its diagnosis entry
 * opens DiagnosticActivity. That screen's report either includes the server's answer time or says
 * the check failed. tearDown sends the app back to production after each test, so an environment
 * one test sets does not carry over to the next. The report is filled in asynchronously, so each
 * test waits for a marker string before asserting.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.BuildConfig;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.setting.DiagnosticActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about page shows the manifest's version and opens the network diagnosis, which reports the
 * app's state and whether the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void tearDown() {
        // This runs after every test, including the one that points the environment at an
        // unreachable port.
        AppStart.backToProduction();
    }

    @Test
    public void aboutShowsTheVersionAndTheDiagnosisReachesTheServer() throws Exception {
        AppStart.startWithStandIn();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // Pinning the version name makes the "App: 1.0.0 (1)" line checked below a fixed string.
        assertEquals("1.0.0", BuildConfig.VERSION_NAME);

        about.findViewById(R.id.network_diagnosis).performClick();
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(DiagnosticActivity.class.getName(), opened.getComponent().getClassName());
        // Building the screen from the captured intent gives the same start that the click
        // requested.
        DiagnosticActivity diagnosis = Robolectric.buildActivity(DiagnosticActivity.class, opened).setup().get();
        TextView report = diagnosis.findViewById(R.id.diagnostic_report);
        // The report is written only after the server check completes, so the test polls the text
        // instead of reading it once.
        Wait.until(() -> report.getText().toString().contains("answered in"));
        assertTrue(report.getText().toString(), report.getText().toString().contains("answered in"));
        assertTrue(report.getText().toString().contains("App: 1.0.0 (1)"));
    }

    @Test
    public void theDiagnosisSaysWhenTheServerCantBeReached() throws Exception {
        AppStart.ensureStarted();
        // No server is expected to answer on port 9 of the loopback address, so the server check
        // must fail.
        com.sollenex.android.base.EnvironmentManager.getInstance().setEnvironment("http://127.0.0.1:9");
        DiagnosticActivity diagnosis = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
        TextView report = diagnosis.findViewById(R.id.diagnostic_report);
        Wait.until(() -> report.getText().toString().contains("failed"));
        assertTrue(report.getText().toString(), report.getText().toString().contains("Server check: failed"));
        // This test never signs in, so the report names nobody as signed in.
        assertTrue(report.getText().toString().contains("Signed in: nobody"));
    }
}
