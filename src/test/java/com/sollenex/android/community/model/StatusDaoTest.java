/*
 * Runs StatusDao against an in-memory database that openDatabase creates afresh for each test. It
 * checks that a Status with its nested user, pictures, answers, card and retweeted status survives
 * insert and load, and that delete and insertOrReplace act by id. It also checks that save is
 * refused with UnsupportedOperationException.
 */
package com.sollenex.android.community.model;

import android.app.Application;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusDaoTest {

    private DaoMaster master;
    private StatusDao dao;

    @Before
    public void openDatabase() {
        // A null name opens an in-memory database, created by the helper's onCreate.
        master = new DaoMaster(new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), null).getWritableDb());
        // No identity scope, so every load reads the row back through readEntity.
        dao = master.newSession(IdentityScopeType.None).getStatusDao();
    }

    @Test
    public void storesReadsBackAndDeletesStatuses() {
        Status first = status(11L, "first");
        User author = new User();
        author.setUserId(7L);
        author.setScreenName("alice");
        author.setFollowing(true);
        first.setUser(author);
        first.setCreatedAt(new Date(1500L));
        first.setIsPrivate(true);
        first.setCommentsCount(3);
        // Five billion exceeds the int range, so this checks that the reward survives as a long.
        first.setRewardAmount(5_000_000_000L);
        first.setPicSizes(Arrays.asList(new PicSize(100, 50), new PicSize(640, 480)));
        first.setReplyUserImages(Arrays.asList("a.png", "b.png"));
        Comment answer = new Comment();
        answer.setId(90L);
        answer.setText("answer");
        first.setAnswers(Collections.singletonList(answer));
        Card card = new Card();
        card.type = "hashtag";
        card.param = "#tag#";
        first.setCard(card);
        // The retweeted status is not inserted on its own, yet it must come back from the first
        // status's row.
        first.setRetweetedStatus(status(5L, "original"));
        dao.insert(first);
        dao.insert(status(12L, "second"));

        // Without an identity scope this is a new object read from the row, not the instance just
        // inserted.
        Status loaded = dao.load(11L);
        assertEquals("first", loaded.getText());
        assertEquals(1500L, loaded.getCreatedAt().getTime());
        assertTrue(loaded.isPrivate());
        assertEquals(3, loaded.getCommentsCount());
        assertEquals(5_000_000_000L, loaded.getRewardAmount());
        assertEquals("alice", loaded.getUser().getScreenName());
        assertTrue(loaded.getUser().isFollowing());
        assertEquals(480, loaded.getPicSizes().get(1).getHeight());
        assertEquals(Arrays.asList("a.png", "b.png"), loaded.getReplyUserImages());
        assertEquals("answer", loaded.getAnswers().get(0).getText());
        assertEquals("#tag#", loaded.card.param);
        assertEquals("original", loaded.getRetweetedStatus().getText());
        // Two rows, not three: storing the retweeted status inside its parent adds no row of its
        // own.
        assertEquals(2, dao.count());

        dao.delete(loaded);
        assertNull(dao.load(11L));
        // Only the second status remains after the first is deleted by its key.
        assertEquals(Collections.singletonList(12L), ids(dao.loadAll()));
    }

    @Test
    public void nullColumnsComeBackNullAndReplaceKeepsOneRow() {
        dao.insert(status(20L, "draft"));
        Status loaded = dao.load(20L);
        // Fields never set come back null, and an unset liked flag reads as false.
        assertNull(loaded.getCreatedAt());
        assertNull(loaded.getUser());
        assertNull(loaded.getPicSizes());
        assertNull(loaded.card);
        assertFalse(loaded.getLiked());

        loaded.setText("edited");
        // insertOrReplace with an existing id overwrites that row, so the count stays at 1.
        dao.insertOrReplace(loaded);
        assertEquals(1, dao.count());
        assertEquals("edited", dao.load(20L).getText());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void saveIsRefusedBecauseAPrimitiveKeyCannotTellNewFromStored() {
        dao.save(status(30L, "x"));
    }

    private static Status status(long id, String text) {
        Status status = new Status();
        status.setStatusId(id);
        status.setText(text);
        return status;
    }

    private static List<Long> ids(List<Status> statuses) {
        // Copies each status id in list order so the result can be compared with a plain list.
        Long[] ids = new Long[statuses.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = statuses.get(i).getStatusId();
        }
        return Arrays.asList(ids);
    }
}
