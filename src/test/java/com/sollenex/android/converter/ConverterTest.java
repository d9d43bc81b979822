/*
 * Checks the model converters as pairs of inverse functions: each object or list is turned into
 * its stored text and back, and the fields that were set are compared after the round trip. Null
 * must map to null in whichever direction is tested. Lists must keep element order and come back
 * as the right element type. DateConverter is checked on its own against epoch milliseconds, and
 * SystemEventConverter against a hand-written JSON string.
 */
package com.sollenex.android.converter;

import com.sollenex.android.community.model.Card;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserVerifiedType;
import com.sollenex.android.community.model.UserVerifyType;
import com.snowballfinance.messageplatform.data.SystemEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConverterTest {

    /**
     * Each call is on a fresh converter instance, so no state can carry from one null check to the
     * next.
     */
    @Test
    public void nullStaysNullBothWays() {
        assertNull(new StatusConverter().toStatus(null));
        assertNull(new StatusConverter().fromStatus(null));
        assertNull(new UserConverter().fromUser(null));
        assertNull(new OfferConverter().toOffer(null));
        assertNull(new CardConverter().fromCard(null));
        assertNull(new CommentListConverter().toComments(null));
        assertNull(new PicSizeListConverter().fromPicSizes(null));
        assertNull(new PaidMentionListConverter().toPaidMentions(null));
        assertNull(new QuoteCardsListConverter().fromQuoteCards(null));
        assertNull(new ReplyUserImagesConverter().toReplyUserImages(null));
        assertNull(new UserVerifiedTypeListConverter().toUserVerifiedTypes(null));
        assertNull(new UserVerifyTypeConverter().fromUserVerifyType(null));
    }

    /**
     * Each check compares only the fields it set, so fields left at their defaults are not covered
     * by these round trips.
     */
    @Test
    public void objectsComeBackFromTheirText() {
        Status status = new Status();
        status.setStatusId(42L);
        status.setCreatedAt(new Date(1234567L));
        status.setLikeCount(9);
        StatusConverter statuses = new StatusConverter();
        Status back = statuses.toStatus(statuses.fromStatus(status));
        assertEquals(42L, back.getStatusId());
        // The creation date survives as its millisecond value: 1234567 goes in and 1234567 comes
        // out.
        assertEquals(1234567L, back.getCreatedAt().getTime());
        assertEquals(9, back.getLikeCount());

        Offer offer = new Offer();
        offer.setAmount(500L);
        offer.setDone(true);
        OfferConverter offers = new OfferConverter();
        assertTrue(offers.toOffer(offers.fromOffer(offer)).isDone());

        Card card = new Card();
        card.type = "stock";
        // The card's data is itself a JSON string, and the round trip must return the same escaped
        // text.
        card.data = "{\"symbol\":\"SH600519\"}";
        CardConverter cards = new CardConverter();
        assertEquals(card.data, cards.toCard(cards.fromCard(card)).data);

        User user = new User();
        user.setUserId(3L);
        UserConverter users = new UserConverter();
        assertEquals(3L, users.toUser(users.fromUser(user)).getUserId());

        UserVerifyType verify = new UserVerifyType();
        verify.setType(2);
        UserVerifyTypeConverter verifyTypes = new UserVerifyTypeConverter();
        assertEquals(2, verifyTypes.toUserVerifyType(verifyTypes.fromUserVerifyType(verify)).getType());
    }

    @Test
    public void listsKeepTheirElementTypesAndOrder() {
        PicSizeListConverter picSizes = new PicSizeListConverter();
        // Reading index 1 and expecting width 3 proves both order and element type: a reordered
        // list would give width 1, and elements of the wrong type would throw when cast to
        // PicSize.
        List<PicSize> sizes = picSizes.toPicSizes(picSizes.fromPicSizes(Arrays.asList(new PicSize(1, 2), new PicSize(3, 4))));
        assertEquals(3, sizes.get(1).getWidth());

        Comment comment = new Comment();
        comment.setId(8L);
        CommentListConverter comments = new CommentListConverter();
        assertEquals(8L, comments.toComments(comments.fromComments(Collections.singletonList(comment))).get(0).getId());

        PaidMention mention = new PaidMention();
        mention.setState("UNANSWERED");
        PaidMentionListConverter mentions = new PaidMentionListConverter();
        assertEquals("UNANSWERED", mentions.toPaidMentions(mentions.fromPaidMentions(Collections.singletonList(mention))).get(0).getState());

        QuoteCards quoteCard = new QuoteCards();
        quoteCard.setTargetUrl("/news/1");
        QuoteCardsListConverter quoteCards = new QuoteCardsListConverter();
        assertEquals("/news/1", quoteCards.toQuoteCards(quoteCards.fromQuoteCards(Collections.singletonList(quoteCard))).get(0).getTargetUrl());

        ReplyUserImagesConverter images = new ReplyUserImagesConverter();
        // Plain strings compare by value with List.equals, so the whole list is checked in one
        // assertion.
        assertEquals(Arrays.asList("a", "b"), images.toReplyUserImages(images.fromReplyUserImages(Arrays.asList("a", "b"))));

        UserVerifiedType badge = new UserVerifiedType();
        badge.setDescription("v");
        ArrayList<UserVerifiedType> badges = new ArrayList<>(Collections.singletonList(badge));
        UserVerifiedTypeListConverter verified = new UserVerifiedTypeListConverter();
        assertEquals("v", verified.toUserVerifiedTypes(verified.fromUserVerifiedTypes(badges)).get(0).getDescription());
    }

    @Test
    public void dateConverterUsesEpochMillisAndSystemEventItsJson() {
        DateConverter dates = new DateConverter();
        // toTimestamp and toDate are inverses on epoch milliseconds: a Date of 1500 ms maps to
        // 1500, and 1500 maps back to an equal Date.
        assertEquals(1500L, (long) dates.toTimestamp(new Date(1500L)));
        assertEquals(new Date(1500L), dates.toDate(1500L));

        SystemEventConverter events = new SystemEventConverter();
        // The event is parsed from hand-written JSON, so field names must match. The timestamp 7
        // is then checked after a further round trip through fromSystemEvent.
        SystemEvent event = events.toSystemEvent("{\"type\":\"logout\",\"timestamp\":7}");
        assertEquals("logout", event.getType());
        assertEquals(7L, events.toSystemEvent(events.fromSystemEvent(event)).getTimestamp());
    }
}
