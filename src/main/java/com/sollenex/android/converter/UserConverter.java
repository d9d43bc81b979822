/*
 * Converts a User to and from JSON with the shared Gson instance. A null input gives null in both
 * directions.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.community.model.User;

public class UserConverter {

    public User toUser(String serializedUser) {

        if (serializedUser == null) {
            return null;
        }

        return GsonProvider.getGson().fromJson(serializedUser, User.class);
    }

    public String fromUser(User user) {

        if (user == null) {
            return null;
        }

        return GsonProvider.getGson().toJson(user);
    }
}
