/*
 * Registers test states on the shared StateManager and drives them by index. The tests check that
 * asking for a state runs, in the order added, every not-yet-run state up to it, each once, and
 * reports the outcome through a StateCallback. setUp calls reset on the shared instance before
 * each test, so states from one test do not carry into the next.
 */
package com.rensara.framework.state;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * States run once each, in the order added, up to the one asked for; the top activity is known.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateManagerTest {

    private final List<String> ran = new ArrayList<>();

    /**
     * Inner class, so every Step writes into this test's ran list: it records its name on success,
     * or throws its name as an IllegalStateException when fails is set.
     */
    private class Step extends StateBase {
        private final String name;
        private final boolean fails;

        Step(String name, boolean fails) {
            this.name = name;
            this.fails = fails;
        }

        @Override
        public void onCreateState() {
            // States are given a context before they run; a state without one fails this
            // assertion.
            assertNotNull(getContext());
            if (fails) throw new IllegalStateException(name);
            ran.add(name);
        }

        @Override
        public int getStateType() {
            return ran.size();
        }
    }

    private static class Result implements StateCallback {
        boolean success;
        Exception error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }
    }

    @Before
    public void setUp() {
        StateManager.instance.reset();
    }

    @Test
    public void runsStatesInOrderOnceEach() {
        StateManager.instance.addState(new Step("init", false));
        StateManager.instance.addState(new Step("post", false));
        StateManager.instance.addState(new Step("splash", false));

        // setState(0) runs only init; tryState(1) then answers false without running post, since
        // ran lacks post until the callback call below.
        StateManager.instance.setState(0, null);
        assertFalse(StateManager.tryState(1));
        Result result = new Result();
        // Runs post and reports success; splash, at index 2, is never run, so ran ends as init,
        // post.
        StateManager.tryStateWithCallback(1, result);

        assertTrue(result.success);
        assertTrue(StateManager.tryState(1));
        assertFalse(StateManager.tryState(2));
        assertEquals(Arrays.asList("init", "post"), ran);
    }

    @Test
    public void aFailingStateStopsTheLaterOnes() {
        StateManager.instance.addState(new Step("init", false));
        StateManager.instance.addState(new Step("post", true));
        StateManager.instance.addState(new Step("splash", false));

        Result result = new Result();
        // Runs init, then post throws; the exception goes to onError instead of out of the call,
        // and splash after it is skipped.
        StateManager.tryStateWithCallback(2, result);

        assertFalse(result.success);
        assertEquals("post", result.error.getMessage());
        assertEquals(Arrays.asList("init"), ran);
        Result outside = new Result();
        // Index 5 is past the three states, and the out-of-range error also arrives through
        // onError.
        StateManager.instance.setState(5, outside);
        assertTrue(outside.error instanceof IndexOutOfBoundsException);
    }

    @Test
    public void knowsTheTopAndCurrentActivity() {
        StateManager.instance.addState(new Step("init", false));
        StateManager.instance.setState(0, null);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), StateManager.getTopActivity());
        assertSame(second.get(), StateManager.getCurrentActivity());

        second.pause().stop().destroy();
        assertSame(first.get(), StateManager.getTopActivity());
        // After second is destroyed, the top falls back to first, but current is null: the current
        // activity was second, and clearing it does not fall back to first.
        assertNull(StateManager.getCurrentActivity());
    }
}
