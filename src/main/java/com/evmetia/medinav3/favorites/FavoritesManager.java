/*
 * Loads favorites from shared preferences and keeps two views of them: a map of every stored
 * favorite keyed by id, across all venues, which is what gets saved, and a list of only the
 * selected venue's favorites. getInstance builds a new instance whenever the selected venue
 * changes. Each add or remove updates both views and rewrites the whole map. removeFavorite
 * records the map position that insertFavorite reuses, so an undo must follow its removal.
 */
package com.evmetia.medinav3.favorites;

import android.content.Context;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//Keeps the favorites of the selected venue, persisted in shared preferences

public class FavoritesManager {

    private static final String SAVED_FAVORITES_KEY = "saved_favorites";

    private static int venueId = App.helper().getSelectedVenue().getID();

    private static FavoritesManager favoritesManager = null;

    private final List<Favorite> favorites = new ArrayList<>();
    private LinkedHashMap<Integer, Favorite> favoritesHashMap;

    private int deletedPosition;

    private FavoritesManager(int venueId) {

        favoritesHashMap = (LinkedHashMap<Integer, Favorite>) SharedPreferencesUtils
                .getFromPreferences(App.get(),
                        SAVED_FAVORITES_KEY, new TypeToken<LinkedHashMap<Integer, Favorite>>() {
                        }.getType());

        if (favoritesHashMap == null) {
            favoritesHashMap = new LinkedHashMap<>();
        } else {
            // Only entries of this venue go into the list; the map keeps all venues so saving it
            // keeps other venues' favorites.
            for (Map.Entry<Integer, Favorite> entry : favoritesHashMap.entrySet()) {
                Favorite favorite = entry.getValue();
                if (favorite.getVenueId() == venueId) {
                    favorites.add(favorite);
                }
            }
        }

    }

    public static FavoritesManager getInstance() {
        if (favoritesManager == null || venueId !=
                App.helper().getSelectedVenue().getID()) {
            venueId = App.helper().getSelectedVenue().getID();
            favoritesManager = new FavoritesManager(venueId);
        }
        return favoritesManager;
    }


    public void addFavorite(Context context, Favorite favorite) {
        favorites.add(favorite);
        favoritesHashMap.put(favorite.getId(), favorite);
        SharedPreferencesUtils.saveToPreferences(context, SAVED_FAVORITES_KEY, favoritesHashMap);
    }

    //used only when need to put deletedFavorite at its last position
    void insertFavorite(Context context, Favorite deletedFavorite, int deletedIndex) {
        favorites.add(deletedIndex, deletedFavorite);
        // LinkedHashMap has no positional insert, so the entries are copied to a list, the
        // favorite goes back at the remembered map position, and the map is rebuilt in that order;
        // e.g. A,B,C with B removed at 1 becomes A,C, then A,B,C again.
        List<Favorite> favoritesList = new ArrayList<>(favoritesHashMap.values());
        favoritesList.add(deletedPosition, deletedFavorite);
        favoritesHashMap.clear();
        for (Favorite favorite : favoritesList) {
            favoritesHashMap.put(favorite.getId(), favorite);
        }
        SharedPreferencesUtils.saveToPreferences(context, SAVED_FAVORITES_KEY, favoritesHashMap);
    }

    public void removeFavorite(Context context, Favorite deletedFavorite) {
        List<Favorite> favoritesList = new ArrayList<>(favoritesHashMap.values());
        // indexOf matches by id through Favorite.equals, and must run before the removal below.
        deletedPosition = favoritesList.indexOf(deletedFavorite);
        favorites.remove(deletedFavorite);
        favoritesHashMap.remove(deletedFavorite.getId());
        SharedPreferencesUtils.saveToPreferences(context, SAVED_FAVORITES_KEY, favoritesHashMap);
    }

    public boolean doesExists(Favorite favorite) {
        return favoritesHashMap.containsKey(favorite.getId());
    }

    public List<Favorite> getFavorites() {
        // Returns the internal list itself, so callers that sort or change it change this
        // manager's list.
        return favorites;
    }

    Favorite getFavorite(int index) {
        return favorites.get(index);
    }
}
