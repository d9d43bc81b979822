/*
 * Checks PostCommentActivity as started from StatusDetailActivity's comment button: the mini
 * layout, posting a comment, and per-status drafts kept in AppPreferences. openFromDetail builds
 * the detail, clicks its button and builds the editor from the started intent, so every test goes
 * through the real launch path. setUp empties the draft cache, and the posting test removes its
 * comment through /delete_comment.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.community.model.Comment;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment editor opened from the status detail's comment button: a mini editor whose send
 * button posts the comment to the stand-in; closing it keeps the text as a draft for that status.
 */
@RunWith(RobolectricTestRunner.class)
public class PostCommentActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startSignedIn();
        // Resets the stored drafts to an empty JSON array, so the draft count below starts from
        // zero in every test.
        AppPreferences.setCommentCache("[]");
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    /** The editor that the detail's comment button of the status starts. */
    private static PostCommentActivity openFromDetail(long statusId) throws Exception {
        // Waits only for the status, not for comments, before clicking the button, then checks
        // that the intent targets PostCommentActivity before building the editor from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", statusId);
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        Wait.until(() -> detail.getStatus() != null);
        detail.findViewById(R.id.bottom_menu_write_comment).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PostCommentActivity.class, started).setup().get();
    }

    /**
     * First comment whose text equals the given text exactly, or null.
     */
    private static Comment shown(StatusDetailActivity detail, String text) {
        for (Comment comment : detail.getComments()) {
            if (text.equals(comment.getText())) {
                return comment;
            }
        }
        return null;
    }

    @Test
    public void theDetailsCommentButtonOpensTheMiniEditorWhichPostsTheComment() throws Exception {
        PostCommentActivity editor = openFromDetail(5003);
        // Opened from the detail, the editor shows the mini actions and hides the full status
        // action bar.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mini_actions).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.rl_write_status_action_bar).getVisibility());

        ((EditText) editor.findViewById(R.id.status_edit)).setText("Margins hold up.");
        // Send is checked only after text has been entered.
        assertTrue(editor.sendComment.isEnabled());
        editor.sendComment.performClick();
        Wait.until(editor::isFinishing);
        assertTrue(editor.isFinishing());

        // The detail, opened again, lists it among the status's comments.
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class).putExtra("status_id", 5003L))
                .setup().get();
        // A one-element array lets the lambda keep the comment it finds, because a lambda cannot
        // assign to a local variable.
        Comment[] posted = new Comment[1];
        Wait.until(() -> (posted[0] = shown(detail, "Margins hold up.")) != null);
        assertNotNull(posted[0]);
        // Sends the posted comment's id to the BackendStandIn /delete_comment endpoint and
        // requires HTTP 200.
        HttpURLConnection delete = (HttpURLConnection) new URL(BackendStandIn.start().getBaseUrl()
                + "/delete_comment").openConnection();
        delete.setDoOutput(true);
        delete.getOutputStream().write(("id=" + posted[0].getId()).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, delete.getResponseCode());
    }

    @Test
    public void closingKeepsTheTextAsTheStatussDraftAndTheNextEditorRestoresIt() throws Exception {
        PostCommentActivity editor = openFromDetail(5003);
        ((EditText) editor.findViewById(R.id.status_edit)).setText("Half a thought");
        // Back finishes the editor at once, and the draft must already be stored when it does.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Drafts are stored as a JSON array of Comment objects; exactly one must exist, tied to
        // status 5003.
        Comment[] drafts = new Gson().fromJson(AppPreferences.getCommentCache("[]"), Comment[].class);
        assertEquals(1, drafts.length);
        assertEquals(5003, drafts[0].getStatusId());

        PostCommentActivity again = openFromDetail(5003);
        // Runs the pending main-looper tasks so that the draft restore has run before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Half a thought", ((EditText) again.findViewById(R.id.status_edit)).getText().toString());
        // Another status has no draft.
        PostCommentActivity other = openFromDetail(5001);
        // Status 5001 has no draft, so its editor starts empty even though 5003's draft is still
        // stored.
        assertEquals("", ((EditText) other.findViewById(R.id.status_edit)).getText().toString());
    }
}
