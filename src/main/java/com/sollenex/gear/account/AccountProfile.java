package com.sollenex.gear.account;

import com.google.gson.JsonObject;

/**
 * Updates the signed-in user's profile that the session keeps.
 */
public final class AccountProfile {

    private AccountProfile() {
    }

    /**
     * Keeps a new screen name in the session's user; nothing when nobody is signed in.
     */
    public static void setScreenName(String screenName) {
        AccountSession session = AccountSession.getInstance();
        JsonObject user = session.getUser();
        if (!session.isValid() || user == null) {
            return;
        }
        user.addProperty("screenName", screenName);
        session.saveUser(user);
    }
}
