/*
 * Gson-mapped description of a query: a model name, string parameters, the query text and
 * per-platform values read from the keys use_ios and use_android. It only stores and returns these
 * values.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Query class
 */
public class UiQuery {
    @Expose
    private String model;
    /**
     * Both keys and values are strings. The map is null when the JSON omits params.
     */
    @Expose
    private Map<String, String> params;
    @Expose
    private String query;
    /**
     * The JSON key differs from the field name, so renaming the field is safe but changing the
     * SerializedName value breaks parsing.
     */
    @Expose
    @SerializedName("use_ios")
    private String useIos;
    @Expose
    @SerializedName("use_android")
    private String useAndroid;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getUseIos() {
        return useIos;
    }

    public void setUseIos(String useIos) {
        this.useIos = useIos;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getUseAndroid() {
        return useAndroid;
    }

    public void setUseAndroid(String useAndroid) {
        this.useAndroid = useAndroid;
    }
}
