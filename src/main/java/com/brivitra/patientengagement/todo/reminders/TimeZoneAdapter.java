package com.brivitra.patientengagement.todo.reminders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

import java.util.ArrayList;

/**
 * Adapter for the time zone list.
 */
public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneViewHolder> {
    /**
     * Starts empty so getItemCount and the search filter work before any data is loaded.
     */
    private ArrayList<TimeZoneInfo> items = new ArrayList<>();
    private TimeZoneSelectionFragment fragment;

    public TimeZoneAdapter(TimeZoneSelectionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public TimeZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_cpn_time_zone_selection_row, parent, false);
        return new TimeZoneViewHolder(view, fragment);
    }

    /**
     * Checks to see if the list contains a time zone as the default time zone.
     * @return If the list has a time zone for the default, true, otherwise false.
     */
    private boolean hasCurrentItem(){
        for(TimeZoneInfo item: items){
            if(item.isDeviceDefault()){
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the selected time zone is the default time zone.
     * @return If they are the same, true, otherwise false.
     */
    private boolean isSelectionDefault(){
        TimeZoneInfo selected = fragment.getSelectedTimeZone();
        TimeZoneInfo defaultTimeZone = fragment.getDefaultTimeZone();
        return selected.equals(defaultTimeZone);
    }

    /**
     * Checks to see if the list contains the currently selected time zone (not necessarily the same
     * as the default time zone).
     * @return If the list has a time zone selected, true, otherwise false.
     */
    private boolean hasSelectedItem(){
        for(TimeZoneInfo item: items){
            if(item.isSelected()){
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the list of items in the adapter.
     * @return The list of items.
     */
    public ArrayList<TimeZoneInfo> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
        // The header is placed on the first row after the pinned rows at the top of the list.
        TimeZoneInfo item = items.get(position);

        boolean isHeaderPos = false;
        //find the header position
        int headerPosition = 0;
        //are the current time zone & selected time zone the same?
        if(isSelectionDefault()){
            if(hasSelectedItem() && hasCurrentItem()){
                headerPosition++;
            }
        } else {
            if(hasSelectedItem()){
                headerPosition++;
            }
            if(hasCurrentItem()){
                headerPosition++;
            }
        }

        // Example: the selected zone and the default differ and both are present, so
        // headerPosition is 2 and the third row gets the "other" header.
        if(position == headerPosition){
            isHeaderPos = true;
        }
        holder.bind(item, isHeaderPos);
    }

    /**
     * Sets the items for the adapter.
     * @param items The items to show.
     */
    public void setItems(ArrayList<TimeZoneInfo> items){
        // The list is stored by reference, not copied. Callers must call notifyDataSetChanged
        // afterwards, as setAdapterItems does.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
