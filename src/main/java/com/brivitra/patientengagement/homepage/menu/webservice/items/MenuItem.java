package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.menu.MenuFeature;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of the homepage menus as the server sends it: a quick link or a feature.
 */
public class MenuItem implements MenuFeature {

    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("LaunchUri")
    private String launchUri;

    @SerializedName("Synonyms")
    private String[] synonyms;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CharSequence getDisplayText() {
        return name;
    }

    /**
     * The server sends no icons for menu entries.
     */
    @Override
    public IImageDataSource getIcon(Context context) {
        return null;
    }

    @Override
    public String getLaunchUri() {
        return launchUri;
    }

    @Override
    public String[] getSynonyms() {
        return synonyms != null ? synonyms : new String[0];
    }
}
