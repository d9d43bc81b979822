/*
 * Checks that CommentNavigator keeps one cached draft per post-and-reply pair, and that its editor
 * intent targets the editor screen with the write type and post id. Drafts are saved through
 * AppPreferences, so the test resets the cache before saving any.
 */
package com.sollenex.android.base.util;

import android.app.Application;
import android.content.Intent;

import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.community.model.Comment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentNavigatorTest {

    @Test
    public void aDraftReplacesTheEarlierOneForTheSamePostOrReply() {
        Application app = RuntimeEnvironment.getApplication();
        // Resetting the cache to an empty JSON array keeps drafts from other tests out of the
        // contains checks below.
        AppPreferences.setCommentCache("[]");
        CommentNavigator.openComment(draft(7, 0, "first"), app);
        CommentNavigator.openComment(draft(7, 3, "reply"), app);
        // This draft has the same post 7 and reply 0 as the first one, so "second" must replace
        // "first". The reply-3 draft is keyed apart and must stay beside it.
        CommentNavigator.openComment(draft(7, 0, "second"), app);
        String cache = AppPreferences.getCommentCache("[]");
        assertTrue(cache, cache.contains("second") && cache.contains("reply") && !cache.contains("first"));

        // With a null fourth argument, the intent is expected to carry write type 1 and post 7 as
        // a long extra.
        Intent editor = CommentNavigator.editor(app, 7, "ann", null);
        assertEquals(CommentNavigator.EDITOR, editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("extra_write_type", 0));
        assertEquals(7L, editor.getLongExtra("extra_status_id", 0));
    }

    private static Comment draft(long statusId, long replyId, String text) {
        Comment comment = new Comment();
        comment.setStatusId(statusId);
        comment.setReplyCommentId(replyId);
        comment.setText(text);
        return comment;
    }
}
