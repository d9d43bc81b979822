package com.sollenex.gear.common.event;

import android.os.Looper;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.gear.common.base.CacheManager;

import com.google.gson.JsonElement;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.model.LoginResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    @After
    public void tearDown() {
        AccountManager.getInstance().logout();
        AppStart.backToProduction();
        RxJavaPlugins.reset();
    }

    private static File dayFile() throws java.io.IOException {
        // The file name is the date formatted as yyyy-MM-dd, so it is computed on the same day as
        // the write.
        return CacheManager.INSTANCE.getDebugLogFile(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
    }

    /**
     * This callback implements onResponse and onErrorResponse, and either outcome fills the box so
     * the waits end in both cases.
     */
    private static <T> HttpCallback<T> into(AtomicReference<Object> box) {
        return new HttpCallback<T>() {
            @Override
            public void onResponse(T response) {
                box.set(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                box.set(error);
            }
        };
    }

    @Test
    public void aDebugLineReachesTheLogServicesDayFile() throws Exception {
        // The service writes what came in every 10 seconds: this clock decides when.
        TestScheduler clock = new TestScheduler();
        // The handler is installed before ensureStarted so that the service's timer is created on
        // the test scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        AppStart.ensureStarted();
        // nanoTime makes the line unique, so text left in the same day file by an earlier run
        // cannot satisfy the check.
        String line = "line for the log service " + System.nanoTime();

        Logger.debug(line);
        Logger.info("info " + line);
        // Idling the main looper runs the work the log calls posted there before the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
        // Advancing the test scheduler by one 10-second cycle triggers a write.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);

        File file = dayFile();
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The line is looked for as the JSON fields message and log_level, in the form the service
        // writes them.
        assertTrue(text, text.contains("\"message\":\"" + line + "\"") && text.contains("\"log_level\":\"debug\""));
        // Info lines stay out: the service prints what it gets back at that level.
        assertTrue(!text.contains("info " + line));
    }

    @Test
    public void signingInUploadsTheCachedLogsAsThatUsers() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        AppStart.startWithStandIn();
        Logger.debug("line before the sign-in");
        shadowOf(Looper.getMainLooper()).idle();
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        // The file must already hold the earlier line before sign-in; otherwise its disappearance
        // would prove nothing.
        assertTrue(dayFile().length() > 0);

        AccountManager accounts = AccountManager.getInstance();
        AtomicReference<Object> verified = new AtomicReference<>();
        accounts.verify("alice", null, "alice-secret", null, LogServiceTest.<JsonElement>into(verified));
        Wait.until(() -> verified.get() != null);
        AtomicReference<Object> login = new AtomicReference<>();
        // Login takes the session token as it stands after verify.
        accounts.login(FoundationManager.getInstance().getSessionToken(), "1.0", "key", "secret",
                LogServiceTest.<LoginResponse>into(login));
        Wait.until(() -> login.get() != null);
        assertTrue(accounts.isLoggedIn());

        // The service uploads each cached file and deletes it once the server took it.
        File file = new File(CacheManager.INSTANCE.getDebugLogPath(), dayFile().getName());
        // The path is rebuilt from getDebugLogPath and the day file's name, and the test waits
        // until nothing exists there.
        Wait.until(() -> !file.exists());
        assertTrue(!file.exists());
    }
}
