/*
 * RecyclerView adapter for a flat search list that mixes section header rows with item rows for
 * places, staff and first-level entries, and it can filter them by text. setData replaces the
 * shown items and builds a new ItemFilter over its own copy, so each filter run starts from the
 * last full data set and not from the currently filtered rows. Place and staff rows show a name, a
 * location text built from building and floor caches loaded once in the constructor, and a
 * distance when one is set. Taps are resolved at the row's current position and passed to the
 * listener.
 */
package com.evmetia.medinav3.search;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchListAdapter3  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type codes. getItemViewType picks one per row and onCreateViewHolder inflates the
     * matching layout.
     */
    private final int VIEW_SECTION = 0, VIEW_ITEM = 1;
    private final List<SearchListItem> itemList;
    /**
     * Null until setData has been called, so getFilter returns null before the first data set.
     */
    private ItemFilter filter;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Buildings and floors keyed by id, so getPlaceDescription needs no database lookup per bound
     * row.
     */
    private final SparseArray<Building> buildingCache;
    private final SparseArray<Floor> floorCache;

    SearchListAdapter3() {
        itemList = new ArrayList<>();

        //Cache buildings and floors by id
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        List<Building> buildingList = mapDao.getBuildings();
        buildingCache = new SparseArray<>();
        for(Building building : buildingList) buildingCache.put(building.getId(), building);

        List<Floor> floorList = mapDao.getFloors();
        floorCache = new SparseArray<>();
        for(Floor floor : floorList) floorCache.put(floor.getId(), floor);
    }

    void setData(List<SearchListItem> searchItemList) {
        itemList.clear();
        itemList.addAll(searchItemList);

        // The filter keeps its own copy of the full list. Replacing it on each setData means later
        // filtering uses the newest data.
        filter = new ItemFilter(this, searchItemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return (itemList.get(position).isSectionHeader()) ? VIEW_SECTION : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        //create a new view
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            itemView = inflater.inflate(R.layout.item_search_list, parent, false);
            viewHolder = new ItemViewHolder(itemView);
        } else {
            itemView = inflater.inflate(R.layout.item_search_list_header, parent, false);
            viewHolder = new SectionViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binds for positions past the end of the list, for example right after a filter has
        // shortened it.
        if (itemList.size() <= position) return;

        SearchListItem item = itemList.get(position);

        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder)holder).txtSearchListHeader.setText(item.getSectionTitle());
        } else {
            // FIRST_LEVEL_ITEM rows show only their section title with no info text. Any other
            // type leaves the name empty.
            String name, info;
            name = info = "";
            if (item.getType() == SearchListItem.ItemType.PLACE) {
                name = item.getPlace().getName();
                info = getPlaceDescription(item.getPlace());
            } else if (item.getType() == SearchListItem.ItemType.STAFF) {
                name = item.getStaff().getConcatenatedListingName();
                info = getPlaceDescription(item.getPlace());
            } else if(item.getType() == SearchListItem.ItemType.FIRST_LEVEL_ITEM) {
                //We assign the section title to the item
                name = item.getSectionTitle();
            }

            ((ItemViewHolder)holder).txtSearchListItemName.setText(name);
            // INVISIBLE, unlike GONE, keeps the view's space, so rows keep their layout whether or
            // not info is shown.
            if (!TextUtils.isEmpty(info)) {
                ((ItemViewHolder)holder).txtSearchListItemInfo.setText(info);
                ((ItemViewHolder)holder).txtSearchListItemInfo.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder)holder).txtSearchListItemInfo.setVisibility(View.INVISIBLE);
            }

            // NaN marks an item with no distance. Otherwise it shows one decimal in the device
            // locale plus the configured units, for example 12.345 becomes "12.3" followed by the
            // units, or "12,3" in a comma locale.
            if(!Double.isNaN(item.getDistance())) {
                String distanceText = String.format(Locale.getDefault(), "%.1f",
                        item.getDistance()) + App.config().getString("map_nearest_me_units");
                ((ItemViewHolder)holder).txtSearchListItemDistance.setText(distanceText);
                ((ItemViewHolder)holder).txtSearchListItemDistance.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder)holder).txtSearchListItemDistance.setVisibility(View.INVISIBLE);
            }

            ((ItemViewHolder)holder).layoutSearchListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemSelectedListener != null) {
                        // The position is read at click time, not bind time, so a tap after the
                        // list changes picks the current item. NO_POSITION means the row is being
                        // removed.
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) return;
                        SearchListItem item =  itemList.get(adapterPosition);
                        onItemSelectedListener.onItemSelected(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() { return itemList.size(); }

    @Override
    public Filter getFilter() {
        return filter;
    }

    void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SearchListItem searchListItem);
    }

    //ViewHolder for list items
    class ItemViewHolder extends RecyclerView.ViewHolder{
        private final TextView txtSearchListItemName, txtSearchListItemInfo, txtSearchListItemDistance;
        private final ViewGroup layoutSearchListItem;

        ItemViewHolder(View v) {
            super(v);
            txtSearchListItemName = v.findViewById(R.id.txtSearchListItemName);
            txtSearchListItemInfo = v.findViewById(R.id.txtSearchListItemInfo);
            txtSearchListItemDistance = v.findViewById(R.id.txtSearchListItemDistance);
            layoutSearchListItem = v.findViewById(R.id.layoutSearchListItem);
        }
    }

    //Viewholder for header items
    class SectionViewHolder extends RecyclerView.ViewHolder{
        private final TextView txtSearchListHeader;

        SectionViewHolder(View v) {
            super(v);
            txtSearchListHeader = v.findViewById(R.id.txtSearchListHeader);
        }
    }

    class ItemFilter extends Filter {
        private final SearchListAdapter3 adapter;
        private final List<SearchListItem> originalList;

        ItemFilter(SearchListAdapter3 adapter, List<SearchListItem> originalList) {
            this.adapter = adapter;
            this.originalList = new ArrayList<>();
            this.originalList.addAll(originalList);
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            final List<SearchListItem> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();

            // An empty query restores the full original list, section headers included.
            if (TextUtils.isEmpty(charSequence)) {
                filteredList.addAll(originalList);
            } else {
                // The pattern is lowercased and trimmed. A place matches on its name, then its
                // tags, then its map id, and is added at most once; for example "caf " matches
                // "Cafe". Staff match only on their complete name.
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (SearchListItem item : originalList) {
                    // Section headers are never added to a non-empty filter result; the
                    // comparison's result is not used. FIRST_LEVEL_ITEM rows are also left out,
                    // because only PLACE and STAFF are checked.
                    if(item.isSectionHeader()){
                        //Don't include section titles (Outdoor, indoor)
                        item.getSectionTitle().equalsIgnoreCase("Indoor");
                    } else {
                        if (item.getType() == SearchListItem.ItemType.PLACE) {
                            Place place = item.getPlace();
                            //Pattern matching
                            if (!TextUtils.isEmpty(place.getName()) && place.getName().toLowerCase().contains(filterPattern)) {
                                filteredList.add(item);
                            } else if (!TextUtils.isEmpty(place.getTags()) && place.getTags().toLowerCase().contains(filterPattern)) {
                                filteredList.add(item);
                            } else if (!TextUtils.isEmpty(place.getMapID()) && place.getMapID().toLowerCase().contains(filterPattern)) {
                                filteredList.add(item);
                            }
                        } else if (item.getType() == SearchListItem.ItemType.STAFF) {
                            Staff staff = item.getStaff();
                            if(!TextUtils.isEmpty(staff.getCompleteName()) &&
                                    staff.getCompleteName().toLowerCase().contains(filterPattern)) {
                                filteredList.add(item);
                            }
                        }
                    }
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            if (results != null) {
                // Filter publishes results on the UI thread, where the shown list is replaced and
                // the RecyclerView redrawn.
                adapter.itemList.clear();
                // This assumes results.values is the ArrayList set in performFiltering. Each run
                // builds its own list, and the adapter copies its contents here.
                adapter.itemList.addAll((ArrayList<SearchListItem>) results.values);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private String getPlaceDescription(Place place) {
        String descText = "";
        // A place with no floor id gets an empty description.
        if (place.getFloorID() != null) {
            String floorName = place.getAddress();
            Building building = null;
            String floorId = place.getFloorID();

            // The floor id must be numeric text for Integer.valueOf. A floor that is found
            // replaces the address with its own name and supplies the building.
            if(!TextUtils.isEmpty(floorId)) {
                Floor floor = floorCache.get(Integer.valueOf(floorId));

                //Get the building by the building_id in the floor
                if(floor != null) {
                    floorName = floor.getName();
                    building = buildingCache.get(floor.getBuildingId());
                }
            }

            //prefer the building name specified in the place
            String buildingName = (building == null) ? "" : building.getName();
            String configBuildingName = place.getConfigPavilion();
            if(!TextUtils.isEmpty(configBuildingName))
                buildingName = configBuildingName;

            // The building prefix needs a cached building whose map id is not "outside", even when
            // a configured pavilion name is set. For example, building North and floor Level 2
            // give "North - Level 2", while an outside building gives just "Level 2".
            if (!TextUtils.isEmpty(buildingName) && building != null && !building.getMapId().equalsIgnoreCase("outside")) {
                descText += buildingName + " - ";
            }
            // When no floor name is known, the place's map id is shown instead.
            descText += (TextUtils.isEmpty(floorName)) ? place.getMapID() : floorName;
        }

        return descText;
    }
}
