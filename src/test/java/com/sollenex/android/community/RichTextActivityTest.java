/*
 * Checks that RichTextActivity refuses to send until both title and body are filled, then reads
 * back the sent status from the BackendStandIn server's list and deletes it. removeStatus is
 * package-visible and also used by PostStatusActivityTest, which relies on the same status list.
 */
package com.sollenex.android.community;

import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A long post needs its title and body, and goes to the stand-in as one status opening with the
 * title.
 */
@RunWith(RobolectricTestRunner.class)
public class RichTextActivityTest {

    @Before
    public void setUp() throws Exception {
        // No sign-in is made here, so tearDown only switches back to production.
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    /** The stand-in's statuses outlive a test: the one posted here goes again. */
    static void removeStatus(JsonElement status) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(BackendStandIn.start().getBaseUrl()
                + "/delete_status").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("status_id=" + status.getAsJsonObject().get("id").getAsLong()).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    /**
     * Returns the first status among up to 200 whose "content" starts with prefix, or null when
     * none does; failures reach the caller as checked exceptions.
     */
    private static JsonElement postedWith(String prefix) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(BackendStandIn.start().getBaseUrl()
                + "/get_status_list?count=200").openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement status : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("list")) {
                JsonElement content = status.getAsJsonObject().get("content");
                if (content != null && content.getAsString().startsWith(prefix)) {
                    return status;
                }
            }
        }
        return null;
    }

    @Test
    public void aTitledPostIsSentAsOneStatus() throws Exception {
        RichTextActivity editor = Robolectric.buildActivity(RichTextActivity.class).setup().get();
        // An empty title is checked first, so the body is not checked until a title is set.
        editor.findViewById(R.id.rich_send).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.rich_title)).setText("Margins & moats");
        editor.findViewById(R.id.rich_send).performClick();
        assertEquals("请输入正文", ShadowToast.getTextOfLatestToast());
        // The missing body keeps the editor open.
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.status_edit)).setText("Line one\nLine two");
        editor.findViewById(R.id.rich_send).performClick();
        // Sending is asynchronous, so the success toast is only checked after the editor begins
        // finishing.
        Wait.until(() -> editor.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // The prefix is enough to find the post, because the stored content starts with the title
        // wrapped in an h4 tag.
        JsonElement posted = postedWith("<h4>Margins");
        // Deleting before the content assertion means the status goes even if that assertion
        // fails.
        removeStatus(posted);
        // The title "Margins & moats" becomes <h4>Margins &amp; moats</h4> with the ampersand
        // escaped, and the body's newline becomes <br/>.
        assertEquals("<h4>Margins &amp; moats</h4>Line one<br/>Line two", posted.getAsJsonObject().get("content").getAsString());
    }
}
