package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Reads a feed item with the fields of its class; an item sent as null stays null and the
 * client-side flags keep their defaults.
 */
public class FeedItemAdapter implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return gson.getDelegateAdapter(this, type);
    }
}
