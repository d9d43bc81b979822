/*
 * Binds EventTracker to a fake log service by registering a Messenger under
 * EventTracker.LOG_SERVICE through Robolectric's bind-service shadow. It then checks that tracked
 * events arrive as messages with what set to 1, each carrying a Bundle with a type and data.
 * Delivery goes through the main looper, so the test idles the looper before reading what was
 * received.
 */
package com.sollenex.android.events;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTrackerTest {

    @Test
    public void trackedEventsReachTheLogServiceInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Bundle> received = new ArrayList<>();
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every message that reaches the fake service must use what 1; anything else fails
                // inside the handler.
                assertEquals(1, msg.what);
                received.add((Bundle) msg.obj);
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EventTracker.LOG_SERVICE), service.getBinder());

        // lines that earlier tests' screens tracked go out first
        EventTracker.trackClick(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling flushed any queued lines, and clearing drops them, so the counts below see only
        // the two events from this test.
        received.clear();

        // Setting pageId twice keeps the last value: put overwrites the 7 from addProperty, so the
        // serialized line holds pageId 8. The key is written as the two ids joined by an
        // underscore, here 1000_24, and the line ends with a newline.
        EventTracker.track(new TrackEvent(1000, 24).addProperty("pageId", "7").put("pageId", "8"));
        EventTracker.trackClick(1700, 10);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        assertEquals(2, received.get(0).getInt("key_type"));
        String first = received.get(0).getString("key_data");
        assertTrue(first, first.contains("\"key\":\"1000_24\"") && first.contains("\"pageId\":\"8\"") && first.endsWith("\n"));
        assertTrue(received.get(1).getString("key_data").contains("1700_10"));
    }
}
