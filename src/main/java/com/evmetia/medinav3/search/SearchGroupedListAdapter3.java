/*
 * Shows search results as an expandable list whose group rows are either section headers or
 * place-type groups, with child rows such as places or staff listings. setData splits the child
 * items by place type and by whether each place is inside. The count, child and view methods then
 * pick the inside or outside map using the group's own isInside flag. ItemFilter keeps copies of
 * the data from the last setData call, builds filtered copies on Filter's worker thread and swaps
 * them into the adapter's list and maps, so setData must run before getFilter returns anything.
 * Group icons come from an in-memory cache, an image database, bundled defaults and Picasso, and
 * child descriptions use building and floor caches loaded once in the constructor.
 */
package com.evmetia.medinav3.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.utils.ImageUtils;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Expandable, filterable adapter for grouped search list items
 */
public class SearchGroupedListAdapter3 extends BaseExpandableListAdapter implements Filterable {

    // Class tag
    private static final String TAG = SearchGroupedListAdapter3.class.getSimpleName();

    /**
     * Callback for a tapped child row; getChildView passes it that row's SearchListItem, and the
     * field is read at click time, so a listener set after binding still receives taps.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(SearchListItem item);
    }

    // Member variables
    private final List<SearchListGroupItem> groupList;
    /**
     * Children of each non-header group whose places are inside, keyed by place type; only groups
     * reporting isInside read from this map. setData and publishResults each clear and refill it
     * in place.
     */
    private final Map<PlaceLocationType, List<SearchListItem>> insideChildMap;
    /**
     * Counterpart of the inside map for places that are not inside, read only by groups whose
     * isInside is false.
     */
    private final Map<PlaceLocationType, List<SearchListItem>> outsideChildMap;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Null until the first setData call, and replaced on every setData so its snapshot always
     * matches the latest data.
     */
    private ItemFilter filter;
    private final DbHelper imageDbHelper;
    /**
     * Buildings of the selected map keyed by id, with floors handled the same way below; both are
     * filled once in the constructor and read only by getPlaceDescription.
     */
    private final SparseArray<Building> buildingCache;
    private final SparseArray<Floor> floorCache;

    /**
     * Decoded icon drawables keyed by icon URL, filled from the image database in getGroupView;
     * setData does not clear it, so a decoded icon stays cached for the adapter's lifetime.
     */
    private Map<String, Drawable> groupIconImageMap;

    SearchGroupedListAdapter3() {

        groupList = new ArrayList<>();
        insideChildMap = new HashMap<>();
        outsideChildMap = new HashMap<>();
        groupIconImageMap = new HashMap<>();

        // The selected map id is read only here, so the building and floor caches describe the map
        // selected when the adapter was created and are not refreshed later.
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        List<Building> buildings = mapDao.getBuildings();
        buildingCache = new SparseArray<>();

        for (Building building : buildings) {

            buildingCache.put(building.getId(), building);
        }

        List<Floor> floors = mapDao.getFloors();
        floorCache = new SparseArray<>();

        for (Floor floor : floors) {

            floorCache.put(floor.getId(), floor);
        }

        imageDbHelper = new DbHelper(App.get(), "images.db");
    }

    /**
     * Replaces all content; groupItems is kept as given, headers included, and sets the display
     * order. Each child that is not a section header goes under every non-header group whose place
     * type id equals the child's place location type, split by whether the place is inside. A
     * child that matches no group appears nowhere.
     */
    void setData(List<SearchListGroupItem> groupItems, List<SearchListItem> childItems) {

        groupList.clear();
        groupList.addAll(groupItems);

        insideChildMap.clear(); outsideChildMap.clear();

        for (SearchListGroupItem item : groupItems) {

            // Headers get no map entries of their own; getChildrenCount reports zero when its
            // lookup finds no list.
            if (item.isSectionHeader()) continue; // Continue since this is a section header

            List<SearchListItem> insideChildren = new ArrayList<>();
            List<SearchListItem> outsideChildren = new ArrayList<>();

            // The full child list is scanned once per group, so the cost grows with groups times
            // children.
            for (SearchListItem childItem : childItems) {

                if (!childItem.isSectionHeader()
                        && childItem.getPlace().getLocationType() == item.getPlaceType().getId()) {

                    if (childItem.getPlace().isInside()) {

                        insideChildren.add(childItem);

                    } else {

                        outsideChildren.add(childItem);
                    }
                }
            }

            // Both maps get an entry for every group type, even when the list is empty, but only
            // the map matching the group's isInside flag is ever read for it.
            insideChildMap.put(item.getPlaceType(), insideChildren);
            outsideChildMap.put(item.getPlaceType(), outsideChildren);
        }

        // Built after the maps are filled, because the filter's constructor takes its copies of
        // the data at this moment.
        filter = new ItemFilter(this, groupList, insideChildMap, outsideChildMap);

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {

        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The group's isInside flag decides which map supplies its children; a missing entry
        // counts as zero children.
        SearchListGroupItem group = groupList.get(groupPosition);
        PlaceLocationType placeType = group.getPlaceType();

        List<SearchListItem> children = null;

        if (group.isInside()) {

            children = insideChildMap.get(placeType);

        } else {

            children = outsideChildMap.get(placeType);
        }

        return (children == null) ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        SearchListGroupItem group = groupList.get(groupPosition);
        PlaceLocationType placeType = group.getPlaceType();

        List<SearchListItem> children = null;

        if (group.isInside()) {

            children = insideChildMap.get(placeType);

        } else {

            children = outsideChildMap.get(placeType);
        }

        // A missing list throws NullPointerException here, whereas getChildrenCount reports zero
        // for the same case.
        return Objects.requireNonNull(children).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Ids are plain positions, which shift whenever filtering drops or reorders rows;
        // hasStableIds returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean expanded, final View convertView, ViewGroup viewGroup) {

        // convertView is returned only if no inflater is found; otherwise a fresh header or group
        // layout is inflated on every call, so a recycled view of the other layout is never
        // reused.
        View viewToReturn = convertView;

        final SearchListGroupItem group = (SearchListGroupItem) getGroup(groupPosition);

        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (group.isSectionHeader()) { // Display header layout

            if (inflater != null) viewToReturn = inflater.inflate(R.layout.item_search_list_header, viewGroup, false);

            TextView txtSectionHeader = viewToReturn.findViewById(R.id.txtSearchListHeader);
            txtSectionHeader.setText(group.getSectionTitle());

        } else { // Display group item layout

            if (inflater != null) viewToReturn = inflater.inflate(R.layout.item_search_list_group, viewGroup, false);

            ImageView imgSearchListGroupIcon = viewToReturn.findViewById(R.id.imgSearchListGroupIcon);

            // Icon sources are tried in order: a URL first, then a drawable resource id. With
            // neither, the icon view is hidden.
            if (group.getIconUrl() != null) {

                Drawable iconDrawable = null;

                String imageUrl = group.getIconUrl();

                // The fallback drawable is looked up in the in-memory cache, then in the image
                // database under the same URL, then taken from a bundled default chosen by place
                // type. Only a successfully decoded database image is added to the cache; the
                // defaults are not.
                iconDrawable = groupIconImageMap.get(imageUrl);

                if (iconDrawable == null && !TextUtils.isEmpty(imageUrl)) { // Try to get icon image from map icon image database

                    byte[] data = ImageUtils.getImage(imageDbHelper, imageUrl);

                    if (data != null) {

                        Bitmap bitmap = ImageUtils.getBitmapFromBytes(data);

                        if (bitmap != null) {

                            iconDrawable = new BitmapDrawable(App.get().getResources(), bitmap);

                            groupIconImageMap.put(imageUrl, iconDrawable);
                        }
                    }
                }

                if (iconDrawable == null) {

                    if (group.getPlaceType() == PlaceLocationType.Staff) { // Display the default staff icon

                        iconDrawable = App.get().getResources().getDrawable(R.drawable.app_search_list_staff_icon);

                    } else { // Display the default patient services icon

                        iconDrawable = App.get().getResources().getDrawable(R.drawable.app_search_list_patient_services_icon);
                    }
                }

                // Lastly, check to see if we can download the new icon image
                final Drawable finalIconDrawable = iconDrawable;
                // Picasso first tries only its local cache, showing the fallback drawable as both
                // placeholder and error image. If that fails, the second request allows the
                // network. A second failure is logged only when a network connection is available,
                // so failures while offline are not logged. finalIconDrawable exists because
                // iconDrawable is reassigned above and cannot be captured by the callbacks.
                Picasso.get().load(group.getIconUrl())
                        .placeholder(iconDrawable)
                        .error(iconDrawable)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(imgSearchListGroupIcon, new Callback() {
                            @Override
                            public void onSuccess() { }

                            @Override
                            public void onError(Exception e) {

                                //Try again online then cache for offline use.
                                Picasso.get().load(group.getIconUrl())
                                        .placeholder(finalIconDrawable)
                                        .error(finalIconDrawable)
                                        .into(imgSearchListGroupIcon, new Callback() {
                                            @Override
                                            public void onSuccess() { }

                                            @Override
                                            public void onError(Exception e) {
                                                if (SysHelper.isNetworkAvailable(App.get())) {
                                                    Log.e(TAG, "Error downloading group icon -> " + group.getGroupTitle()
                                                            + " with URL: " + group.getIconUrl(), e);
                                                }
                                            }
                                        });
                            }
                        });

                imgSearchListGroupIcon.setVisibility(View.VISIBLE);

            } else if (group.getIconResourceId() != -1){ // Check to see if there is a drawable resource available

                // Uses the same two-step load for a bundled resource id, but without a
                // placeholder, and here a second failure is always logged.
                Picasso.get().load(group.getIconResourceId())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(imgSearchListGroupIcon, new Callback() {
                            @Override
                            public void onSuccess() { }

                            @Override
                            public void onError(Exception e) {

                                //Try again online then cache for offline use.
                                Picasso.get().load(group.getIconResourceId())
                                        .into(imgSearchListGroupIcon, new Callback() {
                                            @Override
                                            public void onSuccess() { }

                                            @Override
                                            public void onError(Exception e) {

                                                Log.e(TAG, "Error downloading group icon -> "
                                                        + group.getGroupTitle()+ " with ResId: "
                                                        + group.getIconResourceId(), e);
                                            }
                                        });
                            }
                        });

                imgSearchListGroupIcon.setVisibility(View.VISIBLE);

            } else imgSearchListGroupIcon.setVisibility(View.GONE);

            TextView txtSearchListGroupName = viewToReturn.findViewById(R.id.txtSearchListGroupName);
            txtSearchListGroupName.setText(group.getGroupTitle());

            final TextView txtSearchListGroupDistance = viewToReturn.findViewById(R.id.txtSearchListGroupDistance);

            // selectedGroup is the same object as group above, and its children are found the same
            // way as in getChildrenCount.
            SearchListGroupItem selectedGroup = groupList.get(groupPosition);

            PlaceLocationType placeType = selectedGroup.getPlaceType();

            List<SearchListItem> children = null;

            if (selectedGroup.isInside()) {

                children = insideChildMap.get(placeType);

            } else {

                children = outsideChildMap.get(placeType);
            }

            if ((children != null) && (!children.isEmpty())) {

                SearchListItem firstChild = children.get(0);

                // The group row shows its first child's distance, and a NaN distance hides the
                // label. Example: 12.345 with unit "feet" becomes "12.3ft", with the decimal
                // separator following the default locale; any other unit is written with "m", as
                // in "12.3m".
                if (firstChild != null && !Double.isNaN(firstChild.getDistance())) {

                    txtSearchListGroupDistance.setVisibility(View.VISIBLE);

                    String distanceFormat;
                    if (firstChild.getDistanceUnit().equals("feet")) {
                        distanceFormat = String.format(Locale.getDefault(), "%.1f", firstChild.getDistance()) + "ft";
                    }
                    else {
                        distanceFormat = String.format(Locale.getDefault(), "%.1f", firstChild.getDistance()) + "m";
                    }

                    txtSearchListGroupDistance.setText(distanceFormat);

                } else {

                    // INVISIBLE rather than GONE keeps the label's space in the layout.
                    txtSearchListGroupDistance.setVisibility(View.INVISIBLE);
                }

            } else {

                txtSearchListGroupDistance.setVisibility(View.INVISIBLE);
            }
        }

        return viewToReturn;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {

        // Child rows reuse convertView and inflate only when none is given, so each field's text
        // or visibility is set on every call to keep a recycled row from showing stale data.
        View viewToReturn = convertView;

        final SearchListItem child = (SearchListItem)getChild(groupPosition, childPosition);

        if (viewToReturn == null) {

            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) viewToReturn = inflater.inflate(R.layout.item_search_list, viewGroup, false);
        }

        String name = "", info = "";

        // Types other than PLACE and STAFF leave name and info empty, which gives a blank name and
        // a hidden info line. Staff rows show the listing name with the description of the
        // attached place.
        switch (child.getType()) {

            case PLACE:

                name = child.getPlace().getName();
                info = getPlaceDescription(child.getPlace());
                break;

            case STAFF:

                name = child.getStaff().getConcatenatedListingName();
                info = getPlaceDescription(child.getPlace());
                break;
        }

        // requireNonNull fails at once if no view was given and none could be inflated.
        TextView txtSearchListItemName = Objects.requireNonNull(viewToReturn).findViewById(R.id.txtSearchListItemName);
        txtSearchListItemName.setText(name);

        TextView txtSearchListItemInfo = viewToReturn.findViewById(R.id.txtSearchListItemInfo);

        if (!TextUtils.isEmpty(info)) {

            txtSearchListItemInfo.setText(info);

            txtSearchListItemInfo.setVisibility(View.VISIBLE);

        } else {

            txtSearchListItemInfo.setVisibility(View.INVISIBLE);
        }

        TextView txtSearchListItemDistance = viewToReturn.findViewById(R.id.txtSearchListItemDistance);

        // Uses the same NaN check and unit formatting as the group distance.
        if (!Double.isNaN(child.getDistance())) {

            String distanceText;
            if (child.getDistanceUnit().equals("feet")) {
                distanceText = String.format(Locale.getDefault(), "%.1f", child.getDistance()) + "ft";
            }
            else {
                distanceText = String.format(Locale.getDefault(), "%.1f", child.getDistance()) + "m";
            }
            txtSearchListItemDistance.setText(distanceText);

            txtSearchListItemDistance.setVisibility(View.VISIBLE);

        } else {

            txtSearchListItemDistance.setVisibility(View.INVISIBLE);
        }

        ViewGroup searchListItemLayout = viewToReturn.findViewById(R.id.layoutSearchListItem);
        // A new listener is set on each bind and captures this row's child, so a recycled row
        // reports the item it currently shows.
        searchListItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(child);
            }
        });

        return viewToReturn;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public Filter getFilter() {

        // Returns null until setData has run.
        return this.filter;
    }

    /**
     * Filters by query text over a snapshot taken when it is built; its results replace the
     * adapter's list and maps.
     */
    class ItemFilter extends Filter {

        private final SearchGroupedListAdapter3 adapter;
        private final List<SearchListGroupItem> originalGroupList;
        private final Map<PlaceLocationType, List<SearchListItem>> originalInsideChildMap;
        private final Map<PlaceLocationType, List<SearchListItem>> originalOutsideChildMap;

        ItemFilter(SearchGroupedListAdapter3 adapter,
                   List<SearchListGroupItem> groupList,
                   Map<PlaceLocationType, List<SearchListItem>> insideChildMap,
                   Map<PlaceLocationType, List<SearchListItem>> outsideChildMap) {

            this.adapter = adapter;
            // Copies are needed because publishResults clears the adapter's own list and maps, and
            // shared collections would lose the unfiltered data after the first query. The copies
            // are shallow, so the child lists themselves are the same objects the adapter held.
            this.originalGroupList = new ArrayList<>();
            this.originalGroupList.addAll(groupList);
            this.originalInsideChildMap = new HashMap<>();
            this.originalInsideChildMap.putAll(insideChildMap);
            this.originalOutsideChildMap = new HashMap<>();
            this.originalOutsideChildMap.putAll(outsideChildMap);
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Fresh collections are built on each call, so results still being published are never
            // changed by a later query.
            final List<SearchListGroupItem> filteredGroupList = new ArrayList<>();

            final Map<PlaceLocationType, List<SearchListItem>> filteredInsideChildMap = new HashMap<>();

            final Map<PlaceLocationType, List<SearchListItem>> filteredOutsideChildMap = new HashMap<>();

            final FilterResults results = new FilterResults();

            // An empty or null query restores the full snapshot, with headers and groups that have
            // no children included.
            if (TextUtils.isEmpty(charSequence)) { // No filter text

                filteredGroupList.addAll(originalGroupList);
                filteredInsideChildMap.putAll(originalInsideChildMap);
                filteredOutsideChildMap.putAll(originalOutsideChildMap);

            } else { // Filter is not empty - get all lowercase and apply to desired attributes

                // Matching is a case-insensitive substring test against name, tags, map id and staff listing name;
                // surrounding spaces in the query are ignored, but a query of only spaces still
                // goes down this branch and, trimmed to "", matches every child with any non-empty
                // field.
                String filterPattern = charSequence.toString().toLowerCase().trim();

                // Stored section headers
                SearchListGroupItem insideHeader = null, outsideHeader = null;

                // Groups are visited in snapshot order, remembering the latest inside and outside
                // header seen; a header is added just before the first matching group that follows
                // it. Groups with no matching child, and headers with no matching group, are left
                // out. Example: [inside header, Labs, outside header, Parking] with only Labs
                // children matching gives [inside header, Labs].
                for (SearchListGroupItem group: originalGroupList) {

                    if (group.isSectionHeader()) {

                        if (group.isInside()) {

                            insideHeader = group;

                        } else outsideHeader = group;

                    } else {

                        if (group.isInside()) { // Inside group

                            final List<SearchListItem> insideChildList = originalInsideChildMap.get(group.getPlaceType());

                            if (insideChildList != null) {

                                for (SearchListItem child : insideChildList) {

                                    // Example: the query "  Lab " is reduced to "lab", which
                                    // matches a place named "Main Laboratory" through its name
                                    // even when tags and map id are empty. Every child must have a
                                    // place, while a child without staff just skips the last test.
                                    if ((!TextUtils.isEmpty(child.getPlace().getName())
                                            && child.getPlace().getName().toLowerCase().contains(filterPattern))
                                            || (!TextUtils.isEmpty(child.getPlace().getTags())
                                            && child.getPlace().getTags().toLowerCase().contains(filterPattern))
                                            || (!TextUtils.isEmpty(child.getPlace().getMapID())
                                            && child.getPlace().getMapID().toLowerCase().contains(filterPattern))
                                            || (child.getStaff() != null
                                            && !TextUtils.isEmpty(child.getStaff().getConcatenatedListingName())
                                            && child.getStaff().getConcatenatedListingName().toLowerCase().contains(filterPattern))) {

                                        // The contains checks keep each header and group to one
                                        // entry while several of their children match.
                                        if ((insideHeader != null) && (!filteredGroupList.contains(insideHeader)))
                                            filteredGroupList.add(insideHeader); // Add header first

                                        if (!filteredGroupList.contains(group)) filteredGroupList.add(group);

                                        if (!filteredInsideChildMap.containsKey(group.getPlaceType())) {

                                            filteredInsideChildMap.put(group.getPlaceType(), new ArrayList<SearchListItem>());
                                        }

                                        Objects.requireNonNull(filteredInsideChildMap.get(group.getPlaceType())).add(child);
                                    }
                                }
                            }
                        }

                        // Written as a second if, but its test is the opposite of the one above,
                        // so each group goes through exactly one branch.
                        if (!group.isInside()) { // Outside group

                            final List<SearchListItem> outsideChildList = originalOutsideChildMap.get(group.getPlaceType());

                            if (outsideChildList != null) {

                                for (SearchListItem child : outsideChildList) {

                                    if ((!TextUtils.isEmpty(child.getPlace().getName())
                                            && child.getPlace().getName().toLowerCase().contains(filterPattern))
                                            || (!TextUtils.isEmpty(child.getPlace().getTags())
                                            && child.getPlace().getTags().toLowerCase().contains(filterPattern))
                                            || (!TextUtils.isEmpty(child.getPlace().getMapID())
                                                && child.getPlace().getMapID().toLowerCase().contains(filterPattern))
                                            || (child.getStaff() != null
                                                && !TextUtils.isEmpty(child.getStaff().getConcatenatedListingName())
                                                && child.getStaff().getConcatenatedListingName().toLowerCase().contains(filterPattern))) {

                                        if ((outsideHeader != null) && (!filteredGroupList.contains(outsideHeader)))
                                            filteredGroupList.add(outsideHeader); // Add header first

                                        if (!filteredGroupList.contains(group)) filteredGroupList.add(group);

                                        if (!filteredOutsideChildMap.containsKey(group.getPlaceType())) {

                                            filteredOutsideChildMap.put(group.getPlaceType(), new ArrayList<SearchListItem>());
                                        }

                                        Objects.requireNonNull(filteredOutsideChildMap.get(group.getPlaceType())).add(child);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The three collections travel in one array that publishResults reads back by index 0,
            // 1 and 2, so this order must match. count is the number of group rows, headers
            // included.
            results.values = new Object[]{filteredGroupList, filteredInsideChildMap, filteredOutsideChildMap};
            results.count = filteredGroupList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // The adapter's list and maps are cleared and refilled in place, so they stay the same
            // objects that the getters and the filter's constructor refer to.
            if (filterResults != null) {

                adapter.groupList.clear();

                adapter.insideChildMap.clear();

                adapter.outsideChildMap.clear();

                // The unchecked casts hold because performFiltering is the only code in this class
                // that builds this array.
                Object[] results = (Object[]) filterResults.values;

                if (results != null) {

                    if (results[0] != null) {

                        List<SearchListGroupItem> filteredGroupList = (List<SearchListGroupItem>)results[0];
                        adapter.groupList.addAll(filteredGroupList);
                    }

                    if (results[1] != null) {

                        Map<PlaceLocationType, List<SearchListItem>> filteredInsideChildMap =
                                (Map<PlaceLocationType, List<SearchListItem>>)results[1];
                        adapter.insideChildMap.putAll(filteredInsideChildMap);
                    }

                    if (results[2] != null) {

                        Map<PlaceLocationType, List<SearchListItem>> filteredOutsideChildMap =
                                (Map<PlaceLocationType, List<SearchListItem>>)results[2];
                        adapter.outsideChildMap.putAll(filteredOutsideChildMap);
                    }

                    // Views are refreshed only when a results array was present.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Can be called at any time, since rows read the field only when tapped.
     */
    void setOnItemSelectedListener(OnItemSelectedListener listener) {

        this.onItemSelectedListener = listener;
    }

    /**
     * Returns "" when the place has no floor id. Otherwise the floor name starts as the place's
     * address, and the building is taken from the cached floor when one is found.
     */
    private String getPlaceDescription(Place place) {
        String description = "";
        String placeFloorId = place.getFloorID();
        if (placeFloorId != null) {
            String floorName = place.getAddress();
            Building placeBuilding = null;
            if (!TextUtils.isEmpty(place.getFloorID())) {
                // Integer.valueOf requires the floor id to be a decimal integer string, or it
                // throws NumberFormatException. An id missing from the cache keeps the address as
                // the floor name and leaves the building null.
                Floor floor = floorCache.get(Integer.valueOf(place.getFloorID()));
                if (floor != null) {
                    placeBuilding = buildingCache.get(floor.getBuildingId());
                    floorName = floor.getName();
                }

            }

            String buildingName = placeBuilding == null ? "" : placeBuilding.getName();
            // A non-empty pavilion setting replaces the building's own name.
            if (!TextUtils.isEmpty(place.getConfigPavilion())) {
                buildingName = place.getConfigPavilion();
            }

            // The building prefix is kept only when a cached building exists and its map id is not
            // "outside" in any case, so a pavilion without a cached building is dropped. Example:
            // "North Tower" and floor "Level 2" give "North Tower - Level 2", while the same floor
            // in an outside building gives "Level 2".
            if(!TextUtils.isEmpty(buildingName) && placeBuilding != null && !placeBuilding.getMapId().equalsIgnoreCase("outside"))
                buildingName = buildingName + " - ";
            else
                buildingName = "";

            // When neither the floor nor the address gives a name, the place's map id is used.
            floorName = TextUtils.isEmpty(floorName) ? place.getMapID() : floorName;
            description = buildingName + floorName;
        }
        return description;
    }
}
