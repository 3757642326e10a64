/*
 * Holds named UiQuery entries keyed by their JSON property names, built only through the custom
 * deserializer because the constructor is private. The deserializer parses each property value on
 * its own with an @Expose-only Gson. One bad entry is logged and dropped while the rest still
 * load. The serializer writes an empty JSON object.
 */
package com.evmetia.medinav3.ui.config;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The queries that may be used in the menu options
 */
public class UiConfigQueries {
    private Map<String, UiQuery> queryMap;

    private UiConfigQueries() {
    }

    public Map<String, UiQuery> getAll() {
        return queryMap;
    }

    private void setAll(Map<String, UiQuery> queryMap) {
        this.queryMap = queryMap;
    }

    static JsonDeserializer<UiConfigQueries> getQueriesJsonDeserializer() {
        return new JsonDeserializer<UiConfigQueries>() {
            @Override
            public UiConfigQueries deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                UiConfigQueries result = new UiConfigQueries();
                // Built once per call and reused for every entry; only UiQuery fields marked
                // @Expose are read, and the others keep their defaults.
                Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                JsonObject obj = json.getAsJsonObject();
                // LinkedHashMap keeps the queries in the order they appear in the JSON.
                Map<String, UiQuery> queryMap = new LinkedHashMap<>();

                for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                    // Catches any Exception, not only JsonParseException, so an entry with an
                    // unexpected shape is skipped without aborting the rest.
                    try {
                        UiQuery query = g.fromJson(entry.getValue(), UiQuery.class);
                        queryMap.put(entry.getKey(), query);
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Failed to parse JSON data", e);
                    }
                }

                result.setAll(queryMap);
                return result;
            }
        };
    }

    static JsonSerializer<UiConfigQueries> getQueriesJsonSerializer() {
        return new JsonSerializer<UiConfigQueries>() {
            @Override
            public JsonElement serialize(UiConfigQueries src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonObject();
            }
        };
    }
}
