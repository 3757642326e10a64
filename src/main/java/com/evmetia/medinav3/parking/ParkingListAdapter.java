/*
 * RecyclerView adapter that shows parking places by name and appends labels marking the
 * recommended and the selected place. Both markers match by map ID, so a marker applies to any row
 * whose place has the same map ID, even when the objects differ. Row taps are forwarded with their
 * position to an optional ClickListener. The adapter owns its own copy of the list, which
 * setParkingList replaces as a whole.
 */
package com.evmetia.medinav3.parking;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.DotView;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;

import java.util.ArrayList;
import java.util.List;

public class ParkingListAdapter extends
        RecyclerView.Adapter<ParkingListAdapter.ParkingViewHolder>{

    /**
     * Callback for row taps; position is the adapter position at the moment of the tap.
     */
    interface ClickListener {
        void onClick(View view, int position);
    }

    private final Context context;
    /**
     * Owned copy that only setParkingList fills, so changes to the caller's list after that call
     * are not seen.
     */
    private final List<Place> parkingList;
    private Place selectedParking;
    private Place recommendedParking;
    private ClickListener onItemClickListener;


    ParkingListAdapter(Context context) {
        this.context = context;
        this.parkingList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ParkingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parking_planner_recycler_view,
                parent, false);
        return new ParkingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParkingViewHolder holder, int position) {

        MapDao dao = new MapDao(App.helper().getSelectedMapId());

        Place place = this.parkingList.get(position);

        String name = place.getName();

        String floor = place.getAddress(); //replaced by the floor name when one is found

        String floorID = place.getFloorID();
        if(!TextUtils.isEmpty(floorID)){
            Floor floorObject = dao.getFloor(floorID);

            if(floorObject != null){
                floor = floorObject.getName();
            }
        }

        if(TextUtils.isEmpty(floor)) {
            floor = place.getMapID();
        }

        // A place can carry both suffixes, recommended first, giving the name followed by two
        // parenthesised labels; a marker whose map ID is empty or null never matches.
        if(recommendedParking != null
                && !TextUtils.isEmpty(recommendedParking.getMapID())
                && recommendedParking.getMapID().equals(place.getMapID())){
            name += "(" + context.getString(R.string.recommeded) + ")";
        }
        if(selectedParking != null
                && !TextUtils.isEmpty(selectedParking.getMapID())
                && selectedParking.getMapID().equals(place.getMapID())){
            name += "(" + context.getString(R.string.selected) + ")";
        }

        holder.txtParkingName.setText(name);
        // The info line is always hidden, so only the name text changes from row to row.
        holder.txtParkingInfo.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return this.parkingList.size();
    }

    /**
     * Replaces all rows and refreshes the whole list; passing null makes addAll throw.
     */
    void setParkingList(List<Place> places){
        this.parkingList.clear();
        this.parkingList.addAll(places);
        notifyDataSetChanged();
    }

    /**
     * Only stores the place, as setRecommendedParking does; rows already on screen keep their old
     * suffix until they are rebound, so callers need to trigger a refresh after setting it.
     */
    void setSelectedParking(Place place) {
        this.selectedParking = place;
    }

    public void setRecommendedParking(Place place) {
        this.recommendedParking = place;
    }

    public void setOnItemClickListener(ClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ParkingViewHolder extends RecyclerView.ViewHolder
            implements  View.OnClickListener {

        final ConstraintLayout layoutParkingItem;
        final DotView dotView;
        final TextView txtParkingName;
        final TextView txtParkingInfo;
        final ImageView imgParkingSelected;
        final TextView txtParkingDistance;

        ParkingViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutParkingItem = itemView.findViewById(R.id.layoutParkingItem);
            dotView = itemView.findViewById(R.id.dotView);
            txtParkingName = itemView.findViewById(R.id.txtParkingName);
            txtParkingInfo = itemView.findViewById(R.id.txtParkingInfo);
            imgParkingSelected = itemView.findViewById(R.id.imgParkingSelected);
            txtParkingDistance = itemView.findViewById(R.id.txtParkingDistance);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or right after the data is reset, and that value is passed on unchanged.
            if(onItemClickListener!=null){
                onItemClickListener.onClick(view, getAdapterPosition());
            }
        }
    }
}
