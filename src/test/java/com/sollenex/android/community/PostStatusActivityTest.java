/*
 * Drives PostStatusActivity while signed in and checks what reaches the BackendStandIn server and
 * the DraftManager store. A send is confirmed by polling the server's status list through find and
 * assertPosted, and each status found is deleted again because the server's data outlives a test.
 * Closing the editor with back brings up a MaterialDialog whose buttons decide whether a draft is
 * kept. DraftBoxActivity reopens a saved draft. Draft tests first empty the store so counts and
 * indices refer only to their own draft.
 */
package com.sollenex.android.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.data.local.db.draft.DraftManager;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status editor, signed in as alice: typed text goes to the stand-in as a new status; text
 * left behind goes to the draft box, which lists it and opens it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PostStatusActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test needs a signed-in session; tearDown signs out again.
        AppStart.startSignedIn();
    }

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    private static PostStatusActivity open(Intent intent) {
        return Robolectric.buildActivity(PostStatusActivity.class, intent).setup().get();
    }

    private static PostStatusActivity openEditor() {
        return open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class));
    }

    private static void type(PostStatusActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.status_edit)).setText(text);
    }

    /**
     * Reads up to 200 statuses from /get_status_list and returns the first whose given field
     * equals text exactly, or null if none matches; any I/O or JSON failure is rethrown as an
     * unchecked AssertionError so the method can be called from the lambda in assertPosted.
     */
    private static JsonElement find(String field, String text) {
        try (InputStreamReader in = new InputStreamReader(new URL(BackendStandIn.start().getBaseUrl()
                + "/get_status_list?count=200").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement status : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("list")) {
                JsonElement content = status.getAsJsonObject().get(field);
                // Statuses that lack the field are skipped, which lets reposts be matched on
                // "text" while plain statuses are matched on "content".
                if (content != null && text.equals(content.getAsString())) {
                    return status;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the stand-in to hold the status, then takes it away (the stand-in outlives a test). */
    private static void assertPosted(String field, String text) throws Exception {
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        JsonElement[] found = new JsonElement[1];
        Wait.until(() -> (found[0] = find(field, text)) != null);
        // The result of Wait.until is not checked, so this assertion is what fails when the status
        // never shows up.
        assertNotNull(found[0]);
        // Deleting the status keeps a later run from finding this same text before its own post
        // arrives.
        RichTextActivityTest.removeStatus(found[0]);
    }

    @Test
    public void typedTextIsPostedAsANewStatus() throws Exception {
        PostStatusActivity editor = openEditor();
        type(editor, "Bought more at the open");
        editor.findViewById(R.id.tv_action_send).performClick();
        // Read straight after the send click, then compared once queued main-thread work has run,
        // to show that sending added no draft.
        long drafts = DraftManager.getInstance().getDraftCount();
        assertPosted("content", "Bought more at the open");
        // Runs the main looper's pending tasks so that finishing, and any draft saving, has
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(drafts, DraftManager.getInstance().getDraftCount());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        PostStatusActivity editor = openEditor();
        // Text of spaces only counts as empty: the editor stays open.
        type(editor, "   ");
        editor.findViewById(R.id.tv_action_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
    }

    @Test
    public void textLeftBehindIsSavedAsADraftThatOpensAgain() throws Exception {
        // Emptying the store makes the later counts of 1 and 0 and the list index 0 refer only to
        // the draft saved here.
        for (Draft old : DraftManager.getInstance().getDrafts()) {
            DraftManager.getInstance().deleteDraft(old.getId());
        }
        PostStatusActivity editor = openEditor();
        type(editor, "Half a thought on margins");
        // Back with text in the editor brings up the save dialog; its positive button keeps a
        // draft.
        editor.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(1, DraftManager.getInstance().getDraftCount());

        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        ListView list = box.findViewById(R.id.draft_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Clicks the first draft row using a freshly inflated view for it, with position 0 and id
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent reopen = shadowOf(box).getNextStartedActivity();
        // Opening a draft removes it from the store, so the count falls from 1 to 0.
        assertEquals(0, DraftManager.getInstance().getDraftCount());

        // The intent from the draft box carries what is needed to rebuild the editor's text.
        PostStatusActivity again = open(reopen);
        assertEquals("Half a thought on margins", again.getContent(true));
    }

    @Test
    public void anOffersAnswerLeftBehindIsSavedWithTheCommentItAnswers() throws Exception {
        for (Draft old : DraftManager.getInstance().getDrafts()) {
            DraftManager.getInstance().deleteDraft(old.getId());
        }
        // The comment being answered only needs its id here; 7001 is what the draft must keep.
        Comment comment = new Comment();
        comment.setId(7001);
        PostStatusActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class)
                .putExtra("extra_write_type", 6).putExtra("extra_status_id", 5001L).putExtra("extra_comment", comment));
        type(editor, "Dividends, mostly");
        editor.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Index 0 is this draft, because the store was emptied first.
        Draft draft = DraftManager.getInstance().getDrafts().get(0);
        assertEquals(6, draft.getType());
        // The draft's text is stored as JSON carrying the comment_id of the answered comment,
        // alongside the write type 6 taken from the intent.
        assertEquals(7001, JsonParser.parseString(draft.getText()).getAsJsonObject().get("comment_id").getAsLong());
    }

    @Test
    public void notSavingLeavesNoDraft() throws Exception {
        // Counted before the editor opens, so any draft the discard path wrongly kept would show
        // up as a difference.
        long before = DraftManager.getInstance().getDraftCount();
        PostStatusActivity editor = openEditor();
        type(editor, "Never mind");
        editor.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(before, DraftManager.getInstance().getDraftCount());
    }

    @Test
    public void aRepostPostsWithinTheLimitAndIsRefusedPastIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostStatusActivity.class)
                .putExtra("extra_write_type", 2).putExtra("extra_status_id", 5001L);
        // Both editors are opened from the same intent, write type 2 on status 5001.
        PostStatusActivity tooLong = open(intent);
        // new char[141] holds 141 NUL characters; replacing them gives 141 'x', one past the
        // 140-character limit the refusal covers.
        type(tooLong, new String(new char[141]).replace('\0', 'x'));
        tooLong.findViewById(R.id.tv_action_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refused repost leaves the editor open and shows the toast checked next.
        assertFalse(tooLong.isFinishing());
        assertEquals("转发不能超过140字", ShadowToast.getTextOfLatestToast());

        // A second editor is opened from the same intent because the first still holds the
        // overlong text.
        PostStatusActivity repost = open(intent);
        type(repost, "Agree with this");
        repost.findViewById(R.id.tv_action_send).performClick();
        // A repost's text is matched on the status's "text" field, not "content".
        assertPosted("text", "Agree with this");
    }
}
