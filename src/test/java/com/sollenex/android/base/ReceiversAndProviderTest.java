/*
 * Sends broadcasts and content queries to the started app as the system would, and checks what its
 * receivers and provider do. setUp finishes the first state if needed and collects every tracked
 * event into a list that the tracking test reads. tearDown clears that listener so later tests do
 * not write into this list. broadcast sends only to this app's package and then runs the main
 * looper, so every receiver has run before the assertions.
 */
package com.sollenex.android.base;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sollenex.android.device.DeviceIdProvider;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.message.client.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receivers and the provider that the manifest registers, reached as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversAndProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener set in setUp. Each test gets its own instance, so the list starts
     * empty.
     */
    private final List<TrackEvent> tracked = new ArrayList<>();

    @Before
    public void setUp() {
        AppStart.ensureStarted();
        EventTracker.setListener(new EventTracker.Listener() {
            @Override
            public void onEventTracked(TrackEvent event) {
                tracked.add(event);
            }
        });
    }

    @After
    public void tearDown() {
        EventTracker.setListener(null);
    }

    private void broadcast(Intent intent) {
        // setPackage keeps delivery to this app's receivers. idle() then runs the queued delivery
        // on the main looper.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSetsTheRepeatingAlarmThatTheAlarmReceiverGets() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The boot receiver is expected to have set a repeating alarm every fifteen minutes whose
        // pending intent carries the ALARM action.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        assertEquals("com.sollenex.android.action.ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());

        // From API 26 a receiver may not start a background service, so the alarm starts none.
        broadcast(new Intent("com.sollenex.android.action.ALARM"));
        // Drains every service start recorded so far, including any from the boot broadcast, and
        // fails if one targets MessageService.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertTrue(!MessageService.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void broadcastReceiverShowsToastsAndTracksCompleteEvents() {
        // The receiver shows the "content" extra as a toast.
        broadcast(new Intent("action.snb.receiver.showtoast").putExtra("content", "done"));
        assertEquals("done", ShadowToast.getTextOfLatestToast());

        HashMap<String, Object> property = new HashMap<>();
        property.put("url", "https://app.example/S/SH600519");
        property.put("count", 3);
        // page 1000 and id 7 give the key "1000_7": the two extras joined by an underscore.
        broadcast(new Intent("action.snb.receiver.snb_event_track")
                .putExtra("page", 1000).putExtra("id", 7).putExtra("property", property));
        assertEquals(1, tracked.size());
        assertEquals("1000_7", tracked.get(0).getKey());
        assertEquals("https://app.example/S/SH600519", tracked.get(0).getProperties().get("url"));
        // Only String values are copied.
        assertTrue(!tracked.get(0).getProperties().containsKey("count"));

        // An event without its id is not tracked.
        broadcast(new Intent("action.snb.receiver.snb_event_track").putExtra("page", 1000));
        assertEquals(1, tracked.size());
    }

    @Test
    public void providerAnswersTheSharedDataPathOnly() {
        ContentResolver resolver = app.getContentResolver();
        Uri shared = Uri.parse("content://com.sollenex.app.public.xq/shared_data");
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor cursor = resolver.query(shared, null, null, null, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            assertEquals("device_id", cursor.getString(cursor.getColumnIndex("key")));
            assertEquals(DeviceIdProvider.getDeviceId(app), cursor.getString(cursor.getColumnIndex("value")));
            // The shared path yields a single row that pairs the key device_id with
            // DeviceIdProvider's value.
            assertEquals(1, cursor.getCount());
        }
        assertEquals("vnd.android.cursor.item/com.sollenex.app.public.xq.shared_data", resolver.getType(shared));
        // A different path gives a null cursor, and insert on the shared path returns null.
        assertNull(resolver.query(Uri.parse("content://com.sollenex.app.public.xq/other"), null, null, null, null));
        assertNull(resolver.insert(shared, null));
    }
}
