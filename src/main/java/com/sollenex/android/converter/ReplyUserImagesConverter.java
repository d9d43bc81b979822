package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;

import java.util.List;

/**
 * Stores the avatar URLs of a status's repliers as a JSON array of strings.
 */
public class ReplyUserImagesConverter {

    public List<String> toReplyUserImages(String serializedImages) {

        if (serializedImages == null) {
            return null;
        }

        return GsonProvider.getGson().fromJson(serializedImages, new TypeToken<List<String>>() {
        }.getType());
    }

    public String fromReplyUserImages(List<String> images) {

        if (images == null) {
            return null;
        }

        return GsonProvider.getGson().toJson(images);
    }
}
