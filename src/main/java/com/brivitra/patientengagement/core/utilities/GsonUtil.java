package com.brivitra.patientengagement.core.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Gson set up for the MyChart web services.
 */
public final class GsonUtil {

    private static final Gson sGson = new GsonBuilder().create();
    private static final Gson sModelGson = new GsonBuilder().registerTypeAdapterFactory(new ListToMapAdapter()).create();

    private GsonUtil() {
    }

    public static Gson getGson() {
        return sGson;
    }

    /**
     * The Gson to read and write the given type with: the server's list-of-pairs maps are read as
     * maps.
     */
    public static Gson getGson(Class<?> type) {
        return sModelGson;
    }

    /**
     * Reads a map that the server sends as a list of {"Key": ..., "Value": ...} pairs (a plain
     * JSON object is read as usual); writes it back as such a list.
     */
    public static class ListToMapAdapter implements TypeAdapterFactory {

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Type type = typeToken.getType();
            if (!Map.class.isAssignableFrom(typeToken.getRawType()) || !(type instanceof ParameterizedType)) {
                return null;
            }
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            TypeAdapter<Object> keyAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(arguments[0]));
            TypeAdapter<Object> valueAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(arguments[1]));
            TypeAdapter<T> objectAdapter = gson.getAdapter(typeToken);
            return (TypeAdapter<T>) new TypeAdapter<Map<Object, Object>>() {
                @Override
                public void write(JsonWriter out, Map<Object, Object> map) throws IOException {
                    if (map == null) {
                        out.nullValue();
                        return;
                    }
                    out.beginArray();
                    for (Map.Entry<Object, Object> entry : map.entrySet()) {
                        out.beginObject();
                        out.name("Key");
                        keyAdapter.write(out, entry.getKey());
                        out.name("Value");
                        valueAdapter.write(out, entry.getValue());
                        out.endObject();
                    }
                    out.endArray();
                }

                @Override
                public Map<Object, Object> read(JsonReader in) throws IOException {
                    JsonToken token = in.peek();
                    if (token == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    if (token != JsonToken.BEGIN_ARRAY) {
                        return (Map<Object, Object>) objectAdapter.read(in);
                    }
                    Map<Object, Object> map = new LinkedHashMap<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        Object key = null;
                        Object value = null;
                        in.beginObject();
                        while (in.hasNext()) {
                            String name = in.nextName();
                            if ("Key".equalsIgnoreCase(name)) {
                                key = keyAdapter.read(in);
                            } else if ("Value".equalsIgnoreCase(name)) {
                                value = valueAdapter.read(in);
                            } else {
                                in.skipValue();
                            }
                        }
                        in.endObject();
                        map.put(key, value);
                    }
                    in.endArray();
                    return map;
                }
            };
        }
    }
}
