/*
 * Builds the JSON tree once per answer and either hands it to Gson or, for a list type with an
 * object root, lets readPage gather the items into a PagedGroup. The page figures come from intOf,
 * with fallbacks. The parser keeps only its type, so one instance serves many answers.
 */
package com.sollenex.android.client.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.client.gson.GsonManager;
import com.sollenex.android.foundation.http.ResponseParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * Reads an answer into the given type with Gson; a String takes the answer's text. A list type
 * read from a paged answer (an object holding the items' array beside "count", "page" and
 * "maxPage") gives a {@link PagedGroup}.
 */
public class GsonParser<T> implements ResponseParser<T> {

    private final Type type;

    public GsonParser(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parse(String response) {
        if (type == String.class) {
            return (T) textOf(response);
        }
        Gson gson = GsonManager.getGson();
        JsonElement root = JsonParser.parseString(response);
        Class<?> raw = TypeToken.get(type).getRawType();
        // A list type with an array root skips this branch and is read by Gson directly; only an
        // object root is taken as a page.
        if (root.isJsonObject() && Collection.class.isAssignableFrom(raw)) {
            return (T) readPage(gson, root.getAsJsonObject());
        }
        return gson.fromJson(root, type);
    }

    /**
     * A JSON string answer gives its value; any other answer is taken as text.
     */
    private static String textOf(String response) {
        try {
            JsonElement root = JsonParser.parseString(response);
            if (root.isJsonPrimitive() && root.getAsJsonPrimitive().isString()) {
                return root.getAsString();
            }
        } catch (RuntimeException notJson) {
            // plain text
        }
        return response;
    }

    private PagedGroup<Object> readPage(Gson gson, JsonObject page) {
        // A raw list type such as ArrayList.class has no type argument, so the items stay Object
        // and Gson reads them as maps, lists, strings or doubles.
        Type itemType = Object.class;
        if (type instanceof ParameterizedType) {
            itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        PagedGroup<Object> group = new PagedGroup<>();
        for (Map.Entry<String, JsonElement> entry : page.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                for (JsonElement item : entry.getValue().getAsJsonArray()) {
                    group.add(gson.fromJson(item, itemType));
                }
                // Only the first array member in the answer's order is read. For example,
                // {"count":45,"page":2,"list":[...]} fills from "list" and gives totalCount 45,
                // page 2 and maxPage 0.
                break;
            }
        }
        group.setTotalCount(intOf(page, "count", group.size()));
        group.setPage(intOf(page, "page", 1));
        group.setMaxPage(intOf(page, "maxPage", 0));
        return group;
    }

    private static int intOf(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        if (value == null || !value.isJsonPrimitive()) {
            return fallback;
        }
        try {
            // A string value such as "n/a" throws NumberFormatException and falls back, the same
            // as a missing key.
            return value.getAsInt();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
