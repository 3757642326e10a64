package com.evmetia.medinav3.utils;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Custom json type adapter that will set the value to 0.0 if it's blank
 */
public class EmptyStringToDoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.value(value);
    }

    @Override
    public Double read(JsonReader reader) throws IOException {
        // A JSON null stays null rather than becoming 0.0.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        try {
            // nextString also accepts JSON numbers, so both "1.5" and 1.5 are read.
            String stringValue = reader.nextString();

            // Will set the value as 0 if the string is empty
            if (TextUtils.isEmpty(stringValue)) {
                return 0.0d;
            }

            return Double.parseDouble(stringValue);
        } catch (NumberFormatException e) {
            // Unparseable text is rethrown as a JsonSyntaxException so Gson reports it as a format
            // error.
            throw new JsonSyntaxException(e);
        }
    }
}
