/*
 * Shows a venue's floors as a RecyclerView list and highlights the current floor. The two-argument
 * constructor reorders the given list in place: it removes the entry whose display label matches
 * the current floor and inserts the current floor object at index 0. Binding compares display
 * labels to style the matching row bold and dark blue with a visible layer icon. A click reports
 * the adapter position in this reordered list.
 */
package com.evmetia.medinav3.map;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.sdk.core.model.Floor;

import java.util.List;

public class MapFloorListAdapter extends RecyclerView.Adapter {

    private List<Floor> floorList;
    /**
     * Stays null with the one-argument constructor, so no row is highlighted.
     */
    private Floor currentFloor;

    /**
     * Captured by each holder when it is created, so it must be set before the RecyclerView builds
     * its rows. Holders made earlier keep the old value.
     */
    private FloorViewHolder.OnFloorClickListener onFloorClickListener;

    public MapFloorListAdapter(List<Floor> floorList) {
        this.floorList = floorList;
    }

    public MapFloorListAdapter(List<Floor> floorList, Floor currentFloor) {
        this.currentFloor = currentFloor;

        // When currentFloor is given, floorList must be non-null, because add is called on it even
        // if the search is skipped.
        if (currentFloor != null) {
            Integer currentFloorIndex = null;
            if (floorList != null && !floorList.isEmpty())
            {
                for (int i = 0; i < floorList.size(); i++) {
                    Floor floor = floorList.get(i);
                    String floorLabel = floor.getDisplayLabel();
                    String currentFloorLabel = currentFloor.getDisplayLabel();
                    // Matching is by display label, not identity. If several floors share the
                    // label, the last match wins and only that one is removed.
                    if (floorLabel.equals(currentFloorLabel)) {
                        currentFloorIndex = i;
                    }
                }
                if (currentFloorIndex != null) {
                    // Example: labels [B, 1, 2] with current floor 1 give index 1, leaving [B, 2].
                    // The insert below then yields [1, B, 2].
                    floorList.remove(currentFloorIndex.intValue());
                }
            }
            // The currently selected floor should always be at the top of the list.
            floorList.add(0, currentFloor);
        }
        this.floorList = floorList;
        this.notifyDataSetChanged();
    }

    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_floor_list_recycler_view, parent, false);
        return new FloorViewHolder(view, this.onFloorClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FloorViewHolder floorHolder = (FloorViewHolder) holder;

        Floor floor = floorList.get(position);
        String floorLabel = floor.getDisplayLabel();
        String currentFloorLabel = currentFloor != null ? currentFloor.getDisplayLabel() : null;
        floorHolder.txtFloorName.setText(floorLabel);

        if (currentFloor != null && floorLabel.equals(currentFloorLabel)) {
            floorHolder.txtFloorName.setTextColor(App.get().getResources().getColor(R.color.blue_dark));
            floorHolder.txtFloorName.setTypeface(null, Typeface.BOLD);
            floorHolder.imgLayerIcon.setVisibility(View.VISIBLE);
        } else {
            floorHolder.txtFloorName.setTextColor(App.get().getResources().getColor(R.color.map_floor_list_text));
            floorHolder.txtFloorName.setTypeface(null, Typeface.NORMAL);
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned across
            // rows.
            floorHolder.imgLayerIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return floorList.size();
    }

    public void setOnFloorClickListener(FloorViewHolder.OnFloorClickListener onFloorClickListener) {
        this.onFloorClickListener = onFloorClickListener;
    }

    public static class FloorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtFloorName;
        final ImageView imgLayerIcon;
        final OnFloorClickListener onFloorClickListener;

        FloorViewHolder(View mapsListLayoutView, OnFloorClickListener onFloorClickListener) {
            super(mapsListLayoutView);
            this.onFloorClickListener = onFloorClickListener;
            txtFloorName = mapsListLayoutView.findViewById(R.id.txtFloorName);
            imgLayerIcon = mapsListLayoutView.findViewById(R.id.imgLayerIcon);
            txtFloorName.setOnClickListener(this);
        }

        public void onClick(View v) {
            // May be RecyclerView.NO_POSITION (-1) if the row is being removed; it is passed on
            // unchecked.
            int position = getAdapterPosition();
            if (onFloorClickListener != null) {
                onFloorClickListener.onClick(position);
            }
        }

        public interface OnFloorClickListener {
            void onClick(int position);
        }
    }
}
