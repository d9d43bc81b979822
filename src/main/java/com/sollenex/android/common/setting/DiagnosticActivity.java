/*
 * Builds a report of the app version, the server environment, the connection state and the
 * signed-in account, and shows it with a "checking" line. It then times a feature-switch request
 * and replaces that line with either the elapsed milliseconds or the error message. The check runs
 * once on create and again on each tap of the run button.
 */
package com.sollenex.android.common.setting;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.BuildConfig;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.EnvironmentManager;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;

/**
 * The network diagnosis of the about page: the app's version, the server it talks to, whether the
 * device is online and who is signed in, then a request to the server and how long it took.
 */
public class DiagnosticActivity extends AppBaseActivity {

    private TextView reportView;
    /**
     * Holds the fixed part of the report so the request callbacks can append their outcome. A new
     * run overwrites it, so a reply to an earlier, still pending request is shown under the latest
     * report.
     */
    private String report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);
        setTitle(R.string.diagnostic_title);
        reportView = (TextView) findViewById(R.id.diagnostic_report);
        findViewById(R.id.diagnostic_run).setOnClickListener(v -> runDiagnosis());
        runDiagnosis();
    }

    private void runDiagnosis() {
        AccountManager account = AccountManager.getInstance();
        // The account line shows the uid only when signed in, and the guest text otherwise.
        report = getString(R.string.diagnostic_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
                + "\n" + getString(R.string.diagnostic_server, EnvironmentManager.getInstance().getEnvironment())
                + "\n" + getString(R.string.diagnostic_network, getString(NetworkUtil.isConnected(this)
                ? R.string.diagnostic_connected : R.string.diagnostic_offline))
                + "\n" + getString(R.string.diagnostic_account, account.isLoggedIn()
                ? String.valueOf(account.getUid()) : getString(R.string.diagnostic_guest));
        reportView.setText(report + "\n" + getString(R.string.diagnostic_checking));
        // elapsedRealtime is monotonic, so changes to the wall clock don't affect the timing. For
        // example, a start of 5000 and a reply at 5180 report 180.
        final long start = SystemClock.elapsedRealtime();
        ApiManager.getHttpClient().getFeatureSwitches(new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject result) {
                long took = SystemClock.elapsedRealtime() - start;
                // The elapsed time is cast to int for the format argument.
                reportView.setText(report + "\n" + getString(R.string.diagnostic_reached, (int) took));
            }

            @Override
            public void onError(SNBFClientException e) {
                // On failure the "checking" line is replaced by the exception's message.
                reportView.setText(report + "\n" + getString(R.string.diagnostic_failed, e.getMessage()));
            }
        });
    }
}
