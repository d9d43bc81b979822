package com.sollenex.android.common.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe reads of Gson JSON objects. A key counts as missing when the object is null, lacks
 * the key or holds JSON null there; reads of a missing key give the default (0, false or null).
 * A value of another kind (an object where a number is read, or text that is no number) also
 * gives the default.
 */
public class JsonUtils {

    private static JsonElement value(JsonObject obj, String key) {
        if (obj == null || key == null || !obj.has(key)) {
            return null;
        }
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }

    public static boolean isMissing(JsonObject obj, String key) {
        return value(obj, key) == null;
    }

    public static boolean isNull(JsonObject obj, String key) {
        return isMissing(obj, key);
    }

    public static boolean isNullOrMissing(JsonObject obj, String key) {
        return isMissing(obj, key);
    }

    public static boolean hasKey(JsonObject obj, String key) {
        return !isMissing(obj, key);
    }

    /**
     * Only a key that isn't there at all; a key holding JSON null is present.
     */
    public static boolean isAbsent(JsonObject obj, String key) {
        return obj == null || !obj.has(key);
    }

    /**
     * Missing, or an empty text, array or object.
     */
    public static boolean isEmpty(JsonObject obj, String key) {
        JsonElement element = value(obj, key);
        if (element == null) {
            return true;
        }
        if (element.isJsonArray()) {
            return element.getAsJsonArray().size() == 0;
        }
        if (element.isJsonObject()) {
            return element.getAsJsonObject().size() == 0;
        }
        return element.getAsString().isEmpty();
    }

    public static boolean isFieldEmpty(JsonObject obj, String key) {
        return isEmpty(obj, key);
    }

    public static boolean isNullOrEmpty(JsonObject obj, String key) {
        return isEmpty(obj, key);
    }

    /**
     * A primitive as its text, an object or array as its JSON; null when missing.
     */
    public static String getString(JsonObject obj, String key) {
        return getString(obj, key, null);
    }

    public static String getString(JsonObject obj, String key, String defaultValue) {
        JsonElement element = value(obj, key);
        if (element == null) {
            return defaultValue;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static int getInt(JsonObject obj, String key) {
        Integer value = getInteger(obj, key);
        return value == null ? 0 : value;
    }

    /**
     * The number, or null when missing or not a number.
     */
    public static Integer getInteger(JsonObject obj, String key) {
        JsonPrimitive primitive = number(obj, key);
        try {
            return primitive == null ? null : primitive.getAsInt();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static long getLong(JsonObject obj, String key) {
        return getLong(obj, key, 0L);
    }

    public static long getLong(JsonObject obj, String key, long defaultValue) {
        JsonPrimitive primitive = number(obj, key);
        try {
            return primitive == null ? defaultValue : primitive.getAsLong();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double getDouble(JsonObject obj, String key) {
        JsonPrimitive primitive = number(obj, key);
        try {
            return primitive == null ? 0 : primitive.getAsDouble();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A JSON boolean, or the texts "true"/"false"; the default otherwise.
     */
    public static boolean getBoolean(JsonObject obj, String key, boolean defaultValue) {
        JsonElement element = value(obj, key);
        if (element == null || !element.isJsonPrimitive()) {
            return defaultValue;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        String text = primitive.getAsString();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.parseBoolean(text);
        }
        return defaultValue;
    }

    private static JsonPrimitive number(JsonObject obj, String key) {
        JsonElement element = value(obj, key);
        if (element == null || !element.isJsonPrimitive() || element.getAsJsonPrimitive().isBoolean()) {
            return null;
        }
        return element.getAsJsonPrimitive();
    }

    /**
     * The array's primitives as texts, JSON null skipped; an empty list for a null array.
     */
    public static List<String> toStringList(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                if (element != null && !element.isJsonNull()) {
                    list.add(element.isJsonPrimitive() ? element.getAsString() : element.toString());
                }
            }
        }
        return list;
    }

    /**
     * Whether the text parses as JSON (an object, array or primitive).
     */
    public static boolean isJson(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            JsonParser.parseString(text);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isValidJson(String text) {
        return isJson(text);
    }

    public static boolean isJsonObject(String text) {
        if (!isJson(text)) {
            return false;
        }
        return JsonParser.parseString(text).isJsonObject();
    }
}
