/*
 * Holds a named query template with its model and a map of parameter values, and builds the final
 * query text by replacing each :name placeholder with its value. Callers set the template with
 * setQuery, add values through setParams or addOrUpdateParam, then call getQueryWithParams; the
 * stored template is never changed, so the text can be rebuilt after values change.
 */
package com.evmetia.medinav3.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

public class DbQuery {
    private String key;
    private String model;
    private String query;
    private Map<String, String> params = new HashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private String getQuery() {
        return query;
    }

    /**
     * Example: "WHERE id = :id AND name = :name" with id=42 and name=Ann gives WHERE id = 42 AND
     * name = "Ann". A null value makes requireNonNull throw NullPointerException, and
     * quoteReplacement keeps $ or \ in a value literal.
     */
    public String getQueryWithParams() {
        String finalQuery = getQuery();
        for (String key : getParams().keySet()) {
            // numbers are inserted as they are, anything else as a quoted literal with embedded quotes doubled
            String value = Objects.requireNonNull(getParams().get(key)).matches("-?\\d+(\\.\\d+)?") ? getParams().get(key) : "\"" + getParams().get(key).replace("\"", "\"\"") + "\"";
            finalQuery = finalQuery
                    .replaceAll(":" + key, Matcher.quoteReplacement(value));
        }
        return finalQuery;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    private Map<String, String> getParams() {
        return params;
    }

    /**
     * Keeps the given map itself, not a copy; null is ignored, so params is never null.
     */
    public void setParams(Map<String, String> params) {
        if (params != null) {
            this.params = params;
        }
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void addOrUpdateParam(String key, String value) {
        if(getParams() == null ){
            setParams(new HashMap<>());
        }
        getParams().put(key, value);
    }

}
