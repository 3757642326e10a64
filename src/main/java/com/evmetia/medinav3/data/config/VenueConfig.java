/*
 * Maps venue-level JSON, read through Gson, into nested types: Android-specific settings, a list
 * of category overrides, and the permissions screen content with its terms and privacy links.
 * Fields without an annotation, such as android, name, model, terms and privacy, bind to JSON keys
 * spelled exactly like the field names.
 */
package com.evmetia.medinav3.data.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VenueConfig {
    private Android android;

    @SerializedName("categories_override")
    private List<CategoryOverride> categoryOverrideList;

   @SerializedName("permissions_screen")
    private PermissionScreen permissionScreen;

    public Android getAndroid() { return android; }

    public List<CategoryOverride> getCategoryOverrideList() { return categoryOverrideList; }

    public PermissionScreen getPermissionScreen() { return permissionScreen; }

    public static class PermissionScreen{
        @SerializedName("checkbox_required")
        int isCheckboxRequired;

        @SerializedName("format_message")
        String format;

        /**
         * True only when checkbox_required is exactly 1; 0, 2 or a missing key (left at 0) all
         * give false.
         */
        public boolean isCheckboxRequire() { return isCheckboxRequired == 1; }

        public String getFormat() { return format; }

        TextValueUrl terms;

        public TextValueUrl getTerms() { return terms; }

        TextValueUrl privacy;

        public TextValueUrl getPrivacy() { return privacy; }
    }

    public static class TextValueUrl{
        @SerializedName("url_text")
        String text;
        /**
         * This annotation applies to value below despite the blank line between them, so url_value
         * fills value.
         */
        @SerializedName("url_value")

        String value;
        public String getText() { return text; }

        public String getValue() { return value; }
    }

    public static class Android{
        /**
         * The Android keys are uppercase in the JSON, unlike the snake_case keys elsewhere in this
         * class.
         */
        @SerializedName("GLOBAL_SEARCH_SCREEN_DISTANCE_UNIT")
        String globalSearchDistanceUnit;

        @SerializedName("NAVIGATION_SCREEN_DISTANCE_UNIT")
        String navigationDistanceUnit;

        @SerializedName("STEP_LIST_SCREEN_DISTANCE_UNIT")
        String stepListDistanceUnit;

        @SerializedName("OUTSIDE_MAXIMUM_ALTITUDE")
        private int maximumOutsideAltitude;

        public String getNavigationDistanceUnit() {
            return navigationDistanceUnit;
        }

        public String getGlobalSearchDistanceUnit() {
            return globalSearchDistanceUnit;
        }

        public String getStepListDistanceUnit() {
            return stepListDistanceUnit;
        }

        /**
         * Reads the OUTSIDE_MAXIMUM_ALTITUDE key; returns 0 when that key is absent.
         */
        public int getMaximumAltitude() {
            return maximumOutsideAltitude;
        }
    }

    public static class CategoryOverride{
        @SerializedName("category_id")
        int categoryId;

        String name;

        String model;

        public int getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public String getModel() {
            return model;
        }
    }
}
