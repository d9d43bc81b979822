package com.sollenex.android.community.model;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Reads and writes a date as the API sends it: epoch milliseconds (a number, or a string of
 * digits). Keeps the milliseconds, which Gson's default text form of a date drops.
 */
public class TimestampDateAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.getTime());
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            return new Date(Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            throw new JsonParseException("Not a timestamp: " + text, e);
        }
    }
}
