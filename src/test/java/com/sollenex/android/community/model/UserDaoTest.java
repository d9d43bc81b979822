/*
 * Runs UserDao against an in-memory database and checks two things. save with an existing id
 * replaces that row, keeping its verified badges. A query on the FollowMe and Following columns
 * returns only users with both flags set.
 */
package com.sollenex.android.community.model;

import android.app.Application;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDaoTest {

    @Test
    public void saveReplacesByIdAndQueriesMatchFollowFlags() {
        DaoMaster master = new DaoMaster(new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), null).getWritableDb());
        UserDao dao = master.newSession(IdentityScopeType.None).getUserDao();

        // alice has both flags set; bob follows but is not followed back.
        dao.save(user(1L, "alice", true, true));
        dao.save(user(2L, "bob", true, false));
        User renamed = user(1L, "alice2", true, true);
        UserVerifiedType badge = new UserVerifiedType();
        badge.setType(3);
        badge.setDescription("verified");
        ArrayList<UserVerifiedType> badges = new ArrayList<>();
        badges.add(badge);
        renamed.setVerifiedFlags(badges);
        // Id 1 already exists, so this save replaces alice's row rather than adding a third.
        dao.save(renamed);

        assertEquals(2, dao.count());
        User loaded = dao.load(1L);
        assertEquals("alice2", loaded.getScreenName());
        assertEquals("verified", loaded.getVerifiedFlags().get(0).getDescription());

        // Both conditions must hold, so bob, whose FollowMe is false, is excluded and only id 1
        // remains.
        List<User> mutual = dao.queryBuilder()
                .where(UserDao.Properties.FollowMe.eq(true), UserDao.Properties.Following.eq(true))
                .list();
        assertEquals(1, mutual.size());
        assertEquals(1L, mutual.get(0).getUserId());
    }

    private static User user(long id, String name, boolean following, boolean followMe) {
        User user = new User();
        user.setUserId(id);
        user.setScreenName(name);
        user.setFollowing(following);
        user.setFollowMe(followMe);
        return user;
    }
}
