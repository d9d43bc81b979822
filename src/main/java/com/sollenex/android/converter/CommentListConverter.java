package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.community.model.Comment;

import java.util.List;

/**
 * Stores a list of comments (a status's answers or its excellent comments) as JSON text.
 */
public class CommentListConverter {

    public List<Comment> toComments(String serializedComments) {

        if (serializedComments == null) {
            return null;
        }

        return GsonProvider.getGson().fromJson(serializedComments, new TypeToken<List<Comment>>() {
        }.getType());
    }

    public String fromComments(List<Comment> comments) {

        if (comments == null) {
            return null;
        }

        return GsonProvider.getGson().toJson(comments);
    }
}
