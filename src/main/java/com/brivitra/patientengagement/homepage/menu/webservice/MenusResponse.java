package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The homepage menus of each of the user's people: the quick links and the features.
 */
public class MenusResponse {

    public static class PersonMenus {
        @SerializedName("Identifier")
        private String identifier;

        @SerializedName("QuickLinks")
        private MenuItem[] quickLinks;

        @SerializedName("Features")
        private MenuItem[] features;

        public String getIdentifier() {
            return identifier;
        }

        public MenuItem[] getQuickLinks() {
            return quickLinks;
        }

        public MenuItem[] getFeatures() {
            return features != null ? features : new MenuItem[0];
        }
    }

    @SerializedName("Menus")
    private List<PersonMenus> menus;

    public List<PersonMenus> getMenus() {
        return menus != null ? menus : new ArrayList<>();
    }
}
