package com.brivitra.patientengagement.core.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date read from the server and kept as a local date; it is used wherever a Date is expected.
 */
@JsonAdapter(AdjustedLocalDate.Adapter.class)
public class AdjustedLocalDate extends Date {

    public AdjustedLocalDate(long time) {
        super(time);
    }

    public AdjustedLocalDate(Date date) {
        this(date.getTime());
    }

    /**
     * Reads and writes the date as the server sends it, a local "yyyy-MM-dd" date (any time part
     * after it is ignored).
     */
    static class Adapter extends TypeAdapter<AdjustedLocalDate> {
        private static final String PATTERN = "yyyy-MM-dd";

        @Override
        public void write(JsonWriter out, AdjustedLocalDate value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(new SimpleDateFormat(PATTERN, Locale.US).format(value));
            }
        }

        @Override
        public AdjustedLocalDate read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String text = in.nextString();
            try {
                return new AdjustedLocalDate(new SimpleDateFormat(PATTERN, Locale.US).parse(text.length() > 10 ? text.substring(0, 10) : text));
            } catch (ParseException e) {
                throw new IOException("Not a date: " + text, e);
            }
        }
    }
}
