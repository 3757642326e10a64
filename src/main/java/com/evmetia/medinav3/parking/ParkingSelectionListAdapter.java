/*
 * RecyclerView adapter that lists ParkingSelectionItem rows, putting the building name in one text
 * view and the display label in the other, using the floor selection row layout and its view IDs.
 * The items are copied at construction and there is no setter, so the rows shown stay fixed for
 * the adapter's lifetime. Taps go to an optional OnItemClickListener with the adapter position,
 * which the listener can use to index the list it passed in.
 */
package com.evmetia.medinav3.parking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;

import java.util.ArrayList;
import java.util.List;

public class ParkingSelectionListAdapter
        extends RecyclerView.Adapter<ParkingSelectionListAdapter.ViewHolder> {

    private final List<ParkingSelectionItem> parkingSelectionList;

    private OnItemClickListener onItemClickListener;

    ParkingSelectionListAdapter(List<ParkingSelectionItem> parkingPlaceList) {
        this.parkingSelectionList = new ArrayList<>();
        this.parkingSelectionList.addAll(parkingPlaceList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_floor_selection_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ParkingSelectionItem parkingSelectionItem = this.parkingSelectionList.get(position);
        // A null building name or label just gives empty text, because TextView.setText accepts
        // null.
        holder.txtParkingItemName.setText(parkingSelectionItem.getBuildingName());

        holder.txtParkingItemInfo.setText(parkingSelectionItem.getDisplayLabel());
    }

    @Override
    public int getItemCount() {
        return parkingSelectionList.size();
    }

    public interface OnItemClickListener {

        void onClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView txtParkingItemName;
        final TextView txtParkingItemInfo;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtParkingItemName = itemView.findViewById(R.id.txtFloorName);
            txtParkingItemInfo = itemView.findViewById(R.id.txtFloorInfo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Without a listener taps do nothing; the position may be RecyclerView.NO_POSITION
            // (-1) while layout changes are pending.
            if(onItemClickListener != null){
                onItemClickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
