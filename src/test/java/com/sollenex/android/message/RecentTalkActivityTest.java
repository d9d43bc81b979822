/*
 * Saves two talks into TalkRepository with message times 1000 and 2000, opens RecentTalkActivity
 * and finds each talk's row by the text it ends with. The later message must be listed above the
 * older one, even though the older talk is saved last. A click on a row must start ChatActivity
 * with that Talk as a serializable extra.
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.data.local.db.dao.TalkRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chats kept on the device, the latest first; a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class RecentTalkActivityTest {

    @Test
    public void listsTheKeptChatsLatestFirstAndOpensOne() {
        Talk older = Talk.of(987001L);
        older.addMessage("older words", 1000L);
        TalkRepository.getInstance().saveTalk(older);
        Talk latest = Talk.of(987002L);
        latest.addMessage("latest words", 2000L);
        TalkRepository.getInstance().saveTalk(latest);
        // Saving the older talk again makes it the last one written, so the order shown must come
        // from message times, not from save order.
        TalkRepository.getInstance().saveTalk(older);

        RecentTalkActivity activity = Robolectric.buildActivity(RecentTalkActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_recent_talks);
        int latestRow = row(list, "latest words");
        int olderRow = row(list, "older words");
        assertTrue(latestRow >= 0 && latestRow < olderRow);

        shadowOf(list).performItemClick(olderRow);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(987001L, ((Talk) started.getSerializableExtra("talk")).getUserId());
    }

    /**
     * Returns the first row whose text ends with the message, or -1 when none does. A -1 makes the
     * ordering check fail.
     */
    private static int row(ListView list, String message) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().endsWith(message)) {
                return i;
            }
        }
        return -1;
    }
}
