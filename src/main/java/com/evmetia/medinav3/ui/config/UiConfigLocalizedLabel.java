/*
 * Wraps a map from language key to label text. It also supplies a custom Gson adapter pair that
 * reads and writes the map as a flat JSON object of string properties, not as an object with a
 * labels field. The deserializer builds the map and stores it through the private setter, and the
 * serializer reads it back through getLabels.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class UiConfigLocalizedLabel implements Serializable {
    private Map<String, String> labels;

    public UiConfigLocalizedLabel() {
    }

    public UiConfigLocalizedLabel(Map<String, String> labels) {
        this.labels = labels;
    }

    public Map<String, String> getLabels() { return labels; }

    private void setLabels(Map<String, String> labels) { this.labels = labels; }

    /**
     * Each property of the incoming object becomes one map entry, and LinkedHashMap keeps the JSON
     * key order. A value that is not a JSON primitive makes getAsString throw, which fails the
     * whole parse. An input that is not an object fails at getAsJsonObject.
     */
    static JsonDeserializer<UiConfigLocalizedLabel> getLocalizedLabelJsonDeserializer() {
        return new JsonDeserializer<UiConfigLocalizedLabel>() {
            @Override
            public UiConfigLocalizedLabel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                UiConfigLocalizedLabel localizedLabel = new UiConfigLocalizedLabel();
                JsonObject obj = json.getAsJsonObject();
                Map<String, String> labels = new LinkedHashMap<>();

                for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().getAsString();

                    labels.put(key, value);
                }

                localizedLabel.setLabels(labels);
                return localizedLabel;
            }
        };
    }

    static JsonSerializer<UiConfigLocalizedLabel> getLocalizedLabelJsonSerializer() {
        return new JsonSerializer<UiConfigLocalizedLabel>() {
            @Override
            public JsonElement serialize(UiConfigLocalizedLabel src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject obj = new JsonObject();

                // A null map serializes as an empty object {} instead of failing.
                if (src.getLabels() != null) {
                    for (Map.Entry<String, String> entry : src.getLabels().entrySet()) {
                        obj.addProperty(entry.getKey(), entry.getValue());
                    }
                }

                return obj;
            }
        };
    }
}
