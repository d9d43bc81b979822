/*
 * Checks the debug logger end to end with two recording reporters. Logger.init takes a LogConfig
 * carrying the debug flag, tags and reporters, starts each reporter, and then routes log calls to
 * the ones that started. The recorders turn each call into a text line, so the assertions can read
 * the order, level letter and strictness flag of what arrived. The test reaches Logger through
 * INSTANCE, Companion, instance and static methods, and the logcat recorder receives the lines
 * from each of these routes.
 */
package com.rensara.framework.log;

import android.app.Application;
import android.content.Context;

import com.rensara.framework.log.debug.DebugReporter;
import com.rensara.framework.log.debug.LogConfig;
import com.rensara.framework.log.debug.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The log hands each line to the configured reporters; errors that must reach a crash service are
 * marked strict, and a reporter that fails to start is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    /**
     * Reporter stub that writes each call as one line in lines, starting with the level letter V,
     * D, I, W or E. Error lines end with the strict flag, so a line such as "E page false" shows
     * both the message and its strictness.
     */
    static class Recorder extends DebugReporter {
        final List<String> lines = new ArrayList<>();
        final String name;
        final boolean failsToStart;
        Map<String, Object> options;

        Recorder(String name, boolean failsToStart) {
            this.name = name;
            this.failsToStart = failsToStart;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public void init(Context context, Map<String, ?> options) {
            // Simulates a reporter that cannot start: after this throw, Logger.get returns null
            // for its name and a failure line reaches the reporter that did start.
            if (failsToStart) throw new IllegalArgumentException("init with null app key");
            // Keeps the map handed to init so the test can check that the LogConfig tags arrive as
            // reporter options.
            this.options = (Map<String, Object>) options;
        }

        @Override
        public void verbose(String message) {
            lines.add("V " + message);
        }

        @Override
        public void debug(String message) {
            // The suffix appears only when isDebug() is false; the test sets debug to true, so the
            // expected line is plain "D opened".
            lines.add("D " + message + (isDebug() ? "" : " (release)"));
        }

        @Override
        public void info(String message) {
            lines.add("I " + message);
        }

        @Override
        public void warn(String message) {
            lines.add("W " + message);
        }

        @Override
        public void error(String msg, boolean strict) {
            lines.add("E " + msg + " " + strict);
        }

        @Override
        public void error(String tag, Throwable throwable, boolean strict) {
            lines.add("E " + tag + ": " + throwable.getMessage() + " " + strict);
        }

        @Override
        public void error(Throwable throwable, boolean strict) {
            lines.add("E " + throwable.getMessage() + " " + strict);
        }
    }

    @Test
    public void linesReachTheReportersWithTheirStrictness() {
        Recorder logcat = new Recorder("logcat", false);
        Recorder crash = new Recorder("bugly", true);
        // The failing reporter is added before logcat, yet logcat's first recorded line, index 0,
        // is the report of that failure, so the lines from the calls below start at index 1.
        Logger.init(RuntimeEnvironment.getApplication(), new LogConfig()
                .setDebug(true)
                .setTags(Collections.<String, Object>singletonMap("app_key", "k"))
                .addReporter(crash)
                .addReporter(logcat));

        assertNull(Logger.get("bugly"));
        assertSame(logcat, Logger.get("logcat"));
        assertEquals("k", logcat.options.get("app_key"));
        assertTrue(logcat.lines.get(0).startsWith("E reporter bugly failed to start"));

        // An error without a tag goes out with strict false, while logException with a tag goes
        // out strict, as the expected lines "E page false" and "E push: lost true" show.
        Logger.INSTANCE.d("opened");
        Logger.Companion.error(new IllegalStateException("page"));
        Logger.instance.logException("push", new IllegalStateException("lost"));
        // getPrinter picks a printer by level name: "warn" writes through warn, giving "W slow",
        // and an unknown level such as "loud" gives null.
        Logger.getPrinter("warn").print("slow");
        assertEquals("D opened", logcat.lines.get(1));
        assertEquals("E page false", logcat.lines.get(2));
        assertEquals("E push: lost true", logcat.lines.get(3));
        assertEquals("W slow", logcat.lines.get(4));
        assertNull(Logger.getPrinter("loud"));
    }
}
