/*
 * Converts a list of PicSize to and from JSON with the shared Gson instance, mapping null to null
 * both ways.
 */
package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.community.model.PicSize;

import java.util.ArrayList;
import java.util.List;

public class PicSizeListConverter {

    public List<PicSize> toPicSizes(String serializedPicSizes) {

        if (serializedPicSizes == null) {
            return null;
        }

        // Deserializing through an ArrayList type token makes the returned list an ArrayList of
        // PicSize, though the declared return type is List.
        return GsonProvider.getGson().fromJson(serializedPicSizes, new TypeToken<ArrayList<PicSize>>() {
        }.getType());
    }

    public String fromPicSizes(List<PicSize> picSizes) {

        if (picSizes == null) {
            return null;
        }

        return GsonProvider.getGson().toJson(picSizes);
    }
}
