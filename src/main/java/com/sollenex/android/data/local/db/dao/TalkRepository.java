package com.sollenex.android.data.local.db.dao;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.community.model.Talk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's chats, kept on the device one a user they talk with.
 */
public class TalkRepository {

    private static final String KEY_TALK = "talk_";
    private static final String KEY_TALK_IDS = "talk_user_ids";

    private static TalkRepository instance;

    private final Gson gson = new Gson();

    public static synchronized TalkRepository getInstance() {
        if (instance == null) {
            instance = new TalkRepository();
        }
        return instance;
    }

    /**
     * The kept chat with this user; with create, a new empty one when there is none, else null.
     */
    public Talk getTalk(long userId, boolean create) {
        String json = AppPreferences.getString(KEY_TALK + userId, null);
        if (json != null) {
            try {
                Talk talk = gson.fromJson(json, Talk.class);
                if (talk != null) {
                    return talk;
                }
            } catch (JsonParseException e) {
                // an unreadable chat counts as none
            }
        }
        return create ? Talk.of(userId) : null;
    }

    public void saveTalk(Talk talk) {
        AppPreferences.putString(KEY_TALK + talk.getUserId(), gson.toJson(talk));
        String ids = AppPreferences.getString(KEY_TALK_IDS, "");
        if (!("," + ids + ",").contains("," + talk.getUserId() + ",")) {
            AppPreferences.putString(KEY_TALK_IDS, ids.isEmpty() ? String.valueOf(talk.getUserId()) : ids + "," + talk.getUserId());
        }
    }

    /** The kept chats, the latest first. */
    public List<Talk> getTalks() {
        List<Talk> talks = new ArrayList<>();
        for (String id : AppPreferences.getString(KEY_TALK_IDS, "").split(",")) {
            Talk talk = id.isEmpty() ? null : getTalk(Long.parseLong(id), false);
            if (talk != null) {
                talks.add(talk);
            }
        }
        Collections.sort(talks, (a, b) -> Long.compare(b.getUpdatedAt(), a.getUpdatedAt()));
        return talks;
    }
}
