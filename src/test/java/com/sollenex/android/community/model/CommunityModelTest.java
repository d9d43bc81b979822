/*
 * Checks how the community model classes map to JSON through the shared GsonProvider Gson,
 * including snake_case keys, millisecond dates and nested objects. It also covers Status's
 * Parcelable round trip and the values derived in Status, PicSize, User and ShareMessage: picture
 * proportion, the small-image test, avatar URL variants and per-channel share texts. Each test
 * builds its objects directly, with Application as the Robolectric application.
 */
package com.sollenex.android.community.model;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.JsonParseException;
import com.rensara.framework.base.json.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityModelTest {

    @Test
    public void statusReadsTheApisNames() {
        // The JSON mixes snake_case keys such as reply_count with camelCase ones such as
        // likeCount, and the nested user and retweeted status are parsed in the same call.
        Status status = GsonProvider.getGson().fromJson("{\"id\":7,\"reply_count\":4,\"retweet_count\":2,"
                + "\"likeCount\":5,\"createdAt\":1700000000123,"
                + "\"retweeted_status\":{\"id\":6,\"text\":\"origin\"},"
                + "\"user\":{\"id\":9,\"screenName\":\"bob\",\"show_followed_button\":true}}", Status.class);
        assertEquals(7L, status.getStatusId());
        assertEquals(4, status.getCommentsCount());
        assertEquals(2, status.getRetweetsCount());
        assertEquals(5, status.getLikeCount());
        // createdAt is read as epoch milliseconds into a Date.
        assertEquals(1700000000123L, status.getCreatedAt().getTime());
        assertEquals("origin", status.getRetweetedStatus().getText());
        assertEquals(9L, status.getUser().getUserId());
        assertTrue(status.getUser().isShowFollowedButton());

        // Serializing writes the same names back, with reply_count rather than the getter's name
        // and the date as a millisecond number.
        String json = GsonProvider.getGson().toJson(status);
        assertTrue(json.contains("\"reply_count\":4"));
        assertTrue(json.contains("\"createdAt\":1700000000123"));
    }

    @Test(expected = JsonParseException.class)
    public void aDateThatIsNoTimestampIsRejected() {
        // A createdAt that is a string rather than a number must fail the whole parse with
        // JsonParseException.
        GsonProvider.getGson().fromJson("{\"createdAt\":\"yesterday\"}", Comment.class);
    }

    @Test
    public void timelineRowsAndCommentsReadTheirSnakeCaseNames() {
        PublicTimelineStatus row = GsonProvider.getGson().fromJson("{\"id\":3,\"reply_count\":12,\"like_count\":1,"
                + "\"link_stock_desc\":\"up\",\"pic\":[\"a\",\"b\"],\"feedback\":[{\"id\":0,\"reason\":\"spam\",\"type\":2}]}",
                PublicTimelineStatus.class);
        assertEquals(3L, row.getStatusId());
        assertEquals(12, row.getReplyCount());
        assertEquals("up", row.getLinkStockDesc());
        assertEquals(2, row.getPic().length);
        assertEquals("spam", row.getFeedback().get(0).getReason());

        // data holds a JSON string and category is an unasserted number; only the id and dan_id
        // mappings are checked.
        PublicTimeline timeline = GsonProvider.getGson().fromJson("{\"id\":40,\"category\":99,\"dan_id\":5,\"data\":\"{}\"}",
                PublicTimeline.class);
        assertEquals(40L, timeline.getTimelineId());
        assertEquals(5L, timeline.getDanId());

        Comment comment = GsonProvider.getGson().fromJson("{\"id\":1,\"image\":\"http://pic/1.png\"}", Comment.class);
        // The "image" key fills the comment's picture.
        assertEquals("http://pic/1.png", comment.getCommentPicture());
    }

    @Test
    public void statusSurvivesAParcelWithItsNestedParts() {
        Status status = new Status();
        status.setStatusId(1L);
        status.setIsAnswer(true);
        User user = new User();
        user.setScreenName("alice");
        status.setUser(user);
        Card card = new Card();
        card.type = "stock";
        card.clientFollow = 1;
        status.setCard(card);
        Comment comment = new Comment();
        comment.setText("hi");
        status.setExcellentComments(Collections.singletonList(comment));
        status.setPicSizes(Collections.singletonList(new PicSize(10, 20)));
        status.setReplyUserImages(Arrays.asList("x", "y"));

        Parcel parcel = Parcel.obtain();
        status.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel would start
        // after the written data.
        parcel.setDataPosition(0);
        Status back = Status.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertTrue(back.isAnswer());
        assertEquals("alice", back.getUser().getScreenName());
        assertEquals(1, back.card.clientFollow);
        assertEquals("hi", back.getExcellentComments().get(0).getText());
        assertEquals(20, back.getPicSizes().get(0).getHeight());
        assertEquals(Arrays.asList("x", "y"), back.getReplyUserImages());
        // A status written without a retweeted status reads back null rather than an empty one.
        assertNull(back.getRetweetedStatus());
    }

    @Test
    public void proportionFollowsTheFirstPictureElseHalf() {
        Status status = new Status();
        // With no picture sizes the proportion defaults to 0.5.
        assertEquals(0.5f, status.proportion(), 0f);
        status.setPicSizes(Arrays.asList(new PicSize(1000, 250), new PicSize(10, 30)));
        // Only the first picture counts: 250 / 1000 = 0.25, and the second size is ignored.
        assertEquals(0.25f, status.proportion(), 0f);
        status.setPicSizes(Collections.singletonList(new PicSize(400, 300)));
        // 300 / 400 = 0.75, height over width.
        assertEquals(0.75f, status.proportion(), 0f);
        status.setPicSizes(Collections.singletonList(new PicSize(0, 300)));
        // A zero width gives the 0.5 default instead of a division by zero.
        assertEquals(0.5f, status.proportion(), 0f);
    }

    @Test
    public void smallImagesHaveBothSidesWithinTheLimit() {
        assertTrue(new PicSize(120, 80).isSmallImage());
        // 120 by 80 is small but 121 by 80 is not, so 120 lies inside the limit. A zero side is
        // never small.
        assertFalse(new PicSize(121, 80).isSmallImage());
        assertFalse(new PicSize(80, 0).isSmallImage());
    }

    @Test
    public void avatarSizesDeriveFromTheServedUrl() {
        User user = new User();
        // With no profile URL, every derived variant is null.
        assertNull(user.getProfileDefaultImageUrl());
        assertNull(user.getProfileImageWidth_100());
        user.setProfileImageUrl("http://img.example/a.png?v=2");
        assertEquals("http://img.example/a.png?v=2", user.getProfileDefaultImageUrl());
        // The URL already has a query, so the width is appended with & rather than ?.
        assertEquals("http://img.example/a.png?v=2&width=100", user.getProfileImageWidth_100());
        assertEquals("http://img.example/a.png?v=2&width=640", user.getProfileLargeImageUrl());
    }

    @Test
    public void shareTextsFallBackToThePlainOnesPerChannel() {
        ShareMessage message = new ShareMessage();
        message.setTitle("plain");
        message.setText("body");
        message.getTitleMap().put("wx_title", "friends");
        // The per-channel map is consulted first, and any channel without an entry falls back to
        // the plain title or text.
        assertEquals("friends", message.getTitle("wx_title"));
        assertEquals("plain", message.getTitle("weibo_title"));
        assertEquals("body", message.getText("wx_friend_content"));
    }
}
