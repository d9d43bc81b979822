package com.sollenex.android.events;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sollenex.android.base.AppEngine;
import com.sollenex.gear.common.event.LogEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records analytics events in the app's event log. Each event becomes a LogEvent (category the
 * page, action the action code, params the properties) written as one JSON line, which goes to
 * the log service
 * (com.sollenex.gear.common.event.LogService) as an event-log message: what 1, "key_type" 2,
 * "key_data" the text. The service writes event lines to the day's event log file. Until the
 * service is bound, lines wait in order (at most MAX_PENDING, the oldest dropped first).
 */
public class EventTracker {

    static final String LOG_SERVICE = "com.sollenex.gear.common.event.LogService";
    static final int MAX_PENDING = 500;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<String> pending = new ArrayList<>();
    private static Messenger messenger;
    private static boolean binding;
    /** The application the binding belongs to; a new one (a new process state) binds again. */
    private static Context boundContext;

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                // A service that gives no binder takes no lines; they wait in order.
                binding = false;
                return;
            }
            messenger = new Messenger(service);
            binding = false;
            flush();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
            binding = false;
        }
    };

    public static void track(TrackEvent event) {
        if (event == null) {
            return;
        }
        final String line;
        try {
            addIdentity(event);
            line = toJson(event);
        } catch (RuntimeException e) {
            ErrorListener errors = errorListener;
            if (errors != null) {
                errors.onTrackError(event, e);
            }
            return;
        }
        Listener tracked = listener;
        if (tracked != null) {
            tracked.onEventTracked(event);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.add(line);
                    while (pending.size() > MAX_PENDING) {
                        pending.remove(0);
                    }
                }
                flush();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void track(int page, int action) {
        track(new TrackEvent(page, action));
    }

    public static void trackAction(int page, int action) {
        track(page, action);
    }

    public static void trackClick(int page, int action) {
        track(page, action);
    }

    public static void trackCode(int page, int action) {
        track(page, action);
    }

    public static void trackEvent(int page, int action) {
        track(page, action);
    }

    public static void send(TrackEvent event) {
        track(event);
    }

    public static void report(TrackEvent event) {
        track(event);
    }

    public static void trackImmediate(TrackEvent event) {
        track(event);
    }

    /**
     * The event's log line.
     */
    static String toJson(TrackEvent event) {
        Map<String, String> properties = event.getProperties();
        String[] params = new String[properties.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            params[i++] = entry.getKey();
            params[i++] = entry.getValue();
        }
        return new LogEvent(event.getPage(), event.getAction(), null, params).toJson() + "\n";
    }

    /**
     * Sends the waiting lines when bound, else starts binding; runs on the main thread.
     */
    private static void flush() {
        if (boundContext != AppEngine.getInstance().getAppContext()) {
            messenger = null;
            binding = false;
        }
        if (messenger == null) {
            bind();
            return;
        }
        List<String> lines;
        synchronized (pending) {
            lines = new ArrayList<>(pending);
            pending.clear();
        }
        for (int i = 0; i < lines.size(); i++) {
            Message message = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            bundle.putInt("key_type", 2);
            bundle.putString("key_data", lines.get(i));
            message.obj = bundle;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                // The service went away: the unsent lines wait for the next binding.
                messenger = null;
                synchronized (pending) {
                    pending.addAll(0, lines.subList(i, lines.size()));
                }
                bind();
                return;
            }
        }
    }

    private static void bind() {
        Context context = AppEngine.getInstance().getAppContext();
        if (binding || context == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, LOG_SERVICE);
        boundContext = context;
        binding = context.bindService(intent, CONNECTION, Context.BIND_AUTO_CREATE);
    }

    // The app's start (AppInitState) sets these up.

    private static volatile EventTrackerConfig config = new EventTrackerConfig(EventTrackerConfig.POLICY_BATCH, 1, false);
    private static volatile String userId = "";
    private static volatile String appVersion = "";
    private static volatile Listener listener;
    private static volatile ErrorListener errorListener;
    private static volatile boolean showLogOnScreen;

    /**
     * Told of each event once it is recorded.
     */
    public interface Listener {
        void onEventTracked(TrackEvent event);
    }

    /**
     * Told of an event that could not be recorded.
     */
    public interface ErrorListener {
        void onTrackError(TrackEvent event, Throwable error);
    }

    /**
     * Takes the config and starts binding the log service, so the first events need not wait.
     */
    public static void init(Context context, EventTrackerConfig trackerConfig) {
        config = trackerConfig;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    public static EventTrackerConfig getConfig() {
        return config;
    }

    /**
     * The signed-in user; every later event carries it as "uid".
     */
    public static void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Every later event carries it as "app_version".
     */
    public static void setAppVersion(String version) {
        appVersion = version == null ? "" : version;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setListener(Listener trackedListener) {
        listener = trackedListener;
    }

    public static void setErrorListener(ErrorListener trackErrorListener) {
        errorListener = trackErrorListener;
    }

    /**
     * Whether each event is also shown on the screen, for testers.
     */
    public static void setShowLogOnScreen(boolean show) {
        showLogOnScreen = show;
    }

    public static boolean isShowLogOnScreen() {
        return showLogOnScreen;
    }

    private static void addIdentity(TrackEvent event) {
        if (!userId.isEmpty() && !event.getProperties().containsKey("uid")) {
            event.putProperty("uid", userId);
        }
        if (!appVersion.isEmpty() && !event.getProperties().containsKey("app_version")) {
            event.putProperty("app_version", appVersion);
        }
    }
}
