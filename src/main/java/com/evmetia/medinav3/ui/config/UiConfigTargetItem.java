/*
 * Names one target of a menu option through two Gson fields, call and name. It also defines string
 * constants for values used with them. The CALL_TYPE constants all follow the didPress form, while
 * the last three name URL-related keys.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

/**
 * An item in a list of targets for a menu option
 */
public class UiConfigTargetItem {
    /**
     * These are public static final String compile-time constants, so Java inlines their values
     * into any code that reads them. Changing one requires recompiling those users.
     */
    public static final String CALL_TYPE_SURVEYS = "didPressSurveys";
    public static final String CALL_TYPE_FILTER = "didPressFilter";
    public static final String CALL_TYPE_FILTER_GROUPED = "didPressFilterGrouped";
    public static final String CALL_TYPE_2_LEVEL_FILTER = "didPressTwoLevelFilter";
    public static final String CALL_TYPE_FAVORITES = "didPressFavorites";
    public static final String CALL_TYPE_DISABLED = "didPressDisabled";
    public static final String CALL_TYPE_MAP = "didPressMap";
    public static final String CALL_TYPE_MEET_ME = "didPressMeetMe";
    public static final String CALL_TYPE_DIRECTORY = "didPressDirectory";
    public static final String CALL_TYPE_SETTINGS = "didPressSettings";
    public static final String CALL_TYPE_PRIVACY_POLICY = "didPressPrivacyPolicy";
    public static final String CALL_TYPE_TERMS_OF_USE = "didPressTermsOfUse";
    public static final String CALL_TYPE_COMPASS_FAQ = "didPressCompassFaq";
    public static final String CALL_TYPE_PARKING = "didPressParking";
    public static final String CALL_TYPE_URL = "didPressOpenUrl";
    public static final String CALL_TYPE_NEWS = "didPressNews";
    public static final String CALL_TYPE_CAMPUS_LOCATIONS = "didPressCampusLocations";
    public static final String CALL_TYPE_SHARE = "didPressShare";
    public static final String CALL_TYPE_APP_URL = "didPressOpenAppUrl";
    /**
     * Unlike the CALL_TYPE group, these three values do not use the didPress form.
     */
    public static final String DEEPLINK_APP_URL = "appURL";
    public static final String PLAY_STORE_URL = "googlePlayURL";
    public static final String APP_STORE_URL = "itunesURL";

    /**
     * Both fields stay null when the JSON omits them, and nothing here checks that call matches
     * one of the constants above.
     */
    @Expose private String call;
    @Expose private String name;

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
