/*
 * Covers two screens. On StatusPrivacyActivity, tapping the private row moves the check mark, and
 * saving returns RESULT_OK with extra_is_private true. EditUserInfoActivity finishes without a
 * result intent when the text is unchanged and returns the new text when it changed. Every save
 * click is preceded by idle(), which drains the main looper and re-arms ButterKnife's shared
 * debounce, and rearm does the same after each test.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sollenex.android.R;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's privacy picked and saved; the profile's text editor hands back only a changed text. */
@RunWith(RobolectricTestRunner.class)
public class StatusPrivacyActivityTest {

    /**
     * ButterKnife's click debounce is re-armed by a runnable posted on the clicked view; one that
     * an earlier test posted never runs, so it is re-armed here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // The field is static, so the target object is null; setting it to true lets the next
            // ButterKnife click through.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A later test's clicks would be dropped if the debounce were left disarmed. */
    @After
    public void rearm() {
        idle();
    }

    @Test
    public void privateIsPickedAndSaved() {
        StatusPrivacyActivity screen = Robolectric.buildActivity(StatusPrivacyActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.public_check).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.private_check).getVisibility());
        screen.findViewById(R.id.private_state).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.private_check).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.public_check).getVisibility());
        // The private_state click disarmed the debounce; without re-arming it, the save click
        // would be dropped and no result would be set.
        idle();
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("extra_is_private", false));
    }

    @Test
    public void theEditorReturnsOnlyAChangedText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)
                .putExtra("EXTRA_TYPE", "type_description").putExtra("EXTRA_INPUT_TEXT", "Value investor");
        EditUserInfoActivity unchanged = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
        // Re-armed before the first save in case an earlier click in this process left the
        // debounce off.
        idle();
        unchanged.findViewById(R.id.action_save).performClick();
        assertTrue(unchanged.isFinishing());
        // An unchanged text finishes the editor with no result intent at all.
        assertNull(shadowOf(unchanged).getResultIntent());

        // The same intent is reused, so the edited editor starts from the same original text as
        // the unchanged one.
        EditUserInfoActivity edited = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
        ((EditText) edited.findViewById(R.id.input_text)).setText("Long-term value investor");
        idle();
        edited.findViewById(R.id.action_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edited).getResultCode());
        assertEquals("Long-term value investor", shadowOf(edited).getResultIntent().getStringExtra("EXTRA_INPUT_TEXT"));
    }
}
