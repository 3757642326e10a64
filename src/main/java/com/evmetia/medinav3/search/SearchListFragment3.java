/*
 * Shows a filterable list of database query results chosen by the queryKey argument. onCreateView
 * reads the arguments, sets up the RecyclerView, adapter and search field, then loads content.
 * When a second query key is present, each query row becomes a group row that launches a narrower
 * search when tapped. Otherwise the results are split into indoor and outdoor sections, staff are
 * sorted by last name, and route distances may be computed before the adapter receives itemList.
 * Typing only filters the adapter, and row taps go to the base class.
 */
package com.evmetia.medinav3.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.StaffPlace;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.data.utils.DbQueryHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchListFragment3 extends SearchListBaseFragment {
    private static final String TAG = SearchListFragment3.class.getSimpleName();

    /**
     * Created in initViews; initContent calls setData on it, so initViews must run first.
     */
    private SearchListAdapter3 adapterSearchList;

    public SearchListFragment3() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_search_list, container, false);

        // Must come before initViews, which reads paramActionBarTitle.
        initParams(getArguments());

        initViews(result);
        initContent();

        return result;
    }

    private void initViews(View root) {

        // An empty title keeps the activity's existing one; the cast requires the host to be a
        // BaseAppActivity.
        if (!TextUtils.isEmpty(paramActionBarTitle)) {
            ((BaseAppActivity) getActivity()).setActionBarTitle(paramActionBarTitle);
        }

        RecyclerView listSearchItems = (RecyclerView) root.findViewById(R.id.listSearchItems);
        listSearchItems.setLayoutManager(new LinearLayoutManager(getActivity()));

        listSearchItems.addItemDecoration(new DividerItemDecoration(App.get(), DividerItemDecoration.VERTICAL));

        // Any scroll state change hides the soft keyboard.
        listSearchItems.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                SysHelper.hideSoftKeyboard(getActivity());
            }
        });

        adapterSearchList = new SearchListAdapter3();
        adapterSearchList.setOnItemSelectedListener(new SearchListAdapter3.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SearchListItem item) {
                onSearchListItemClicked(item);
            }

        });

        listSearchItems.setAdapter(adapterSearchList);

        EditText editSearchPlace = (EditText) root.findViewById(R.id.editSearchPlace);

        editSearchPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-filters the adapter's rows; with no filter, typing has no
                // effect.
                Filter filter = adapterSearchList.getFilter();
                if (filter != null) {
                    filter.filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initContent() {

        // Clearing first keeps repeated calls from duplicating rows. An empty queryKey leaves the
        // adapter without data.
        itemList.clear();

        if (!TextUtils.isEmpty(paramQueryKey)) {
            DbQuery query = App.helper().getQueryFromKey(paramQueryKey);

            if (query == null) {
                // An unknown key closes the host activity after logging.
                Log.e(TAG, "Could not find query for key:" + paramQueryKey);
                getActivity().finish();
            } else {
                query.addOrUpdateParam(DB_VENUE_ID_COLUMN, App.helper().getSelectedVenue().getID().toString());
                // A non-empty queryKey2 means this screen lists groups; otherwise it lists places.
                if (!TextUtils.isEmpty(paramQueryKey2)) {
                    initContent2ndLevel(query);
                } else {
                    initContent1stLevel(query);
                }
            }
        }
    }

    /**
     * Each group becomes a FIRST_LEVEL_ITEM row whose secondLevelKey holds the group's level2Key
     * value, which start2ndLevelSearch later passes on.
     */
    private void initContent2ndLevel(DbQuery query) {

        List<SearchListItem> searchItems = get2ndLevelGroupsFromQuery(query);

        for (SearchListItem item : searchItems) {
            SearchListItem listItem = new SearchListItem();
            listItem.setType(SearchListItem.ItemType.FIRST_LEVEL_ITEM);
            listItem.setSectionTitle(item.getSectionTitle());
            listItem.setSecondLevelKey(item.getId());
            itemList.add(listItem);
        }

        adapterSearchList.setData(itemList);
    }

    /**
     * A model name containing "staff" runs the SQL against "<model>.db" through StaffDao; any
     * other model runs it on the selected map's database through MapDao. The handler adds rows to
     * groupItems, which is then returned.
     */
    public List<SearchListItem> get2ndLevelGroupsFromQuery(DbQuery query) {

        List<SearchListItem> groupItems = new ArrayList<>();

        String sqlQuery = query.getQueryWithParams();

        if (!TextUtils.isEmpty(query.getModel()) && query.getModel().contains("staff")) {
            DbHelper dbHelper = App.factory().buildDbHelper(App.get(), query.getModel()
                    + ".db");
            new StaffDao(dbHelper).query(sqlQuery, get2ndLevelGroupsFromCursor(groupItems));
        } else {
            int mapId = App.helper().getSelectedMapId();
            new MapDao(mapId).query(sqlQuery, get2ndLevelGroupsFromCursor(groupItems));
        }
        return groupItems;
    }

    /**
     * Each cursor row needs a "title" column; "level2Key" is optional.
     */
    private DbQueryHandler get2ndLevelGroupsFromCursor(final List<SearchListItem> groupItems) {
        return new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                // For an empty cursor isAfterLast is true at once, so no rows are added.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    String groupTitle = cursor.getString(cursor.getColumnIndex("title"));

                    String id = null;
                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                        // missing; this is logged and the row is still added with a null id.
                        id = cursor.getString(cursor.getColumnIndexOrThrow("level2Key"));
                    } catch (Exception ex) {
                        Log.w(TAG, "No id available for group " + groupTitle);
                    } catch (Throwable th) {
                        SearchListItem item = new SearchListItem();
                        item.setId(id);
                        item.setSectionTitle(groupTitle);
                        groupItems.add(item);
                        cursor.moveToNext();
                        throw th;
                    }
                    SearchListItem item = new SearchListItem();
                    item.setId(id);
                    item.setSectionTitle(groupTitle);
                    groupItems.add(item);
                    cursor.moveToNext();
                }
                // The handler owns the cursor and closes it after reading.
                cursor.close();
            }
        };
    }

    private void initContent1stLevel(DbQuery query) {

        // A selected group's key is bound to the query's level2Key parameter to narrow the
        // results.
        if (!TextUtils.isEmpty(paramSecondLevelKey)) {
            query.addOrUpdateParam("level2Key", paramSecondLevelKey);
        }

        List<Place> results = App.helper().getPlacesFromQuery(query);

        // Staff sorting applies only when the query's model name contains "staff".
        if (!TextUtils.isEmpty(query.getModel()) && query.getModel().contains("staff")) {
            // Sort results alphabetically by last name
            Collections.sort(results, new Comparator<Place>() {
                @Override
                public int compare(Place p1, Place p2) {
                    // Staff places come first, ordered by last name; other places follow and keep
                    // their relative order.
                    if (p1 instanceof StaffPlace && p2 instanceof StaffPlace) {
                        // String.compareTo is case-sensitive: "Smith" sorts before "de Vries"
                        // because 'S' (83) is below 'd' (100).
                        return (((StaffPlace) p1).getStaff().getLastName())
                                .compareTo(((StaffPlace) p2).getStaff().getLastName());
                    } else {
                        boolean staff1 = p1 instanceof StaffPlace;
                        return staff1 == (p2 instanceof StaffPlace) ? 0 : (staff1 ? -1 : 1);
                    }
                }
            });
        }

        List<Place> placesInside = new ArrayList<>();
        List<Place> placesOutside = new ArrayList<>();

        // Order within each part stays as sorted above.
        for (Place place : results) {
            if (place.isInside()) {
                placesInside.add(place);
            } else {
                placesOutside.add(place);
            }
        }

        // A header is added only for a non-empty part, so two indoor places and no outdoor ones
        // give the indoor header followed by two place rows.
        if (!placesInside.isEmpty()) {
            itemList.add(buildListItemHeader(getString(R.string.indoor)));
            itemList.addAll(buildPlaceItemList(placesInside));
        }

        if (!placesOutside.isEmpty()) {
            itemList.add(buildListItemHeader(getString(R.string.outdoor)));
            itemList.addAll(buildPlaceItemList(placesOutside));
        }

        LocationCoordinate lastSeenLocation = LocationUtils.getLastLocation(getActivity(), true);
        List<SearchListItem> itemsWithDistance = new ArrayList<>();
        // Distances are computed only when a last location is known and place types were
        // requested; a row qualifies when its place's location type is in that list.
        if (lastSeenLocation != null && paramPlaceTypesWithDistance != null && ! paramPlaceTypesWithDistance.isEmpty()) {
            for (SearchListItem item : this.itemList) {
                if (item.isSectionHeader()) {
                    continue;
                }
                // Headers are skipped above, so every row reaching here has a place.
                PlaceLocationType placeType = PlaceLocationType.fromInt(item.getPlace().getLocationType());
                if (paramPlaceTypesWithDistance.contains(placeType)) {
                    itemsWithDistance.add(item);
                }
            }
        }

        // With qualifying rows, the adapter receives data only in the listener, after distances
        // are calculated and itemList is sorted.
        if (itemsWithDistance.isEmpty()) {
            adapterSearchList.setData(this.itemList);
        } else {
            calculateDistances(lastSeenLocation, itemsWithDistance, new OnDistanceCalculatedListener() {
                @Override
                public void onDistanceCalculated() {
                    adapterSearchList.setData(itemList);
                }
            });
        }
    }
}
