/*
 * Robolectric tests that run real downloads from a MockWebServer through the DownloadManager
 * singleton. setUp registers the channel that the builders name and subscribes to the manager's
 * event stream, collecting every event into a list. download() starts a task under one id with a
 * progress, a finished and a failed notification builder, waits for the completed event and
 * returns it. The tests then check the written file, the order of events and which notification
 * title the id ends up showing.
 */
package com.rensara.framework.downloader;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rensara.framework.message.notification.NotificationCenter;
import com.rensara.framework.message.notification.NotificationConfig;
import com.rensara.framework.message.notification.NotifyChannel;
import com.rensara.framework.message.notification.builder.NotificationBuilder;
import com.rensara.framework.message.notification.builder.ProgressNotificationBuilder;

import com.sollenex.android.Wait;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download writes its file, reports its steps as events and leaves the finished or failed
 * notification under its id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    private MockWebServer server;
    private Application app;
    /**
     * A copy-on-write list lets events be added from another thread while the test thread streams
     * over them.
     */
    private final List<DownloadEvent> events = new CopyOnWriteArrayList<>();
    private Disposable subscription;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        NotificationCenter.init(app, new NotificationConfig()
                .addChannel(new NotifyChannel("snowball.downloader", "Downloads")
                        .setImportance(NotificationManager.IMPORTANCE_DEFAULT)));
        // The subscription is kept so tearDown can dispose it. Otherwise a subscriber from an
        // earlier test would keep receiving the singleton's events.
        subscription = DownloadManager.INSTANCE.observeEvents().subscribe(events::add);
    }

    @After
    public void tearDown() throws Exception {
        subscription.dispose();
        server.shutdown();
    }

    private DownloadEvent download(String path, int id) throws InterruptedException {
        DownloadTask task = new DownloadTask().setTag("web-download")
                .setUrl(server.url(path).toString())
                .setDestination(app.getCacheDir().getAbsolutePath(), "report.pdf");
        // All three builders share the id, so title(id) reads whichever notification was posted
        // last under it.
        DownloadManager.INSTANCE.download(task, id,
                new ProgressNotificationBuilder(id, "snowball.downloader").setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true),
                new NotificationBuilder(id, "snowball.downloader").setSmallIcon(android.R.drawable.stat_sys_download_done).setTitle("Done"),
                new NotificationBuilder(id, "snowball.downloader").setSmallIcon(android.R.drawable.stat_notify_error).setTitle("Failed"));
        // Waits for the first completed event, whether it carries a result or an error, and fails
        // with this message if none arrives.
        assertTrue("download did not finish", Wait.until(() -> events.stream().anyMatch(DownloadEvent::isCompleted)));
        return events.stream().filter(DownloadEvent::isCompleted).findFirst().get();
    }

    private String title(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(id);
        // Reads the title extra of the notification that the shadow manager holds for this id.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void writesTheFileAndShowsItFinished() throws Exception {
        server.enqueue(new MockResponse().setBody("%PDF-1.4 quarterly report"));
        DownloadEvent done = download("/files/report.pdf", 7);

        File file = done.getResult();
        assertEquals("web-download", done.getTag());
        assertEquals("%PDF-1.4 quarterly report", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The first event is a progress step below 100 that is not yet completed, so progress is
        // reported before completion.
        assertTrue(events.get(0).getProgress() < 100 && !events.get(0).isCompleted());
        assertEquals("Done", title(7));
    }

    @Test
    public void aFailedDownloadReportsItsError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        DownloadEvent done = download("/files/missing.pdf", 8);

        assertNull(done.getResult());
        assertNotNull(done.getError());
        // The test expects the error message to carry the HTTP status, with no result file.
        assertTrue(done.getError().getMessage().contains("HTTP 500"));
        assertEquals("Failed", title(8));
    }
}
