package com.evmetia.medinav3.utils;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Custom json type adapter that will set the value to 0 if it's blank
 */
public class EmptyStringToIntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.value(value);
    }

    @Override
    public Integer read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        try {
            String stringValue = reader.nextString();

            // Will set the value as 0 if the string is empty
            if (TextUtils.isEmpty(stringValue)) {
                return 0;
            }

            return Integer.parseInt(stringValue);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
