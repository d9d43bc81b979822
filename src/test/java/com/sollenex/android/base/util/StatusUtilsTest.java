/*
 * Pins how StatusUtils builds picture URLs from a base address plus a "!" rendition suffix. It
 * also covers how it reads answer state, source text and share content from posts and comments,
 * and how it styles the send button. PicSize entries supply the width and height that decide
 * orientation and which rendition is chosen.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusUtilsTest {

    @Test
    public void picturesGetTheRenditionTheirSizeNeeds() {
        // Only a suffix after the last path segment is stripped, so a "!" inside a directory name
        // stays.
        assertEquals("http://img/a/p.png", StatusUtils.getImageBaseUrl("http://img/a/p.png!custom300.jpg"));
        assertEquals("http://img/a!b/p.png", StatusUtils.getImageBaseUrl("http://img/a!b/p.png"));
        // A wide 800 by 200 picture gets the custom660 rendition in place of the thumb suffix.
        // With no sizes, custom300 is used.
        assertEquals("http://img/p.png!custom660.jpg",
                StatusUtils.getSizedImageUrl("http://img/p.png!thumb.jpg", Arrays.asList(new PicSize(800, 200))));
        assertEquals("http://img/p.png!custom300.jpg",
                StatusUtils.getSizedImageUrl("http://img/p.png", Collections.<PicSize>emptyList()));
        // a gif is played from its own file
        assertTrue(StatusUtils.isGif("http://img/p.GIF!custom300.jpg"));
        // The gif check ignores case, and for a gif the suffix is removed instead of being
        // replaced. Null sizes are accepted here.
        assertEquals("http://img/p.gif", StatusUtils.getSizedImageUrl("http://img/p.gif!x.jpg", null));
        assertEquals("", StatusUtils.getThumbnailUrl(null));

        Comment comment = new Comment();
        // A comment with no picture gives "" rather than null.
        assertEquals("", StatusUtils.getImageUrl(comment));
        comment.setCommentPicture("http://img/1.png, http://img/2.png");
        // The picture field is comma-separated with a space after the comma, and the first entry
        // comes back as is.
        assertEquals("http://img/1.png", StatusUtils.getCommentImageUrl(comment));
    }

    @Test
    public void statesSourceAndLinks() {
        Status question = new Status();
        question.setType("UNANSWERED");
        Comment comment = new Comment();
        comment.setStatus(question);
        // The answer state is the type of the comment's attached status. With no status attached,
        // it is "".
        assertEquals("UNANSWERED", StatusUtils.getAnswerState(comment));
        assertEquals("", StatusUtils.getAnswerState(new Comment()));

        // The link markup and the surrounding spaces are removed, leaving only the anchor text.
        assertEquals("iPhone", StatusUtils.formatSource(" <a href=\"http://x\">iPhone</a> "));
        assertEquals("", StatusUtils.formatSource(null));
        // The id is joined with "&" because the URL already has a query.
        assertEquals("http://n/a?x=1&status_id=42", StatusUtils.appendStatusId("http://n/a?x=1", 42));
    }

    @Test
    public void sendButtonFollowsItsStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView button = new TextView(activity);
        StatusUtils.setSendButtonStyle(StatusUtils.SEND_DISABLED, button, activity);
        assertFalse(button.isEnabled());
        // The disabled colour is recorded so the test can show that the paid style changes it.
        int plain = button.getCurrentTextColor();
        StatusUtils.setSendButtonStyle(StatusUtils.SEND_ENABLED_PAID, button, activity);
        assertTrue(button.isEnabled());
        assertNotEquals(plain, button.getCurrentTextColor());
    }

    @Test
    public void pictureSizesDecideTheShareThumbnail() {
        Status status = new Status();
        status.setPicSizes(Arrays.asList(new PicSize(800, 200), new PicSize(0, 0)));
        // Index 0 is 800 by 200, wider than tall. Index 1 is 0 by 0 and counts as having no size.
        // Index 2 is past the end of the list and gives false rather than throwing.
        assertTrue(StatusUtils.isLandscape(status, 0));
        assertFalse(StatusUtils.hasImageSize(status, 1));
        assertFalse(StatusUtils.isLandscape(status, 2));
        assertTrue(StatusUtils.isCustomUrl("http://img/p.png!custom300.jpg"));
        // A path with no file behind it is not counted as an image file.
        assertFalse(StatusUtils.isImageFile("/no/such/file.png"));

        // a share carries the text without markup, the status page and the first picture
        status.setUserId(7);
        status.setStatusId(42);
        status.setText("<b>Margins</b> held");
        status.setPic("http://img/a.png,http://img/b.png");
        // The share text drops HTML tags, and the URL ends in the user id followed by the status
        // id. The thumbnail is the first comma-separated picture with the custom300 rendition.
        ShareMessage share = StatusUtils.getShareContent(status);
        assertEquals("Margins held", share.getText());
        assertTrue(share.getUrl().endsWith("/7/42"));
        assertEquals("http://img/a.png!custom300.jpg", share.getThumbImageUrl());
    }
}
