/*
 * Keeps one shared map from venue ID to a flag that records whether continue was pressed for that
 * venue, and answers whether that flag is set. getInstance(Context) loads the map from shared
 * preferences; when nothing is stored, it builds the map from the stored venue list and saves it.
 * getInstance() builds the map from the venue list without reading or saving. Whichever
 * getInstance runs first decides how the shared instance is built, and later calls return it
 * unchanged.
 */
package com.evmetia.medinav3.launch;

import android.content.Context;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;

public class AlertMessageManager {

    private static AlertMessageManager alertMessageManager;

    private static final String SAVED_CONTINUE_EVENT_KEY = "SAVED_CONTINUE_EVENT_KEY";

    /**
     * Keeps insertion order; entries built from the venue list start as false, and addCampus sets
     * them to true.
     */
    private LinkedHashMap<Integer, Boolean> wasContinuePressed;

    private AlertMessageManager() {
        if (wasContinuePressed == null) {
            initialize();
        }
    }

    private AlertMessageManager(Context context) {
        // The TypeToken gives the preferences reader the full generic type, so the stored value
        // comes back as a map of Integer to Boolean.
        wasContinuePressed = (LinkedHashMap<Integer, Boolean>) SharedPreferencesUtils.getFromPreferences(App.get(),SAVED_CONTINUE_EVENT_KEY,
                new TypeToken<LinkedHashMap<Integer, Boolean>>(){}.getType());

        if(wasContinuePressed == null)
        {
            initialize();
            SharedPreferencesUtils.saveToPreferences(context, SAVED_CONTINUE_EVENT_KEY, wasContinuePressed);
        }

    }

    private void initialize() {
        wasContinuePressed = new LinkedHashMap<>();

        // Every venue known to the local map data gets an entry, so a venue added later has none
        // until addCampus puts one in.
        List<Venue> venues = new MapDao().getVenues();

        for (Venue venue: venues) {
            wasContinuePressed.put(venue.getID(), false);
        }

    }

    public void addCampus(Context context, int venueId) {
        wasContinuePressed.put(venueId, true);
        // Saves the whole map, so the flag lasts across restarts; the overload without a Context
        // changes memory only.
        SharedPreferencesUtils.saveToPreferences(context, SAVED_CONTINUE_EVENT_KEY, wasContinuePressed);
    }

    public void addCampus(int venueId) {
        wasContinuePressed.put(venueId, true);
    }

    /**
     * Returns false when venueId has no entry in the map.
     */
    public boolean wasAlertDisplayedForVenue(int venueId) {
        return Boolean.TRUE.equals(wasContinuePressed.get(venueId));
    }


    public static AlertMessageManager getInstance(Context context) {
        if(alertMessageManager == null) {
            alertMessageManager = new AlertMessageManager(context);
        }

        return alertMessageManager;
    }

    public static AlertMessageManager getInstance() {
        if(alertMessageManager == null) {
            alertMessageManager = new AlertMessageManager();
        }

        return alertMessageManager;
    }
}
