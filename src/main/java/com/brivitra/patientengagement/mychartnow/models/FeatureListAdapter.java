/*
 * Reads and writes an encounter's Features JSON array, using the element adapter for each item. On
 * read it drops entries that parse to null or have no activity, so every feature in the returned
 * list has an activity.
 */
package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

class FeatureListAdapter extends TypeAdapter<ArrayList<EncounterFeature>> {

    final NowEncounter.FeatureAdapterFactory factory;
    final TypeAdapter delegate;

    FeatureListAdapter(NowEncounter.FeatureAdapterFactory factory, TypeAdapter delegate) {
        this.factory = factory;
        this.delegate = delegate;
    }

    @Override
    public void write(JsonWriter out, ArrayList<EncounterFeature> value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginArray();
        for (EncounterFeature item: value) {
            delegate.write(out, item);
        }
        out.endArray();
    }

    @Override
    public ArrayList<EncounterFeature> read(JsonReader in) throws IOException {
        // A JSON null yields a null list rather than an empty one.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        ArrayList<EncounterFeature> list = new ArrayList<>();

        in.beginArray();
        while (in.hasNext()) {
            EncounterFeature value = (EncounterFeature)delegate.read(in);
            // A skipped item has already been consumed by delegate.read, so the reader stays
            // aligned on the next element.
            if (value == null || value.getActivity() == null) {
                continue;
            }
            list.add(value);
        }
        in.endArray();
        return list;
    }

}
