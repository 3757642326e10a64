/*
 * Builds a grouped, searchable list of the selected venue's places and shows it in an expandable
 * list. On creation it reads the arguments, wires the list, adapter and search box, and then loads
 * items. Items come either from a stored query named by paramQueryKey or from every place in the
 * venue, optionally joined by staff places from a separate staff database. When a user location is
 * known, items of the configured distance types get distances first, and only after that are the
 * groups built and handed to the adapter with the items. Typing filters the adapter and expands
 * every group while text is present.
 */
package com.evmetia.medinav3.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SearchGroupedListFragment3 extends SearchListBaseFragment {
    private final static String TAG = SearchGroupedListFragment3.class.getSimpleName();

    private SearchGroupedListAdapter3 adapterSearchGroupedList;
    /**
     * Display name per place location type id for the selected map. initContent fills it,
     * including the Staff entry, before createGroupItem reads it, so it must be loaded before any
     * group is built.
     */
    private Map<Integer, String> locationTypeNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_grouped, container, false);

        // The order matters: initViews reads the action bar title parameter and creates the
        // adapter, and initContent reads the query and staff parameters and calls setData on that
        // adapter, so the adapter must exist first.
        initParams(getArguments());
        initViews(view);
        initContent();

        return view;
    }

    private void initViews(View viewRoot) {
        //Set the action bar title if available
        if(!TextUtils.isEmpty(paramActionBarTitle))
            ((BaseAppActivity)Objects.requireNonNull(getActivity())).setActionBarTitle(paramActionBarTitle);

        ExpandableListView explistSearchItems = viewRoot.findViewById(R.id.explistSearchItems);

        explistSearchItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll state change hides the soft keyboard, so starting to scroll the
                // list dismisses it.
                SysHelper.hideSoftKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adapterSearchGroupedList = new SearchGroupedListAdapter3();
        adapterSearchGroupedList.setOnItemSelectedListener(new SearchGroupedListAdapter3.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SearchListItem item) {
                onSearchListItemClicked(item);
            }
        });
        explistSearchItems.setAdapter(adapterSearchGroupedList);

        //Search editText
        EditText editSearch = viewRoot.findViewById(R.id.editSearchPlace);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                Filter filter = adapterSearchGroupedList.getFilter();
                // When the adapter returns no filter, typing leaves the list unchanged.
                if(filter != null) filter.filter(sequence);
            }
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before , int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Any text expands every group, so matches inside collapsed groups are visible;
                // clearing the box collapses them all again.
                if(s.length() > 0)
                    setExpandedAllGroups(true);
                else
                    setExpandedAllGroups(false);

            }
        });
    }

    private void initContent() {
        //Load icons to the config
        loadSearchIcons();

        //Load the names of the location types for the selected map
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        // The Staff entries below are written straight into this map, alongside the names loaded
        // for the map.
        locationTypeNames = mapDao.getPlaceLocationTypeNames();
        Venue activeVenue = App.helper().getSelectedVenue();

        if(paramIncludeStaffGroup) {
            //The staff group may have a name overridden
            VenueConfig venueConfig = JsonUtils.jsonToObject(new TypeToken<VenueConfig>(){},
                    activeVenue.getConfig());
            if(venueConfig != null && venueConfig.getCategoryOverrideList() != null) {
                // Each override whose model contains the staff database name sets the Staff name,
                // so with several matches the last one wins. If the list exists but none matches,
                // no Staff name is written here.
                for (VenueConfig.CategoryOverride override : venueConfig.getCategoryOverrideList()) {
                    if (override.getModel().contains("medinav3-staff")) {
                        // A blank override name falls back to the localised default staff label.
                        if (!TextUtils.isEmpty(override.getName()))
                            //We have a staff group name
                            locationTypeNames.put(PlaceLocationType.Staff.getId(),
                                    override.getName());
                        else
                            locationTypeNames.put(PlaceLocationType.Staff.getId(),
                                    getString(R.string.staff));
                    }
                }
            } else {
                locationTypeNames.put(PlaceLocationType.Staff.getId(),
                        getString(R.string.staff));
            }
        }

        if(!TextUtils.isEmpty(paramQueryKey)) {
            DbQuery query = App.helper().getQueryFromKey(paramQueryKey);
            // An unknown query key ends the host activity and returns before itemList or the
            // adapter is touched.
            if(query == null) {
                Log.e(TAG, "Could not find query for key:" + paramQueryKey);
                Objects.requireNonNull(getActivity()).finish();
                return;
            }
            //need to supply a mod_venue_id
            query.addOrUpdateParam("mod_venue_id", activeVenue.getID().toString());
            List<Place> placesFromQuery = App.helper().getPlacesFromQuery(query);
            // itemList is inherited and cleared before filling, so running this again replaces the
            // items instead of adding duplicates.
            itemList.clear();
            itemList.addAll(buildPlaceItemList(placesFromQuery));

        } else {
            itemList.clear();
            List<Place> placesInVenue = mapDao.getPlacesInVenue(activeVenue.getID());
            if(paramIncludeStaffGroup) {
                //The staff data is from a different db, so we need to do that manually,
                // and add it on
                DbHelper staffDb = App.factory().buildDbHelper(App.get(), "medinav3-staff.db");
                if (staffDb != null) {
                    StaffDao staffDao = new StaffDao(staffDb);
                    placesInVenue.addAll(staffDao.getStaffPlacesInVenue(activeVenue.getID().intValue()));
                }
            }
            itemList.addAll(buildPlaceItemList(placesInVenue));
        }

        //Get the current user location and, if available, calculate the distance to the marker
        LocationCoordinate userLocation = LocationUtils.getLastLocation(getActivity(), true);

        List<SearchListItem> itemsNearMe =new ArrayList<>();

        // Distance items are collected only when a location exists and at least one distance type
        // is configured. Section headers are skipped because they carry no place.
        if(userLocation != null && paramPlaceTypesWithDistance != null && !paramPlaceTypesWithDistance.isEmpty()) {
            //Take all the places and split those that should be calculated for distance
            for(SearchListItem i : itemList) {
                if(i.isSectionHeader()) continue;
                PlaceLocationType placeType = PlaceLocationType.fromInt(i.getPlace().getLocationType());
                if(paramPlaceTypesWithDistance.contains(placeType))
                    itemsNearMe.add(i);
            }
        }

        if(!itemsNearMe.isEmpty()) {
            //There is some sort of user location and some places for which to calculate the
            //distance so do this otherwise continue
            calculateDistances(userLocation, itemsNearMe, new OnDistanceCalculatedListener() {
                @Override
                public void onDistanceCalculated() {
                    List<SearchListGroupItem> groups = buildGroupList(itemList);
                    adapterSearchGroupedList.setData(groups, itemList);
                }
            });

        } else {
            //No user locations to track, so just build the list of adapter items and set them
            List<SearchListGroupItem> groups = buildGroupList(itemList);
            adapterSearchGroupedList.setData(groups, itemList);
        }
    }

    /**
     * Puts the category icon urls of the selected map into the config
     */
    private void loadSearchIcons() {
        Map<Integer, String> iconUrls = new MapDao(App.helper().getSelectedMapId())
                .getPlaceLocationTypeIcons();
        // The icon map is stored only when it has entries. An empty result leaves any earlier
        // config value in place.
        if (iconUrls != null && !iconUrls.isEmpty())
            App.config().put("search_list_category_icons", iconUrls);
    }

    /**
     * Makes one group per distinct pair of place type and inside flag, in first-seen order, then
     * sorts each side by title. For example, items Cafe inside, Toilet inside, Cafe outside and
     * Cafe inside give the indoor groups Cafe and Toilet and one outdoor group Cafe. A section
     * header is added only for a side that has groups.
     */
    private List<SearchListGroupItem> buildGroupList(List<SearchListItem> itemList) {
        List<SearchListGroupItem> indoorGroupItemList = new ArrayList<>();
        List<SearchListGroupItem> outdoorGroupItemList = new ArrayList<>();

        List<PlaceLocationType> indoorLocationTypes = new ArrayList<>();
        List<PlaceLocationType> outdoorLocationTypes = new ArrayList<>();

        for(SearchListItem item : itemList) {
            if(item.isSectionHeader()) continue;
            PlaceLocationType placeLocationType = PlaceLocationType.fromInt(item.getPlace()
                    .getLocationType());
            // A location type id with no matching enum value is logged and skipped, so that item
            // belongs to no group.
            if(placeLocationType == null) {
                Log.e(TAG, "Could not find type for place:" + item.getPlace());
                continue;
            }

            if(item.getPlace().isInside()) {
                if(!indoorLocationTypes.contains(placeLocationType)) {
                    indoorLocationTypes.add(placeLocationType);
                    indoorGroupItemList.add(createGroupItem(placeLocationType, true));
                }
            } else {
                if(!outdoorLocationTypes.contains(placeLocationType)) {
                    outdoorLocationTypes.add(placeLocationType);
                    outdoorGroupItemList.add(createGroupItem(placeLocationType, false));
                }
            }

        }

        Collections.sort(indoorGroupItemList, new Comparator<SearchListGroupItem>() {
            @Override
            public int compare(SearchListGroupItem item1, SearchListGroupItem item2) {
                String titleString1 = item1.getGroupTitle();
                String titleString2 = item2.getGroupTitle();
                if (TextUtils.isEmpty(titleString1) || TextUtils.isEmpty(titleString2))
                    Log.d("XXX", "YYY");
                // A null group title, from a type with no name for this map, sorts as an empty
                // title. The check above only logs it.
                return (titleString1 == null ? "" : titleString1)
                        .compareTo(titleString2 == null ? "" : titleString2);
            }
        });

        // Outdoor groups get the same title ordering as indoor ones, with a null title sorting as
        // an empty one.
        Collections.sort(outdoorGroupItemList, new Comparator<SearchListGroupItem>() {
            @Override
            public int compare(SearchListGroupItem item1, SearchListGroupItem item2) {
                String titleString1 = item1.getGroupTitle();
                String titleString2 = item2.getGroupTitle();
                if (TextUtils.isEmpty(titleString1) || TextUtils.isEmpty(titleString2))
                    Log.d("XXX", "YYY");
                return (titleString1 == null ? "" : titleString1)
                        .compareTo(titleString2 == null ? "" : titleString2);
            }
        });

        // Collections.sort is stable, so this second sort keeps the alphabetical order within each
        // rank and only moves distance types (rank 0) ahead of the others (rank 1). For example,
        // titles A (other), B (distance) and C (other) become B, A, C. Only indoor groups are
        // re-ranked; outdoor groups stay alphabetical.
        if(isUserOnsite() && paramPlaceTypesWithDistance != null) {
            //This is on site so put the groups of the configured distance place types first
            Collections.sort(indoorGroupItemList, new Comparator<SearchListGroupItem>() {
                @Override
                public int compare(SearchListGroupItem o1, SearchListGroupItem o2) {
                    int p1 = paramPlaceTypesWithDistance.contains(o1.getPlaceType()) ? 0 : 1;
                    int p2 = paramPlaceTypesWithDistance.contains(o2.getPlaceType()) ? 0 : 1;
                    return Integer.compare(p1, p2);
                }
            });
        }

        List<SearchListGroupItem> groups = new ArrayList<>();
        if (!indoorGroupItemList.isEmpty()) {
            // Headers are added as group items ahead of their section, so group indexes in the
            // adapter include them.
            groups.add(buildListGroupItemHeader(getString(R.string.indoor), true));
            groups.addAll(indoorGroupItemList);
        }
        if (!outdoorGroupItemList.isEmpty()) {
            groups.add(buildListGroupItemHeader(getString(R.string.outdoor), false));
            groups.addAll(outdoorGroupItemList);
        }

        return groups;
    }

    private SearchListGroupItem createGroupItem(PlaceLocationType type, boolean isIndoor) {
        // The title is null when the type has no name for this map; the sorts above treat it as an
        // empty title.
        String groupTitle = locationTypeNames.get(type.getId());
        String iconUrl = App.helper().getPlaceLocationTypeIcon(type);
        // A bundled icon resource is used only when no icon URL exists. Otherwise the resource id
        // is -1 and the URL is used.
        int iconRes = TextUtils.isEmpty(iconUrl) ? App.helper().getPlaceLocationTypeIconResource(type) : -1;
        SearchListGroupItem groupItem = new SearchListGroupItem();
        groupItem.setPlaceType(type);
        groupItem.setGroupTitle(groupTitle);
        groupItem.setIconUrl(iconUrl);
        groupItem.setIconResourceId(iconRes);
        groupItem.setInside(isIndoor);

        return groupItem;
    }

    private void setExpandedAllGroups(boolean expand){
        // The list is found through the host activity, so this needs the fragment to be attached.
        ExpandableListView explistMarkers = Objects.requireNonNull(getActivity()).findViewById(R.id.explistSearchItems);

        // The loop covers every group the adapter reports, header groups included.
        for(int i=0; i<adapterSearchGroupedList.getGroupCount(); i++){
            if(expand)
                explistMarkers.expandGroup(i);
            else
                explistMarkers.collapseGroup(i);
        }
    }
}
