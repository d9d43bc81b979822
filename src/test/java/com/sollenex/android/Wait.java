package com.sollenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The one wait that the tests share: runs the main looper until a state holds, up to ten seconds,
 * so that a loaded two-core machine passes as an idle one does.
 */
public final class Wait {

    private static final long LIMIT_MS = 10_000;

    private Wait() {
    }

    /** Waits until done holds or ten seconds pass; answers whether it holds. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        return until(Duration.ZERO, done);
    }

    /**
     * The same wait, moving the main looper's clock on by tick each round, for work that the
     * screen posts with a delay.
     */
    public static boolean until(Duration tick, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + LIMIT_MS;
        shadowOf(Looper.getMainLooper()).idleFor(tick);
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(tick);
        }
        return true;
    }
}
