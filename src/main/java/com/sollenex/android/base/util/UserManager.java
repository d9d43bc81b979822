package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.community.model.Comment;
import com.sollenex.gear.account.AccountManager;

import java.util.List;

/**
 * The signed-in user's state that screens show: whether someone is signed in, and the comment
 * the user last began and kept as a draft.
 */
public class UserManager {

    private static UserManager instance;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /** The text of the latest kept comment draft, or "" without one. */
    public String getCommentDraft() {
        List<Comment> drafts = GsonProvider.INSTANCE.getGson().fromJson(
                AppPreferences.getCommentCache("[]"), new TypeToken<List<Comment>>() {
                }.getType());
        if (drafts == null || drafts.isEmpty()) {
            return "";
        }
        String text = drafts.get(drafts.size() - 1).getText();
        return TextUtils.isEmpty(text) ? "" : text;
    }
}
