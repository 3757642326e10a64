package com.evmetia.sdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles global and local configuration
 *
 * @hide
 */
public class Config {
    public static final String TAG = Config.class.getSimpleName();

    // Key/value pairs
    private Map<String, Object> data = new HashMap<String, Object>();

    /**
     * Erase any pairs contained inside this config
     */
    public void clear() {
        // Drops every pair, so later typed getters return their defaults until values are put
        // again.
        this.data.clear();
    }

    /**
     * Grab a boolean from memory
     *
     * @param key          of the value to get
     * @param defaultValue if the key cannot be found
     * @return value
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        // Attempt to get the data based on the key
        Object val = this.data.get(key);

        // Validate value
        if (val instanceof Boolean) {
            // Types must match exactly: a value stored through put(key, Long) is not returned here
            // or by getInt, so the default comes back instead.
            return (Boolean) val;
        } else {
            return defaultValue;
        }
    }

    /**
     * Get an int from memory
     *
     * @param key          of the value to get
     * @param defaultValue if the key cannot be found
     * @return value
     */
    public Integer getInt(String key, Integer defaultValue) {
        // Attempt to get the data based on the key
        Object val = this.data.get(key);

        // Validate value
        if (val instanceof Integer) {
            // No widening or narrowing happens here: an Integer is returned only if an Integer was
            // stored, never a Long or Double of the same value.
            return (Integer) val;
        } else {
            return defaultValue;
        }
    }

    /**
     * Get a double from memory
     *
     * @param key          of the value to get
     * @param defaultValue if the key cannot be found
     * @return value
     */
    public Double getDouble(String key, Double defaultValue) {
        // Attempt to get the data based on the key
        Object val = this.data.get(key);

        // Validate value
        if (val instanceof Double) {
            return (Double) val;
        } else {
            return defaultValue;
        }
    }

    /**
     * Get a string from memory
     *
     * @param key          of the value to get
     * @param defaultValue if the key cannot be found
     * @return value
     */
    public String getString(String key, String defaultValue) {
        // Attempt to get the data based on the key
        Object val = this.data.get(key);

        // Validate value
        if (val instanceof String) {
            return (String) val;
        } else {
            return defaultValue;
        }
    }

    /**
     * Get a string from memory
     *
     * @param key of the value to get
     * @return value
     */
    public String getString(String key) {
        // Attempt to get the data based on the key
        Object val = this.data.get(key);

        // Validate value
        if (val instanceof String) {
            return (String) val;
        } else {
            return null;
        }
    }

    /**
     * Get a long value from memory
     *
     * @param key          to find the value
     * @param defaultValue if the key cannot be found
     * @return value
     */
    public long getLong(String key, Long defaultValue) {
        // Attempt to get the data based on the key
        Object val = this.data.get(key);

        // Validate value
        if (val instanceof Long) {
            // Unboxing into a primitive long throws NullPointerException when the key is missing
            // and defaultValue is null.
            return (Long) val;
        } else {
            return defaultValue;
        }
    }

    /**
     * Get an object from memory
     *
     * @param key of the value to get
     * @return value
     */
    public Object getObject(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return getObject(key, null);
    }

    /**
     * Get an object from memory
     *
     * @param key          to find the value
     * @param defaultValue if the key cannot be found
     * @return value
     */
    public Object getObject(String key, Object defaultValue) {
        // Attempt to get the data based on the key
        Object val = this.data.get(key);

        // Return value
        if (val != null) {
            // A key mapped to null counts as missing, so the default is returned for it.
            return val;
        } else {
            return defaultValue;
        }
    }

    /**
     * Add or replace a value to memory
     *
     * @param key   for the value
     * @param value to store
     */
    public void put(String key, Boolean value) {
        this.data.put(key, value);
    }

    /**
     * Add or replace a value to memory
     *
     * @param key   for the value
     * @param value to store
     */
    public void put(String key, Integer value) {
        this.data.put(key, value);
    }

    /**
     * Add or replace a value to memory
     *
     * @param key   for the value
     * @param value to store
     */
    public void put(String key, Double value) {
        this.data.put(key, value);
    }

    /**
     * Add or replace a value to memory
     *
     * @param key   for the value
     * @param value to store
     */
    public void put(String key, String value) {
        this.data.put(key, value);
    }

    /**
     * Add or replace a value to memory
     *
     * @param key   for the value
     * @param value to store
     */
    public void put(String key, Long value) {
        this.data.put(key, value);
    }

    /**
     * Add or replace a value to memory
     *
     * @param key   for the value
     * @param value to store
     */
    public void put(String key, Object value) {
        // The stored type decides which typed getter can read it later: for example, an Integer
        // passed here as an Object is still readable through getInt.
        this.data.put(key, value);
    }

    /**
     * Add all values from map to this object
     *
     * @param values to add to memory
     */
    public void putAll(Map<String, Object> values) {
        // Existing keys are overwritten by the values in the map.
        this.data.putAll(values);
    }
}
