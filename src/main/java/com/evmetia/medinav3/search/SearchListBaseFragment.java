/*
 * Shared base for search result screens: it reads launch arguments into the param fields, turns
 * places into list rows under section headers, reacts to row taps and adds route distances.
 * Subclasses call initParams with the fragment's arguments first, then fill itemList using the
 * build helpers. A tap either hands the chosen place or staff back to the calling activity as its
 * result, or opens a profile screen or a narrower search activity. calculateDistances asks MapKit
 * for route distances to the given rows, then sorts itemList within each section on the UI thread
 * and notifies the listener.
 */
package com.evmetia.medinav3.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffLocation;
import com.evmetia.medinav3.data.staff.model.StaffPlace;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.map.MapKit;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SearchListBaseFragment extends BaseAppFragment {

    /**
     * Name of the query parameter that subclasses set to the selected venue's id before running a
     * query.
     */
    protected static final String DB_VENUE_ID_COLUMN = "mod_venue_id";

    /**
     * Called on the UI thread once itemList has been sorted by distance; it is not called if the
     * activity is gone or finishing when the distances end.
     */
    protected interface OnDistanceCalculatedListener {
        void onDistanceCalculated();
    }

    // Search query key: this key is used to identify search queries (DbQuery).
    protected String paramQueryKey;

    // Key of the second-level query. When set, selecting a result item starts a new search
    // that uses this key as its query key and the item's second-level key as parameter.
    protected String paramQueryKey2;

    // The action bar title for the current Activity
    protected String paramActionBarTitle;

    // List of place types for which the distance is computed.
    protected List<PlaceLocationType> paramPlaceTypesWithDistance;

    // If true, then also the users (staff) group is displayed in the results list, otherwise it is hidden.
    protected boolean paramIncludeStaffGroup;

    /**
     * Flat list of header rows and result rows in display order; calculateDistances sorts it in
     * place and treats each header as the start of a new section.
     */
    protected final List<SearchListItem> itemList = new ArrayList<>();

    // For second-level searches this is the value of the selected first-level search item.
    // It is used to build the second-level query.
    protected String paramSecondLevelKey;

    /**
     * When true, a tapped row is returned to the calling activity as its result instead of opening
     * another screen.
     */
    private boolean paramPassBack;

    protected SearchListBaseFragment() {
    }

    /**
     * With null arguments every param field keeps its default (null or false); absent keys give
     * null strings and false flags.
     */
    protected void initParams(Bundle args) {

        if (args == null) {
            return;
        }

        paramActionBarTitle = args.getString("actionBarTitle", null);
        paramQueryKey = args.getString("queryKey", null);
        paramQueryKey2 = args.getString("queryKey2", null);
        // Unchecked cast, so the argument must be a List of PlaceLocationType; when absent the
        // field is null, which the subclass treats as no distances to compute.
        paramPlaceTypesWithDistance = (List<PlaceLocationType>) args.getSerializable("placeTypesWithDistance");
        paramIncludeStaffGroup = args.getBoolean("includeStaffGroup", false);
        paramSecondLevelKey = args.getString("secondLevelKey", null);
        paramPassBack = args.getBoolean("passBack", false);
    }

    /**
     * True only when LocationUtils reports a last location for the activity.
     */
    protected boolean isUserOnsite() {
        return LocationUtils.getLastLocation(getActivity(), true) != null;
    }

    /**
     * Makes one row per place and keeps the input order. StaffPlace entries become STAFF rows
     * carrying their Staff, unless paramIncludeStaffGroup is false, in which case they are
     * dropped. Empty input gives an empty list.
     */
    protected List<SearchListItem> buildPlaceItemList(List<Place> placesInside) {
        List<SearchListItem> result = new ArrayList<>();
        for (Place p : placesInside) {
            SearchListItem item;

            boolean isStaff = p instanceof StaffPlace;

            // Item is staff and we don't consider staff as a group, skip it
            if (isStaff && !paramIncludeStaffGroup) {
                continue;
            }

            item = new SearchListItem();
            item.setPlace(p);
            if (isStaff) {
                item.setType(SearchListItem.ItemType.STAFF);
                item.setStaff(((StaffPlace) p).getStaff());
            } else {
                item.setType(SearchListItem.ItemType.PLACE);
            }
            result.add(item);
        }
        return result;
    }

    /**
     * A header row only has its flag and title; its type, place and staff stay null.
     */
    protected SearchListItem buildListItemHeader(String headerTitle) {
        SearchListItem item = new SearchListItem();
        item.setSectionHeader(true);
        item.setSectionTitle(headerTitle);
        return item;
    }

    /**
     * Same as buildListItemHeader but for SearchListGroupItem, and it also records whether the
     * section is indoor.
     */
    protected SearchListGroupItem buildListGroupItemHeader(String headerTitle, boolean inside) {
        SearchListGroupItem item = new SearchListGroupItem();
        item.setSectionHeader(true);
        item.setSectionTitle(headerTitle);
        item.setInside(inside);
        return item;
    }

    /**
     * In pass-back mode PLACE and STAFF rows both use the "selectedPlace" extra (holding a Place
     * or a Staff), and a FIRST_LEVEL_ITEM row returns RESULT_OK with no extra. Otherwise the row
     * type decides the next screen.
     */
    protected void onSearchListItemClicked(SearchListItem item) {
        if (paramPassBack) {
            Intent intent = new Intent();
            switch (item.getType()) {
                case PLACE:
                    intent.putExtra("selectedPlace", item.getPlace());
                    break;
                case STAFF:
                    intent.putExtra("selectedPlace", item.getStaff());
                    break;
                default:
                    break;
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            switch (item.getType()) {
                case PLACE:
                    onPlaceClick(item.getPlace());
                    break;

                case STAFF:
                    onStaffClick(item.getStaff());
                    break;
                case FIRST_LEVEL_ITEM:
                    // Without a second query key, tapping a group row does nothing.
                    if (!TextUtils.isEmpty(paramQueryKey2)) {
                        start2ndLevelSearch(item);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the place profile activity supplied by the factory; a null or outdoor place opens it
     * in "outside" map mode.
     */
    private void onPlaceClick(Place place) {
        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PLACE_PROFILE_ACTIVITY));
        intent.putExtra("place", place);
        intent.putExtra("VG_PARAM_OUTSIDE_LAYERS_VISIBLE", true);

        if (place != null && place.isInside()) {
            intent.putExtra("mapMode", "inside");
        } else {
            intent.putExtra("mapMode", "outside");
        }
        startActivity(intent);
    }

    /**
     * Only the id of the row's Staff is used. The full record is read again for the selected
     * venue, its JSON config is parsed into a Config, and the locations are resolved from that
     * config. The place and map mode come from the staff's inside location; without one, no place
     * is sent and the mode is "outside".
     */
    private void onStaffClick(Staff staff) {
        int staffId = staff.getId();
        int venueId = App.helper().getSelectedVenue().getID();

        StaffDao staffDao = new StaffDao();
        Staff fullStaff = staffDao.getStaffByVenueAndId(venueId, staffId);

        Config config = JsonUtils.jsonToObject(new TypeToken<Config>() {}, fullStaff.getConfig());

        fullStaff.setLocations(staffDao.getStaffLocations(config));

        Place place = null;
        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_STAFF_PROFILE_ACTIVITY));
        intent.putExtra("staff", fullStaff);
        intent.putExtra("config", config);
        StaffLocation insideLocation = fullStaff.getInsideLocation();
        if (insideLocation != null && insideLocation.getPlace() != null) {
            place = insideLocation.getPlace();
            intent.putExtra("place", place);
        }
        intent.putExtra("VG_PARAM_OUTSIDE_LAYERS_VISIBLE", true);

        if (place != null && place.isInside()) {
            intent.putExtra("mapMode", "inside");
        } else {
            intent.putExtra("mapMode", "outside");
        }
        startActivity(intent);
    }

    /**
     * Copies the current arguments so settings such as passBack and placeTypesWithDistance carry
     * over to the new search. The new screen gets the second query key as its query key, plus the
     * tapped row's key and title. This activity is finished without a transition, so the new
     * search takes its place.
     */
    private void start2ndLevelSearch(SearchListItem item) {
        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
        Bundle args = new Bundle(getArguments());
        // Dropping queryKey2 makes the new screen load results rather than another list of groups,
        // because a non-empty queryKey2 selects group loading.
        args.remove("queryKey2");
        args.putString("queryKey", paramQueryKey2);
        args.putString("secondLevelKey", item.getSecondLevelKey());
        args.putString("actionBarTitle", item.getSectionTitle());
        intent.putExtras(args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().overridePendingTransition(0, 0);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Rows are keyed by their place's map id. Rows without a place or a map id are left out and
     * keep a NaN distance. If two rows share a map id, only the later one is kept and gets a
     * distance. The final sort runs over itemList, not only over items.
     */
    protected void calculateDistances(final LocationCoordinate from, List<SearchListItem> items, final OnDistanceCalculatedListener onDistanceCalculatedListener) {
        final Map<String, SearchListItem> itemMap = new HashMap<>();
        for (SearchListItem item : items) {
            Place place = item.getPlace();
            if (place != null && !TextUtils.isEmpty(place.getMapID())) {
                itemMap.put(place.getMapID(), item);
            }
        }

        // Routes are measured on the currently selected map, from the given start coordinate to
        // every mapped row.
        MapKit.getRouteDistance(App.helper().getSelectedMapId(), new MapKit.GetRouteDistanceCallback() {
            @Override
            public void onInit() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public Object provideStart() {
                return from;
            }

            @Override
            public List<String> provideDestinations() {
                List<String> result = new ArrayList<>();
                for (SearchListItem item : itemMap.values()) {
                    result.add(item.getPlace().getMapID());
                }
                return result;
            }

            @Override
            public void onDistanceCalculated(Object obj, List<String> placesIds, List<Double> distances) {

                // The unit comes from the android section of the venue's JSON config and defaults
                // to "feet". Only "feet" triggers conversion: a raw 100 (meters) becomes about 328
                // feet, while any other unit keeps the raw value.
                int venueId = App.helper().getSelectedVenue().getID();
                MapDao mapDao = new MapDao();
                Venue venue = mapDao.getVenue(venueId);
                VenueConfig cfg = JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {
                }, venue.getConfig());
                String distanceUnit = null;
                if (cfg != null && cfg.getAndroid() != null) {
                    distanceUnit = cfg.getAndroid().getGlobalSearchDistanceUnit();
                }
                if (distanceUnit == null) {
                    distanceUnit = "feet";
                }

                for (int i = 0; i < placesIds.size(); i++) {
                    String placeId = placesIds.get(i);
                    Double distance = distances.get(i);

                    if (distanceUnit.equals("feet")) {
                        // Null and NaN distances are stored unchanged.
                        if (distance != null && !distance.isNaN()) {
                            distance = MathHelper.metersToFeet(distance);
                        }
                    }

                    // Each returned id is looked up in itemMap, so the ids must match the
                    // destinations handed out by provideDestinations.
                    itemMap.get(placeId).setDistance(distance);
                    itemMap.get(placeId).setDistanceUnit(distanceUnit);
                }
            }

            @Override
            public void onEnd() {
                // The fragment may be detached (null activity) or its activity may be finishing;
                // then nothing is sorted and the listener is not called.
                final Activity activity = getActivity();

                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the activity may start finishing between
                            // posting this Runnable and running it.
                            if (activity.isFinishing()) {
                                return;
                            }

                            // Sorts the items of each section, keeping headers in place. Items
                            // without a distance keep NaN, which Double.compareTo puts after every
                            // number, so they move to the end of their section.
                            Comparator<SearchListItem> comparator = new Comparator<SearchListItem>() {
                                @Override
                                public int compare(SearchListItem item1, SearchListItem item2) {
                                    return item1.getDistance().compareTo(item2.getDistance());
                                }
                            };
                            // Each header, and the end of the list, closes a section. For [H1, a,
                            // b, H2, c], i=0 sorts the empty range [0,0), i=3 sorts [1,3) and i=5
                            // sorts [4,5). Sorting the subList views reorders itemList itself.
                            int sectionStart = 0;
                            for (int i = 0; i <= itemList.size(); i++) {
                                if (i == itemList.size() || itemList.get(i).isSectionHeader()) {
                                    Collections.sort(itemList.subList(sectionStart, i), comparator);
                                    sectionStart = i + 1;
                                }
                            }

                            // A null listener is allowed; the list is still sorted.
                            if (onDistanceCalculatedListener != null) {
                                onDistanceCalculatedListener.onDistanceCalculated();
                            }
                        }
                    });
                }
            }
        });
    }
}
