/*
 * Plain Gson holder for a name and a URL; either may be null when the JSON omits it. It has no
 * Parcel support.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a resource link returned from the COVID status service
 */

@SuppressWarnings("unused")
public class ResourceLink {

    @Nullable
    @SerializedName("Name")
    private String name;

    @Nullable
    @SerializedName("URL")
    private String url;

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getUrl() {
        return url;
    }
}
