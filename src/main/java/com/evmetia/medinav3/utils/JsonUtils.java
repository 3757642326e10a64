/*
 * Parses a JSON string into the type described by a Gson TypeToken, with custom adapters
 * registered for int, Integer, double and Double values.
 */
package com.evmetia.medinav3.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {

    private JsonUtils() {

    }

    public static <T> T jsonToObject(TypeToken<T> type, String json) {
        // A new Gson instance is built on every call. Taking a TypeToken rather than a Class keeps
        // generic arguments such as List<Foo> for fromJson.
        Gson gson = new GsonBuilder().registerTypeAdapter(int.class, new EmptyStringToIntegerTypeAdapter())
                .registerTypeAdapter(Integer.class, new EmptyStringToIntegerTypeAdapter())
                .registerTypeAdapter(double.class, new EmptyStringToDoubleTypeAdapter())
                .registerTypeAdapter(Double.class, new EmptyStringToDoubleTypeAdapter())
                .create();
        return gson.fromJson(json, type.getType());
    }

}
