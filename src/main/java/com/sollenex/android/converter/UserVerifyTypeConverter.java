package com.sollenex.android.converter;

import com.google.gson.Gson;
import com.sollenex.android.community.model.UserVerifyType;

/**
 * Converts a UserVerifyType to and from JSON with a Gson built on each call, mapping null to null
 * both ways. Because it does not use the shared provider, any settings on the shared Gson instance
 * do not apply here.
 */
public class UserVerifyTypeConverter {

    public UserVerifyType toUserVerifyType(String serializedUserVerifyType) {

        if (serializedUserVerifyType == null) {
            return null;
        }

        return new Gson().fromJson(serializedUserVerifyType, UserVerifyType.class);
    }

    public String fromUserVerifyType(UserVerifyType userVerifyType) {

        if (userVerifyType == null) {
            return null;
        }

        return new Gson().toJson(userVerifyType);
    }
}
