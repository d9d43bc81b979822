package com.sollenex.android.community.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads picture URLs in either form the API sends them: a list (a timeline row's data) or one
 * comma-separated string (a status); an empty string is none. Writes a list.
 */
public class PicListAdapter extends TypeAdapter<String[]> {

    @Override
    public void write(JsonWriter out, String[] value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        for (String url : value) {
            out.value(url);
        }
        out.endArray();
    }

    @Override
    public String[] read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (in.peek() == JsonToken.STRING) {
            String text = in.nextString();
            return text.isEmpty() ? null : text.split(",");
        }
        List<String> urls = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            urls.add(in.nextString());
        }
        in.endArray();
        return urls.toArray(new String[0]);
    }
}
