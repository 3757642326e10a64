package com.evmetia.medinav3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmetia.medinav3.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class SharedPreferencesUtils {

    private SharedPreferencesUtils() {
        //Private constructor
    }

    /**
     * Gets the current application SharedPreferences file
     *
     * @param context Context to access resources
     * @return The SharedPreferences for the application
     */
    private static SharedPreferences getPreferences(Context context) {
        // All entries share one private file named by a string resource.
        return context.getSharedPreferences(context.getString(R.string.medinav_preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * Saves an Object to the shared preferences file. Can be retrieved by the same key.
     *
     * @param context Context to access resources
     * @param key     The key to identify the object
     * @param object  The object to save
     */
    public static void saveToPreferences(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPreferences(context).edit();

        // NaN and infinite values are allowed so coordinates holding them can still be saved.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

        editor.putString(key, gson.toJson(object));

        // apply() writes asynchronously; a read right after still sees the new value in memory.
        editor.apply();
    }

    /**
     * Retrieves and object from shared preferences given a specific class
     *
     * @param context Context to access resources
     * @param key     The key of the object stored previously
     * @param clazz   The class of the object to create
     * @return The object from shared preferences
     */
    public static Object getFromPreferences(Context context, String key, Class clazz) {
        Gson gson = new Gson();
        // A missing key reads as an empty string, which Gson turns into null.
        return gson.fromJson(getPreferences(context).getString(key, ""), clazz);
    }

    /**
     * Retrieves and object from shared preferences given a specific type
     *
     * @param context Context to access resources
     * @param key     The key of the object stored previously
     * @param typeOfT The type of the object to create
     * @return The object from shared preferences
     */
    public static Object getFromPreferences(Context context, String key, Type typeOfT) {
        Gson gson = new Gson();
        return gson.fromJson(getPreferences(context).getString(key, ""), typeOfT);
    }

    /**
     * Removes an value from the shared preferences file given its key
     *
     * @param context Context to access resources
     * @param key     The key of the value to be removed
     */
    public static void removeFromPreferences(Context context, String key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();

        editor.remove(key);

        editor.apply();
    }

}
