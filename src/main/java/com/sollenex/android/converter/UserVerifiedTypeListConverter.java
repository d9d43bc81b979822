/*
 * Converts an ArrayList of UserVerifiedType to and from JSON, mapping null to null both ways.
 */
package com.sollenex.android.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.community.model.UserVerifiedType;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserVerifiedTypeListConverter {

    public ArrayList<UserVerifiedType> toUserVerifiedTypes(String serializedUserVerifiedTypes) {

        if (serializedUserVerifiedTypes == null) {
            return null;
        }

        // The type token keeps the element type, so the result holds UserVerifiedType objects
        // rather than maps.
        Type userVerifiedTypes = new TypeToken<ArrayList<UserVerifiedType>>() {
        }.getType();

        // A new Gson is built on each call instead of the shared provider, so any settings on the
        // shared instance do not apply here.
        return new Gson().fromJson(serializedUserVerifiedTypes, userVerifiedTypes);
    }

    public String fromUserVerifiedTypes(ArrayList<UserVerifiedType> userVerifiedTypes) {

        if (userVerifiedTypes == null) {
            return null;
        }

        return new Gson().toJson(userVerifiedTypes);
    }
}
